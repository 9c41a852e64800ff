/*
 * Lists chat scenes from one of two actions. It returns the ChatScene list followed by an
 * HttpPageParam built from the same reply.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.ChatScene;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetChatSceneListRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String id=(String)event.getParamAtIndex(0);
		HashMap<String, String> mapValues=null;
		// With no id, the form stays null and the Shop chat action is called. With an id, uid is
		// sent to the Chat backgroundlist action instead. Both replies are parsed the same way,
		// from a "list" array.
		if(!TextUtils.isEmpty(id)){
			mapValues=new HashMap<String, String>();
			mapValues.put("uid", id);
		}
		JSONObject jo=doPost(TextUtils.isEmpty(id)?"http://admin.app.example/api/api.php?m=Shop&a=chat":
			"http://admin.app.example/api/api.php?m=Chat&a=backgroundlist", mapValues);
		JSONArray ja=jo.getJSONArray("list");
		List<ChatScene> css=new ArrayList<ChatScene>();
		int length=ja.length();
		for(int index=0;index<length;index++){
			css.add(new ChatScene(ja.getJSONObject(index)));
		}
		event.addReturnParam(css);
		event.addReturnParam(new HttpPageParam(jo));
		event.setSuccess(true);
	}

}
