/*
 * District entry that only pairs an ID with a display name through NameObject.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;

public class FMDistrict extends NameObject{

	private static final long serialVersionUID = 1L;

	public FMDistrict(String id, String name){
		super(id);
		mName = name;
	}
	
}
