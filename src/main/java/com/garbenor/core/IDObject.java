/*
 * Gives value identity by id: equals compares the exact runtime class and the id, and hashCode
 * uses only the id, which keeps the two consistent.
 */
package com.garbenor.core;

import java.io.Serializable;

/**
 * An object known by a string id; two objects of the same class with equal ids are equal.
 */
public class IDObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String mId;

	public IDObject(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Requires an exact class match: an IDObject and a NameObject with the same id are not
		// equal. Fields added by subclasses play no part.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		String id = ((IDObject) o).mId;
		return mId == null ? id == null : mId.equals(id);
	}

	@Override
	public int hashCode() {
		return mId == null ? 0 : mId.hashCode();
	}
}
