/*
 * Stores the ground filter sex and time in the private "groundfilterparams" preferences. It makes
 * no server call, so it implements OnEventRunner directly.
 */
package com.garbenor.xiangyu.httprunner;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHApplication;

public class SaveGroundFilterParams implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		Sex sex = (Sex)event.getParamAtIndex(0);
		Integer time = (Integer)event.getParamAtIndex(1);
		SharedPreferences.Editor e = XHApplication.getApplication().getSharedPreferences("groundfilterparams", Context.MODE_PRIVATE).edit();
		// A null sex is stored as 0.
		if(sex == null){
			e.putInt("gfp_sex", 0);
		}else{
			e.putInt("gfp_sex", sex.getIntValue());
		}
		// time is unboxed, so a null time throws before anything is saved. commit writes both
		// values synchronously.
		e.putInt("gfp_time", time).commit();
		event.setSuccess(true);
	}

}
