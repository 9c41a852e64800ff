/*
 * Home-page item with an id, a name and a picture URL, stored in fields inherited from
 * PicUrlObject. It can be built from a JSONObject, where a missing "name" or "pic" key throws
 * JSONException, or from plain values.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.PicUrlObject;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageBaseInfo extends PicUrlObject{

	private static final long serialVersionUID = 1L;
	
	public HomePageBaseInfo(String id,JSONObject jo) throws JSONException{
		super(id);
		mName = jo.getString("name");
		mPicUrl = jo.getString("pic");
	}
	
	public HomePageBaseInfo(String id,String name,String pic_url){
		super(id);
		mName = name;
		mPicUrl = pic_url;
	}
	
	public void setName(String name){
		mName = name;
	}

}
