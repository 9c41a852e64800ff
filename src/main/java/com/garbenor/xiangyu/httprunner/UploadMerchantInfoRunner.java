/*
 * Submits a MerchantInfo as a new store. The form holds name, type, classification, phone,
 * address, location and description fields, and the reply carries the new store's sid. The return
 * params are that sid and then the same MerchantInfo, and success follows the reply's ok flag.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.model.MerchantInfo;
import com.garbenor.xiangyu.model.SecondTypeBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadMerchantInfoRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		MerchantInfo merchantInfo = (MerchantInfo) event.getParamAtIndex(0);

		HashMap<String, String> hash = new HashMap<String, String>();

		hash.put("name", merchantInfo.mName);

		hash.put("type", merchantInfo.mType_id);

		hash.put("classify", merchantInfo.getSecondType().getId());
		// types 2, 3 and 4 also send their sort entries, joined by "#!#"
		int type = Integer.valueOf(merchantInfo.mType_id);
		// mType_id must be numeric text, because Integer.valueOf throws NumberFormatException
		// otherwise. Sort entries a, b and c give a#!#b#!#c, and an empty list sends an empty
		// sort.
		if (type == 2 || type == 3 || type == 4) {
			String sort = "";
			ArrayList<SecondTypeBody> secondTypeBodys = merchantInfo.getSorts();
			for (int i = 0; i < secondTypeBodys.size(); i++) {
				if (i == 0) {
					sort += secondTypeBodys.get(i).getNeedUpload();
				} else {
					sort += "#!#" + secondTypeBodys.get(i).getNeedUpload();
				}
			}
			hash.put("sort", sort);
		}
		if (merchantInfo.getUploadChildString() != null) {
			hash.put("otherclass", merchantInfo.getUploadChildString());
		}

		hash.put("phone", merchantInfo.mPhone);

		hash.put("area", merchantInfo.mAddress);
		String s = merchantInfo.getPoint();
		System.out.println("point" + s);
		// When the merchant has no point, the point and city come from the bound values in shared
		// preferences, with the point passed through XHApplication.getKeyPoint.
		if (!TextUtils.isEmpty(s)) {
			hash.put("point", merchantInfo.getPoint());
			hash.put("city", merchantInfo.getCity_name());
		} else {
			
			 String city_name =  XHSharedPreferenceDefine.getStringValue("set_bind_city_name", null);
			hash.put("point",
	  				 XHApplication.getKeyPoint(XHSharedPreferenceDefine.getStringValue("set_bind_point", null)));
	  				 hash.put("city", city_name);
		}
		
		
		hash.put("nearby", merchantInfo.mCloseTo);
		hash.put("time", merchantInfo.mBussinessTime);
		hash.put("info", merchantInfo.mFeature);

		hash.put("media", merchantInfo.getMedia());
		System.out.println(merchantInfo.toString());

		JSONObject result = doPost("http://admin.service.example/api/api.php?m=Addstore&a=addstore", hash);

		// The reply must carry sid whatever ok says, since sid is read first and getString throws
		// on a missing key.
		event.addReturnParam(result.getString("sid"));
		event.addReturnParam(merchantInfo);
		event.setSuccess(result.getBoolean("ok"));
	}

}
