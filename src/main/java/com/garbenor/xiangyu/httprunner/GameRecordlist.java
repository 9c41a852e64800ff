/*
 * Pages through game records by sending the "last" cursor. Each entry of the reply's "list" array
 * becomes a GameRecordListActivity.Record. The resulting list and an HttpPageParam built from the
 * whole reply are returned in that order.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.activity.GameRecordListActivity;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameRecordlist extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		String last=(String)event.getParamAtIndex(0);
		
		HashMap<String, String> valuesHashMap=new HashMap<String, String>();
		valuesHashMap.put("last", last);
		JSONObject jsonObject=doPost("http://admin.app.example/api/api.php?m=Game&a=recordlist", valuesHashMap);
		JSONArray jsonArray=jsonObject.getJSONArray("list");
		
		int count=jsonArray.length();
		List<GameRecordListActivity.Record> records=new ArrayList<GameRecordListActivity.Record>();
		for(int i=0;i<count;i++){
			records.add(new GameRecordListActivity.Record(jsonArray.getJSONObject(i)));
		}
		
		event.addReturnParam(records);
		// Return order matters: index 0 holds the records and index 1 the paging data from the
		// same reply.
		event.addReturnParam(new HttpPageParam(jsonObject));
		event.setSuccess(true);
		
	}

}
