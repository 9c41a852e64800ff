/*
 * Consumption record parsed from JSON by JsonParseUtils.parse; the constructor then formats time
 * into showTime with one static SimpleDateFormat whose pattern comes from a string resource.
 */
package com.garbenor.xiangyu.model;

import android.annotation.SuppressLint;

import com.garbenor.core.XApplication;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Consume {
	public Consume(JSONObject json)
	{
		JsonParseUtils.parse(json, this);
		// time is treated as milliseconds and must be filled by the parse step first; when it is
		// absent it stays 0, the epoch.
		showTime = df.format(new Date(time));
	}
	
	public long getTime()
	{
		return time;
	}
	
	public String getSid() {
		return sid;
	}

	public String getStore() {
		return store;
	}

	public String getShowTime() {
		return showTime;
	}

	/**
	 * Built once when the class loads, so the application object must already exist then.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat df = new SimpleDateFormat(XApplication.getApplication().getString(R.string.consume_df));
	
	private long time;
	
	private String sid;
	private String store;
	private String showTime;
}
