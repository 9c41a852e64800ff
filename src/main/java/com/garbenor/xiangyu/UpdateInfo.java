/*
 * Parses an update-check JSON reply into public fields and formats its timestamp as a date string.
 */
package com.garbenor.xiangyu;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class UpdateInfo {
	public boolean bUpdate;
	
	public String new_version;
	public String title;
	public String content;
	public long time;
	public String url;
	
	public UpdateInfo(JSONObject jo){
		bUpdate = false;
		try{
			if (jo.has("status")) {
				// A status of 1 means an update is offered; any other value leaves bUpdate false
				// and the rest unset. An exception leaves fields read before it in place.
				bUpdate = jo.getInt("status") == 1;
				if(bUpdate){
					if(jo.has("version")){
						new_version = jo.getString("version");
					}
					if(jo.has("title")){
						title = jo.getString("title");
					}
					if(jo.has("content")){
						content = jo.getString("content");
					}
					if(jo.has("time")){
						time = jo.getLong("time");
					}
					if(jo.has("url")){
						url = jo.getString("url");
						if(url == null || !url.startsWith("http")){
							url = "http://" + url;
						}
					}
				}
			}
		}catch(Exception e){
			
		}
	}
	
	public String getTimeString(){
		// The time is in seconds; it is converted to milliseconds and formatted as year.month.day
		// in the default time zone, with the month and day zero-padded.
		Date date = new Date(time*1000);
		return String.format(Locale.getDefault(), "%d.%02d.%02d", 
				date.getYear()+1900,
				date.getMonth()+1,
				date.getDate());
	}
}
