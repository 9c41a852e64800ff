/*
 * Sets the remark name for a user by posting uid (parameter 0) and name (parameter 1) to the Chat
 * rename endpoint. Success is set regardless of the reply's content.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class ChangeRemarkNameRunner extends HttpRunner {
    
    @Override
    public void onEventRun(Event event) throws Exception {
        String id = (String) event.getParamAtIndex(0);
        String name = (String) event.getParamAtIndex(1);
        HashMap<String, String> mapValues = new HashMap<String, String>();
        mapValues.put("uid", id);
        mapValues.put("name", name);
        
        doPost("http://api.service.example/api/api.php?m=Chat&a=rename", mapValues);
        event.setSuccess(true);
    }

}
