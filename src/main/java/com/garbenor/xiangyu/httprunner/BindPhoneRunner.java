/*
 * Binds a phone number by posting three fields to the Set bindphone endpoint: the number tagged
 * with a SHA-1 digest, the verification code, and the MD5 of the password. The reply status
 * selects success or an error message.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.utils.Encrypter;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

import org.json.JSONObject;

public class BindPhoneRunner extends HttpRunner {
    
    @Override
    public void onEventRun(Event event) throws Exception {
        String phone = (String) event.getParamAtIndex(0); 
        String code = (String) event.getParamAtIndex(1); 
        String pwd = (String) event.getParamAtIndex(2);
        HashMap<String, String> mapValues = new HashMap<String, String>();
        // Uses the same tagging as the email binding: the phone, a hyphen, then the SHA-1 of the
        // phone with a fixed suffix appended.
        mapValues.put("phone",(new StringBuilder(String.valueOf(phone))).append("-").append(Encrypter.encryptBySHA1((new StringBuilder(String.valueOf(phone))).append("12345678901234567890").toString())).toString());
        mapValues.put("code", code);
        mapValues.put("password", Encrypter.encryptByMD5(pwd));
        JSONObject json = doPost("http://api.service.example/api/api.php?m=Set&a=bindphone", mapValues);
        int status = json.getInt("status");
        // Status 2 is a wrong verification code and 3 a phone that is already bound. Other values
        // return without success.
        if(status == 1){
            event.setSuccess(true);
        }else if(status == 2){
            throw new StringIdException(R.string.toast_verify_code_error);
        }else if(status == 3){
            throw new StringIdException(R.string.toast_phone_already_bind);
        }
    }
}
