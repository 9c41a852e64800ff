/*
 * Gift model keyed by gid, with a name and pic, score and grace strings. It is either created
 * empty with just an id and filled through setters, or parsed from JSON.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Gift extends NameObject{

	private static final long serialVersionUID = 1L;
	
	private String pic;
	private String score;
	private String grace;
	
	/**
	 * 创建一个带有 ID 的空对象
	 */
	public Gift(String id){
		super(id);
	}
	
	public Gift(JSONObject o)throws JSONException{
		super(o.getString("gid"));
		mName = o.getString("name");
		// The id and name are set explicitly before this call, so the remaining fields are left to
		// it.
		JsonParseUtils.parse(o, this, Gift.class);
	}
	
	public String getPic(){
		return pic;
	}

	public String getScore() {
		return score;
	}
	
	/**
	 * Charm is stored in the grace field, which getCharm and setCharm read and write.
	 */
	public String getCharm(){
		return grace;
	}
	
	public void setPic(String pic){
		this.pic = pic;
	}
	
	public void setScore(String pic){
		this.score = pic;
	}
	
	public void setCharm(String charm){
		grace = charm;
	}
}
