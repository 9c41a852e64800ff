/*
 * Checks a verification code for a phone number by posting both to the register check endpoint,
 * then returns the server's integer status as the only result.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.utils.Encrypter;

import java.util.HashMap;

import org.json.JSONObject;

public class GetCheckCode extends HttpRunner {
    @Override
    public void onEventRun(Event event) throws Exception {
        String phone=(String) event.getParamAtIndex(0);
        String Code = (String) event.getParamAtIndex(1);
        // phone number followed by a salted SHA-1 digest of itself
        String strnumphone=phone+"-"+Encrypter.encryptBySHA1(phone+"12345678901234567890");
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("phone", strnumphone);
        map.put("code", Code);
        JSONObject json = doPost("http://admin.api-host.example/api/api.php?m=Register&a=checkcode", map);
        // Success is set whenever the response parses, whatever the status value, so callers must
        // read the returned status to learn whether the code matched.
        event.addReturnParam(json.getInt("status"));
        event.setSuccess(true);
    }
}
