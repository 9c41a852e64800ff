/*
 * Parses a video keyed by the required "vid" and takes the required "thumbpic" as the inherited
 * picture URL. It then hands this object to JsonParseUtils.parse; no code here otherwise assigns
 * pic, area, video or time.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Video extends PicUrlObject{
	private static final long serialVersionUID = 1L;
	
	private String pic;
	private String area;
	private String video;
	private long time;
	
	public Video(JSONObject jo) throws JSONException{
		super(jo.getString("vid"));
		mPicUrl = jo.getString("thumbpic");
		JsonParseUtils.parse(jo, this);
	}

	public String getPic() {
		return pic;
	}

	public String getArea() {
		return area;
	}

	public String getVideo() {
		return video;
	}

	public long getTime() {
		return time;
	}

	
}
