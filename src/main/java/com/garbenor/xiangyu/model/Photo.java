/*
 * Parses a photo keyed by "pid". An absent or JSON-null uid or pic becomes an empty string, and
 * issound is true only for the string "1". flag, startx and stopx start at zero and change only
 * together through setFlag.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.IDObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo extends IDObject{

	private String uid;
	private String pic;
	private int    flag = 0;
	private int 	startx = 0;
	private int     stopx = 0;
	private boolean issound;

	public Photo(JSONObject jo) throws JSONException {
		super(jo.getString("pid"));
		if(jo.isNull("uid")){
			this.uid = "";
		}else{
			this.uid = jo.getString("uid");
		}
		if(jo.isNull("pic")){
			this.pic = "";
		}else{
			this.pic = jo.getString("pic");
		}
		if(jo.isNull("issound")){
			this.issound = false;
		}else{
			this.issound = "1".equals(jo.getString("issound"));
		}
	}

	public String getUid() {
		return uid;
	}

	public String getPic() {
		return pic;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag, int startx, int stopx) {
		this.flag = flag;
		this.startx = startx;
		this.stopx = stopx;
	}

	public int getStartx() {
		return startx;
	}

	public int getStopx() {
		return stopx;
	}

	public boolean isIssound() {
		return issound;
	}

}
