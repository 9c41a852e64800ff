/*
 * Posts the paging cursor to the focus index endpoint and returns one page of GlobalFocus items,
 * followed by the page parameters.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.model.GlobalFocus;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetGlobalFocusRunner extends HttpRunner {

    @Override
    public void onEventRun(Event event) throws Exception {

        String last = (String) event.getParamAtIndex(0);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("last", last);
        JSONObject jo = doPost("http://admin.api-host.example/api/api.php?m=Focus&a=index", map);
        HttpPageParam pp = new HttpPageParam(jo);
        List<GlobalFocus> focuses = new ArrayList<GlobalFocus>();
        // Fills the given focuses list from the "list" array, so the list must exist before this
        // call, and any return value is not used.
        JsonParseUtils.parseArrays(jo,focuses, "list", GlobalFocus.class);

        event.addReturnParam(focuses);
        event.addReturnParam(pp);
        event.setSuccess(true);
    }
}
