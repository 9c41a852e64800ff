/*
 * Supplies only the two hooks SimpleHttpRunner declares: the gift-list URL, and a factory that
 * turns one JSON object into a ReceiveGiftActivity.ReceiveGift.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.xiangyu.activity.ReceiveGiftActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReceiveGiftRunner extends SimpleHttpRunner<ReceiveGiftActivity.ReceiveGift> {

	@Override
	protected String getUrl() {
		return "http://api.example/api/api.php?m=User&a=giftlist";
	}

	@Override
	protected ReceiveGiftActivity.ReceiveGift createObject(JSONObject jo) throws JSONException {
		return new ReceiveGiftActivity.ReceiveGift(jo);
	}
}
