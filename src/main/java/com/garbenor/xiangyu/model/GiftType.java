/*
 * Gift category with an id and a name, given directly or read from the tid and name keys of a JSON
 * object.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftType extends NameObject{

	private static final long serialVersionUID = 1L;
	
	public GiftType(String id, String name) {
		super(id, name);
	}
	
	public GiftType(JSONObject o) throws JSONException{
		super(o.getString("tid"));
		
		mName = o.getString("name");
	}
}
