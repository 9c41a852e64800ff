/*
 * Holds one owned prop record with purchase and expiry times in seconds, and formats such a time
 * as a year.month.day string.
 */
package com.garbenor.xiangyu;

import android.annotation.SuppressLint;

import java.util.Date;

@SuppressLint("DefaultLocale")
public class MyPropsInfo {

	public int propsid;
	public String name;
	public long buy_time;
	public long dead_time;
	public String imgUrl;
	public int status;
	
	public MyPropsInfo(int propsid,String name,long buy_time,long dead_time,String imgUrl,int status)
	{
		this.propsid		= propsid;
		this.name 			= name;
		this.buy_time		= buy_time;
		this.dead_time		= dead_time;
		this.imgUrl			= imgUrl;
		this.status		= status;
	}
	
	@SuppressLint("DefaultLocale")
	public String getTimeString(long time)
	{
		// Seconds are multiplied by 1000 for Date. getYear counts from 1900 and getMonth from 0,
		// hence the offsets. Month and day are zero-padded by %02d, and the default time zone
		// applies.
		Date date = new Date(time * 1000L);
		return String.format("%d.%02d.%02d", date.getYear() + 1900,date.getMonth() + 1,date.getDate());
	}
}
