/*
 * Buys a gift for a user through the Shop buygift endpoint, with parameters uid, gift id, type and
 * the Gift object itself. Once the server accepts, it builds a chat message for the gift, stores
 * it, updates the recent-chat list and queues it for sending.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.StringIdException;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.im.ui.GiftSendPlugin;
import com.garbenor.xiangyu.model.Gift;

import java.util.HashMap;

import org.json.JSONObject;

public class BuyGiftRunner extends HttpRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String uid = (String) event.getParamAtIndex(0); 
		String gid = (String) event.getParamAtIndex(1); 
		String type = (String) event.getParamAtIndex(2);
		
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("uid", uid);
		mapValues.put("gid", gid);
		mapValues.put("type", type);
		
		JSONObject json = doPost("http://api.service.example/api/api.php?m=Shop&a=buygift", mapValues);
		int status = json.getInt("status");
		if(status == 1){
			// The Gift object at index 3 is read only after a successful purchase.
			Gift g = (Gift) event.getParamAtIndex(3);
			XMessage xm = GiftSendPlugin.createXMessage(g);
			// For type "3" the created message must be an XHMessage, or the cast throws. The
			// server's did is recorded on it as a physical gift.
			if("3".equals(type)){
				XHMessage xhm = (XHMessage) xm;
				xhm.setGiftSubType(XHMessage.GIFT_SUBTYPE_PHYSICAL);
				xhm.setGiftPhysicalDid(json.getString("did"));
			}
			xm.setUserId(uid);
			xm.setUserName(VCardProvider.getInstance().getCacheName(uid));
			xm.setFromType(XMessage.FROMTYPE_SINGLE);
			xm.setSendTime(System.currentTimeMillis());
			xm.setFromSelf(true);
			// Saving and the recent-chat update are requested with runEvent, then the send with
			// pushEvent. The same message object goes to all three and is also returned to the
			// caller.
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, xm);
			AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, xm);
			AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage, xm);
			event.addReturnParam(xm);
			event.setSuccess(true);
		}else if(status == 3){
			throw new StringIdException(R.string.toast_props_not_exists);
		}else if(status == 2){
			throw new StringIdException(R.string.toast_gold_not_enough);
		}
	}

}
