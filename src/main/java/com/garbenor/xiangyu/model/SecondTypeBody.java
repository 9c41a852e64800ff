/*
 * Serializable bean for an item with a name, two price strings and an optional url; id defaults to
 * -1 and the strings to empty. getNeedUpload joins the fields with "@", adding url only when it is
 * non-null.
 */
package com.garbenor.xiangyu.model;

import java.io.Serializable;

public class SecondTypeBody implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id = -1;
	private String name = "";
	private String cheap_price = "";
	private String original_price = "";
	private String url;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCheap_price() {
		return cheap_price;
	}
	public void setCheap_price(String cheap_price) {
		this.cheap_price = cheap_price;
	}
	public String getOriginal_price() {
		return original_price;
	}
	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * For example, name "A", prices "5" and "8" and no url give "A@5@8".
	 */
	public String getNeedUpload(){
		if(url != null){
			return name+"@"+cheap_price+"@"+original_price+"@"+url;
		}else{
			return name+"@"+cheap_price+"@"+original_price;
		}
	}
	
}
