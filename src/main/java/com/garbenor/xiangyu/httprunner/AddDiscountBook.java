/*
 * Sends a discount booking. Eight string parameters from the event are posted under their own keys
 * to the Discount addbook endpoint, and the reply's status is handed back to the caller.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description 预定
 */
public class AddDiscountBook extends HttpRunner {
    
    @Override
    public void onEventRun(Event event) throws Exception {
        // Parameters must arrive in this index order: gid, did, time, people, tid, name, phone,
        // info. A non-String value fails its cast with ClassCastException.
        String gid = (String) event.getParamAtIndex(0); 
        String did = (String) event.getParamAtIndex(1); 
        String time = (String) event.getParamAtIndex(2); 
        String people = (String) event.getParamAtIndex(3); 
        String tid = (String) event.getParamAtIndex(4); 
        String name = (String) event.getParamAtIndex(5); 
        String phone = (String) event.getParamAtIndex(6); 
        String info = (String) event.getParamAtIndex(7); 
        
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("gid", gid);
        values.put("did", did);
        values.put("time", time);
        values.put("people", people);
        values.put("tid", tid);
        values.put("name", name);
        values.put("phone", phone);
        values.put("info", info);

        JSONObject json = doPost("http://api.service.example/api/api.php?m=Discount&a=addbook",values);
        
        // The status is returned whatever its value, so the caller decides what it means. getInt
        // throws if the reply has no status, and setSuccess is then never reached.
        event.addReturnParam(json.getInt("status"));
        event.setSuccess(true);
    }

}
