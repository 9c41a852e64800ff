/*
 * A serializable pair of sub-category id and name, filled only through its setters; both stay null
 * until set.
 */
package com.garbenor.xiangyu.model;

import java.io.Serializable;

/**
 * A merchant sub-category (Addstore&a=classify: cid and name).
 */
public class SecondType implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String id;
	private String name;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
