/*
 * Describes one plugin entry by id, display name and drawable resource id, with a status string
 * that can change later; the name goes into the inherited mName field.
 */
package com.garbenor.xiangyu;

import com.garbenor.core.NameObject;

public class AppPlugin extends NameObject {

	private static final long serialVersionUID = 1L;

	private int mResId;
	private String mStatus;
	
	public AppPlugin(String id, String name,int resId) {
		super(id);
		this.mName = name;
		mResId = resId;
	}

	public int getResId() {
		return mResId;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}
}
