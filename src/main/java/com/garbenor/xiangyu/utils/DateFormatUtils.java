/*
 * Turns timestamps given in seconds into date strings. Each method multiplies by 1000 to get the
 * milliseconds that Date expects. Any exception while formatting is printed and the method returns
 * an empty string. The patterns come either from string resources or from fixed slash patterns,
 * held in shared static formatters.
 */
package com.garbenor.xiangyu.utils;

import android.annotation.SuppressLint;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.xiangyu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtils {

	public static final SimpleDateFormat dfMdHm = new SimpleDateFormat(XApplication.getApplication().getString(R.string.df_mdhm));
	public static final SimpleDateFormat dfYMdHm = new SimpleDateFormat(XApplication.getApplication().getString(R.string.df_ymdhm));
	
	public static final SimpleDateFormat dfSlash = new SimpleDateFormat("y/M/d HH:mm");
	public static final SimpleDateFormat dfSlashYMd = new SimpleDateFormat("y/M/d");
	public static final SimpleDateFormat dfSlashMd = new SimpleDateFormat("MM/dd HH:mm");
	
	public static String formatMdHm(long time){
		String result = ""; 
		time *= 1000;
		try{
			// A time in the current year uses the month-day resource pattern. Any other year uses
			// the pattern that includes the year.
			result = DateUtils.isInCurrentYear(time) ?
					dfMdHm.format(new Date(time)) :
						dfYMdHm.format(new Date(time));
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String format(long time,SimpleDateFormat sdf){
		String result = ""; 
		time *= 1000;
		try {
			// The caller picks the pattern, usually one of the static formatters above.
			result = sdf.format(new Date(time));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getTime(String times){
		// Builds a new formatter on every call instead of sharing a static one.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String sd = ""; 
		try{
			// Non-numeric or null text throws inside the try, so the method returns "" instead of
			// failing.
			Long time=Long.parseLong(times) * 1000;
			String d = sdf.format(new Date(time));
			sd=d;
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return sd;
	}
}
