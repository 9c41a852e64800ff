/*
 * Adds a mutable name to IDObject; the name takes no part in equals or hashCode, so renaming keeps
 * equality.
 */
package com.garbenor.core;

/**
 * An IDObject with a display name.
 */
public class NameObject extends IDObject {

	private static final long serialVersionUID = 1L;

	protected String mName;

	public NameObject(String id) {
		super(id);
	}

	public NameObject(String id, String name) {
		super(id);
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
}
