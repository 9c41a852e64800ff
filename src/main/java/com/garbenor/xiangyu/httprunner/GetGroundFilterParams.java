/*
 * Reads the saved square filter, a sex and a time value, from the "groundfilterparams" preferences
 * with no network call, and returns the sex and then the time.
 */
package com.garbenor.xiangyu.httprunner;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHApplication;

public class GetGroundFilterParams implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		SharedPreferences sp = XHApplication.getApplication().getSharedPreferences("groundfilterparams", Context.MODE_PRIVATE);
		Sex sex = null;
		// A stored int that matches neither MALE nor FEMALE leaves sex null, and this includes the
		// default 0 when 0 matches neither.
		int raw_value = sp.getInt("gfp_sex", 0);
		if(raw_value == Sex.MALE.getIntValue()){
			sex = Sex.MALE;
		}else if(raw_value == Sex.FEMALE.getIntValue())
			sex = Sex.FEMALE;
		// An absent time also defaults to 0.
		Integer time = sp.getInt("gfp_time", 0);
		event.addReturnParam(sex);
		event.addReturnParam(time);
	}
}
