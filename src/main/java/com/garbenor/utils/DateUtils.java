package com.garbenor.utils;

import java.util.Calendar;

public class DateUtils {

	public static long getTimePrevDay(long millis){
		return millis - 24L * 60 * 60 * 1000;
	}

	public static boolean isInCurrentYear(long millis){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(millis);
		return c.get(Calendar.YEAR) == year;
	}
}
