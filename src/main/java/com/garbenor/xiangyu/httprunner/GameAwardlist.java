/*
 * Loads the full award list without sending any form values. It returns one List of
 * GameAwardListActivity.Award, built from each entry of the reply's "list" array. An empty array
 * yields an empty list that still counts as success.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.activity.GameAwardListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameAwardlist extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		JSONObject jsonObject=doPost("http://admin.app.example/api/api.php?m=Game&a=awardlist", null);
		JSONArray jsonArray=jsonObject.getJSONArray("list");
		int count=jsonArray.length();
		List<GameAwardListActivity.Award> awards=new ArrayList<GameAwardListActivity.Award>();
		for(int i=0;i<count;i++){
			awards.add(new GameAwardListActivity.Award(jsonArray.getJSONObject(i)));
		}
		event.addReturnParam(awards);
		
		event.setSuccess(true);
		
	}

}
