/*
 * Named classification with an optional type string and a settable index; parseNameObject copies a
 * list into plain NameObject items that keep only the id and name.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;

import java.util.ArrayList;
import java.util.List;

public class FMClassification extends NameObject{

	private static final long serialVersionUID = 1L;
	private int index;
	private String type;
	
	/**
	 * type stays null with this constructor.
	 */
	public FMClassification(String id, String name){
		super(id);
		mName = name;
	}
	
	public FMClassification(String id, String name, String type){
		super(id);
		mName = name;
		this.type = type;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns a new empty list for null or empty input; index and type are dropped in the copy.
	 */
	public static List<NameObject> parseNameObject(List<FMClassification> fmList) {
		List<NameObject> noList = new ArrayList<NameObject>();
		if (fmList == null || fmList.size() == 0)
			return noList;
		for (FMClassification fm:fmList) {
			NameObject no = new NameObject(fm.getId());
			no.setName(fm.getName());
			noList.add(no);
		}
		return noList;
	}
}
