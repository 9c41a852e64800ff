/*
 * Posts a delivery record (lid, gid, name, optional address, phone) to the Game address action. It
 * marks the event successful without reading the reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class GameAddress extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String lid=(String)event.getParamAtIndex(0);
		String gid=(String)event.getParamAtIndex(1);
		String name=(String)event.getParamAtIndex(2);
		String address=(String)event.getParamAtIndex(3);
		String phone=(String)event.getParamAtIndex(4);
		
		HashMap<String, String> value=new HashMap<String, String>();
		value.put("lid", lid);
		value.put("gid", gid);
		value.put("name", name);
		// A null address is left out of the form, while the other four fields are put as given.
		if(address!=null)
			value.put("address", address);
		value.put("phone", phone);
		
		doPost("http://admin.app.example/api/api.php?m=Game&a=address", value);
		
		event.setSuccess(true);
		
	}

}
