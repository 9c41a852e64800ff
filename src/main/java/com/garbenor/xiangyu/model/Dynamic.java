/*
 * Activity feed entry parsed from JSON: top-level uid, sid, pic, name, type, time and class are
 * read when present, and an optional nested data object supplies the d_ fields, album id and work
 * pictures. Entries without a uid get a shifted type, and getTypeStr and getTypeRes map each type
 * to a label and an icon. getid picks uid or sid as the entry's key, and getTime renders the
 * stored time through XHUtils.
 */
package com.garbenor.xiangyu.model;

import android.text.TextUtils;

import com.garbenor.core.IDObject;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Dynamic extends IDObject{
	
	public Dynamic(JSONObject jo) throws JSONException {
		// Every entry passes the same fixed ID to IDObject, so the real key must be read with
		// getid.
		super("");
		if(jo.has("uid"))
			uid = jo.getString("uid");
		if(jo.has("sid"))
			sid = jo.getString("sid");
		if(jo.has("pic"))
			pic = jo.getString("pic");
		if(jo.has("name"))
			name = jo.getString("name");
		// Reads sid a second time from the same key, which gives the same value.
		if(jo.has("sid"))
			sid = jo.getString("sid");
		if(jo.has("type"))
		{
			// entries without a uid use the type range offset by 20
			if(TextUtils.isEmpty(uid)){
				type = jo.getInt("type") + 20;
			}else
				type = jo.getInt("type"); 
		}
		if(jo.has("time"))
			time = jo.getInt("time");
		if (jo.has("class")) {
			// A class value that cannot be read as an int is logged, merchantType stays 0, and
			// parsing continues.
			try {
				merchantType = jo.getInt("class");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The nested object is read only when present; each of its keys is optional.
		if(jo.has("data")){
			JSONObject json = jo.getJSONObject("data");
			if(json.has("picid"))
				d_picid = json.getString("picid");
			if(json.has("pic"))
				d_pic = json.getString("pic");
			if(json.has("videoid"))
				d_videoid = json.getString("videoid");
			if(json.has("video"))
				d_video = json.getString("video");
			if(json.has("sid"))
				d_sid = json.getString("sid");
			if(json.has("name"))
				d_sname = json.getString("name");
			if(json.has("group_name"))
				d_group_name = json.getString("group_name");
			if(json.has("gid"))
				d_gid = json.getString("gid");
			if(json.has("dis_name"))
				d_dis_name = json.getString("dis_name");
			if(json.has("did"))
				d_did = json.getString("did");
			if(json.has("albumid"))
				albumId = json.getString("albumid");
			if(json.has("bigpic"))
				bigpic = json.getString("bigpic");
			if(json.has("videopic"))
				videopic = json.getString("videopic");
		}
	}
	
	public String getid(){
		// Returns uid when it is non-empty, otherwise sid, which is null when neither key was
		// present.
		return TextUtils.isEmpty(uid) ? sid : uid;
	}
	
	public String getD_sname(){
		return d_sname;
	}
	
	public String getD_dis_name(){
		return d_dis_name;
	}
	
	public String getD_did(){
		return d_did;
	}
	
	public String getPic(){
		return pic;
	}
	
	public String getD_picid(){
		return d_picid;
	}
	
	public String getD_pic(){
		return d_pic;
	}
	
	public String getD_videoid(){
		return d_videoid;
	}
	
	public String getD_video(){
		return d_video;
	}
	
	public String getD_sid(){
		return d_sid;
	}
	
	public String getD_group_name() {
		return d_group_name;
	}

	public String getD_gid() {
		return d_gid;
	}
	
	public String getAlbumId(){
		return albumId;
	}

	public int getMerchantType() {
		return merchantType;
	}

	public String getBigPic() {
		return bigpic;
	}

	public String getVideoPic() {
		return videopic;
	}

	public String getPicUrl(){
		return pic;
	}
	
	/**
	 * The d_ fields, albumId, bigpic and videopic come only from the nested data object and stay
	 * null without it.
	 */
	private String d_picid;
	private String d_pic;
	private String d_videoid;
	private String d_video;
	private String d_sid;
	private String d_sname;
	private String d_group_name;
	private String d_gid;
	private String d_dis_name;
	private String d_did;
	private String albumId;
	/**
	 * 作品图片
	 */
	private String bigpic;
	/**
	 * 作品缩略图
	 */
	private String videopic;
	private String pic;
	private String uid;
	private String sid;
	private String name;
	private int type;
	private long time;
	private int merchantType;
	
	private static final long serialVersionUID = 1L;
	
	
	public String getName(){
		return name;
	}
	
	public int getType(){
		return type;
	}
	
	/**
	 * Returns the empty string for any type without a case, e.g. 0, 18 to 20, or 25 and above.
	 * Types 13 and 14 show d_sname directly and 16 shows d_group_name; 5, 15 and 24 insert name or
	 * d_group_name into a format string. The no-uid types 21 and 22 reuse the labels of 6 and 17.
	 */
	public String getTypeStr(){
		String str = "";
		switch(type){
		case 1:str = XHApplication.getApplication().getString(R.string.type_1);break;
		case 2:str = XHApplication.getApplication().getString(R.string.type_2);break;
		case 3:str = XHApplication.getApplication().getString(R.string.type_3);break;
		case 4:str = XHApplication.getApplication().getString(R.string.type_4);break;
		case 5:str = XHApplication.getApplication().getString(R.string.type_5,name);break;
		case 6:str = XHApplication.getApplication().getString(R.string.type_6);break;
		case 7:str = XHApplication.getApplication().getString(R.string.type_7);break;
		case 8:str = XHApplication.getApplication().getString(R.string.type_8);break;
		case 9:str = XHApplication.getApplication().getString(R.string.type_9);break;
		case 10:str = XHApplication.getApplication().getString(R.string.type_10);break;
		case 11:str = XHApplication.getApplication().getString(R.string.type_11);break;
		case 12:str = XHApplication.getApplication().getString(R.string.type_12);break;
		case 13:str = d_sname;break;
		case 14:str = d_sname;break;
		case 15:str = XHApplication.getApplication().getString(R.string.type_15,d_group_name);break;
		case 16:str = d_group_name;break;
		case 17:str = XHApplication.getApplication().getString(R.string.type_17);break;
		
		case 21:str = XHApplication.getApplication().getString(R.string.type_6);break;
		case 22:str = XHApplication.getApplication().getString(R.string.type_17);break;
		case 23:str = XHApplication.getApplication().getString(R.string.type_23);break;
		case 24:str = XHApplication.getApplication().getString(R.string.type_24,d_group_name);break;
		
		
		}
		return str;
	}
	
	/**
	 * Returns 0 for any type without a case; 7 to 9, 10 and 11, and 15 and 16 share icons, and 21,
	 * 22 and 24 reuse the photo, video and group icons.
	 */
	public int getTypeRes(){
		int res = 0;
		switch(type){
		case 1:res = R.drawable.icon_trend_gift;break;
		case 2:res = R.drawable.icon_trend_god;break;
		case 3:res = R.drawable.icon_trend_talk;break;
		case 4:res = R.drawable.icon_trend_date;break;
		case 5:res = R.drawable.icon_trend_infor;break;
		case 6:res = R.drawable.icon_trend_photo;break;
		case 7:res = R.drawable.icon_trend_self;break;
		case 8:res = R.drawable.icon_trend_self;break;
		case 9:res = R.drawable.icon_trend_self;break;
		case 10:res = R.drawable.icon_trend_heart;break;
		case 11:res = R.drawable.icon_trend_heart;break;
		case 12:res = R.drawable.icon_trend_back;break;
		case 13:res = R.drawable.icon_trend_get;break;
		case 14:res = R.drawable.icon_trend_comment;break;
		case 15:res = R.drawable.icon_trend_group;break;
		case 16:res = R.drawable.icon_trend_group;break;
		case 17:res = R.drawable.icon_trend_video;break;
		
		case 21:res = R.drawable.icon_trend_photo;break;
		case 22:res = R.drawable.icon_trend_video;break;
		case 23:res = R.drawable.icon_trend_money;break;
		case 24:res = R.drawable.icon_trend_group;break;
		default:break;
		}
		return res;
	}
	
	public String getTime(){
		// Returns display text from XHUtils.getTimeShow with false, not the raw number.
		return XHUtils.getTimeShow(time, false);
	}
}
