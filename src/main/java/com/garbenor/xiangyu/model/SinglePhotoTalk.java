/*
 * Parses one photo comment where every key is optional. Missing strings keep their empty-string
 * defaults, and time stays null when "time" is absent. The seconds timestamp is formatted as
 * "yyyy-MM-dd HH:mm:ss", and getText prefixes the text with the photo_reply resource filled with
 * cname when cname is set.
 */
package com.garbenor.xiangyu.model;

import android.content.Context;
import android.text.TextUtils;

import com.garbenor.xiangyu.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SinglePhotoTalk implements Serializable{
	private static final long serialVersionUID = 1L;

	private String cid = ""; /* 评论ID */
	private String time;/* 评论时间 */
	private String name = "";/* 评论人昵称 */
	private String upic = "";/* 评论人头像 */
	private String uid = "";
	private String text = "";   /* 评论内容 */
	private String cname="";/*评论的评论的人名字*/
	

	public SinglePhotoTalk(JSONObject jsonObject) throws JSONException{
		if(jsonObject.has("uid")) {
			uid = jsonObject.getString("uid");
		}
		if(jsonObject.has("cid")) {
			cid = jsonObject.getString("cid");
		}
		
		if(jsonObject.has("time")) {
			Long t = jsonObject.getLong("time");
			// Seconds times 1000 give the milliseconds Date expects; SimpleDateFormat uses the
			// default time zone.
			Date date = new Date(t*1000);  
            SimpleDateFormat format =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
            time = format.format(date);  
		}
		if(jsonObject.has("name")) {
			name = jsonObject.getString("name");
		}
		if(jsonObject.has("upic")) {
			upic = jsonObject.getString("upic");
		}
		if(jsonObject.has("cname")) {
			cname = jsonObject.getString("cname");
		}
		if(jsonObject.has("text")) {
			text = jsonObject.getString("text");
		}
	}

	public String getText(Context context) {
		// An empty cname means a plain comment, so the text comes back unchanged. Otherwise the
		// formatted reply prefix is prepended; for example, cname "A" gives photo_reply formatted
		// with "A", followed by the text.
		if(TextUtils.isEmpty(cname)){
			return text;
		}else{
			return String.format(context.getString(R.string.photo_reply), cname) + text;
		}
	}

	public String getCname() {
		return cname;
	}

	public String getUid() {
		return uid;
	}
	
	public void setUid(String uid){
		this.uid = uid;
	}

	public String getCid() {
		return cid;
	}

	public String getTime() {
		return time;
	}

	public String getName() {
		return name;
	}

	public String getUpic() {
		return upic;
	}
	
	
}
