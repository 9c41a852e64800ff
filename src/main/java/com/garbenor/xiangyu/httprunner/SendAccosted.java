/*
 * Sends a greeting to nearby users, described by aid, city, sex and info, and turns the numeric
 * status in the reply into the event's outcome.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

public class SendAccosted extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String aid = (String) event.getParamAtIndex(0);
		String city = (String) event.getParamAtIndex(1);
		Integer sex = (Integer) event.getParamAtIndex(2);
		String info = (String) event.getParamAtIndex(3);

		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("aid", aid);
		hash.put("city", city);
		// A null sex is sent as the text "null" by the string concatenation.
		hash.put("sex", "" + sex);
		hash.put("info", info);

		int statues = doPost("http://admin.service.example/api/api.php?m=Nearby&a=sendaccosted",
				hash, null).getInt("status");

		// The status is returned before it is checked, so it is attached even when status 2
		// throws. Any status other than 1 or 2 leaves the event unsuccessful without an error.
		event.addReturnParam(statues);

		if (1 == statues) {
			event.setSuccess(true);
		}

		// status 2: not enough gold
		if (2 == statues)
			throw new StringIdException(R.string.toast_gold_not_enough);
	}

}
