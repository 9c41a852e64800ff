/*
 * Search record whose content string is its IDObject ID, so records with equal content share an
 * ID.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.IDObject;

public class FMSearchRecord extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public FMSearchRecord(String content) {
		super(content);
	}
	
}
