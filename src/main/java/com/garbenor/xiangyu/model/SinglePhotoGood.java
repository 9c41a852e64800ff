/*
 * Parses one like on a photo, keyed by the liker's required "uid", with every other key optional.
 * time arrives in seconds and is kept as a "yyyy-MM-dd HH:mm:ss" string. getDistance formats the
 * integer distance through the distance string resource.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.IDObject;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SinglePhotoGood extends IDObject{
	private static final long serialVersionUID = 1L;
	
	private String time;/* 赞的时间 */
	private String name;/* 赞人的用户昵称 */
	private String upic;/* 赞人的用户头像 */
	private int distance;
	private String sign;
	

	public SinglePhotoGood(JSONObject jsonObject) throws JSONException{
		super(jsonObject.getString("uid"));
		if(jsonObject.has("time")) {
			Long t = jsonObject.getLong("time");
			// Multiplied by 1000 because Date takes milliseconds; an absent time leaves the string
			// null.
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
		if(jsonObject.has("distance")) {
			distance = jsonObject.getInt("distance");
		}
		if(jsonObject.has("sign")) {
			sign = jsonObject.getString("sign");
		}
		
		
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
	
	public String getDistance() {
		// Integer division truncates: 999 gives "999m", 1999 gives "1km", and an absent distance
		// gives "0m".
		return distance<1000 ? XHApplication.getApplication().getString(R.string.distance, distance+"m") : XHApplication.getApplication().getString(R.string.distance, (distance/1000)+"km");
		}
	
	public String getSign() {
		return sign;
	}
		
}
