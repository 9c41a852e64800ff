/*
 * Uploads one photo or video entry for the store given by sid. The form holds the media kind,
 * sort, name, optional price and star, the media paths, and the phone from
 * XHApplication.getPhoneCheckSet. The same sid is returned, and success follows the reply's ok
 * flag.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.model.MerchantPhotoInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadPhotoInfoRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String mSid = (String) event.getParamAtIndex(0);
		MerchantPhotoInfo merchantPhotoInfo = (MerchantPhotoInfo) event.getParamAtIndex(1);
		HashMap<String, String> hash = new HashMap<String, String>();

		hash.put("sid", mSid);

		// 1 = photo, 2 = video
		int media = 1;

		if (merchantPhotoInfo.getmIsVideo())
			media = 2;

		System.out.println(merchantPhotoInfo.toString());

		hash.put("media", media + "");

		hash.put("sort", merchantPhotoInfo.getmType());

		hash.put("name", merchantPhotoInfo.getmName());

		// Price and star are left out only when they equal the empty string; a null value from the
		// getter is still put.
		if (!"".equals(merchantPhotoInfo.getmPrice())) {
			hash.put("price", merchantPhotoInfo.getmPrice());
			
		}

		if (!"".equals(merchantPhotoInfo.getmScore())) {
			hash.put("star", merchantPhotoInfo.getmScore());
		}

		// The video path is sent only for video entries, while pic is always sent.
		if (merchantPhotoInfo.getmIsVideo()) {
			hash.put("video", merchantPhotoInfo.getmVideoPath());
		}

		hash.put("pic", merchantPhotoInfo.getmPhotoPath());

		hash.put("phone", XHApplication.getPhoneCheckSet(false));

		JSONObject result = doPost("http://admin.service.example/api/api.php?m=Media&a=upload", hash);

		event.addReturnParam( mSid);

		event.setSuccess(result.getBoolean("ok"));
	}

}
