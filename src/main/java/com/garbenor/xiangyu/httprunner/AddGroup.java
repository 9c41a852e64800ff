/*
 * Creates a discount group by posting six string parameters to the Discount addgroup endpoint, in
 * index order did, gname, info, people, name, phone. It returns the new group's gid to the caller.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class AddGroup extends HttpRunner {
    
    @Override
    public void onEventRun(Event event) throws Exception {
        String did = (String) event.getParamAtIndex(0);
        String gname = (String) event.getParamAtIndex(1);
        String info = (String) event.getParamAtIndex(2);
        String people = (String) event.getParamAtIndex(3); 
        String name = (String) event.getParamAtIndex(4); 
        String phone = (String) event.getParamAtIndex(5); 
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("did", did);
        values.put("gname", gname);
        values.put("info", info);
        values.put("people", people);
        values.put("name", name);
        values.put("phone", phone);
        JSONObject jo = doPost("http://api.service.example/api/api.php?m=Discount&a=addgroup", values);
        
        // getString throws JSONException when the reply lacks gid, so success is set only after an
        // id has been added as the return parameter.
        event.addReturnParam(jo.getString("gid"));
        event.setSuccess(true);
    }
}
