/*
 * Loads one page of store dynamics by posting the paging cursor "last", then returns the page
 * parameters first and the parsed Dynamic list second.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.Dynamic;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDynamicStore extends HttpRunner {

    @Override
    public void onEventRun(Event event) throws Exception {

        String last = (String) event.getParamAtIndex(0);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("last", last);
        JSONObject jObject = doPost("http://admin.api-host.example/api/api.php?m=Dynamic&a=store", map);
        // The page parameters are added before "list" is read, so a response without that array
        // leaves them as the only result and the exception propagates without success being set.
        HttpPageParam params = new HttpPageParam(jObject);
        event.addReturnParam(params);
        List<Dynamic> dynamiclists = new ArrayList<Dynamic>();

        JSONArray jarray = jObject.getJSONArray("list");
        int size = jarray.length();
        // Each array element becomes one Dynamic, in server order.
        for (int i = 0; i < size; i++) {
            Dynamic dynamic = new Dynamic(jarray.getJSONObject(i));
            dynamiclists.add(dynamic);
        }
        event.addReturnParam(dynamiclists);
        event.setSuccess(true);
    }
}
