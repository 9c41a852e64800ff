/*
 * A visitor identified by the required "uid" key, with the required "pic" stored as the inherited
 * picture URL.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.PicUrlObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Visitor extends PicUrlObject{
	private static final long serialVersionUID = 1L;

	public Visitor(JSONObject jo) throws JSONException{
		super(jo.getString("uid"));
		mPicUrl = jo.getString("pic");
	}
}
