/*
 * Builds an outgoing location message from the one AMap fix captured at construction;
 * createXMessage reads it each time, so the plugin sends the same position until a new plugin is
 * made.
 */
package com.garbenor.xiangyu.im.ui;

import com.amap.api.location.AMapLocation;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.xiangyu.XHUtils;

/**
 * Sends a location: a type 6 message with the fix's latitude and longitude and its address
 * description as content.
 */
public class LocationSendPlugin extends SendPlugin{
	
	/**
	 * Must be non-null; createXMessage dereferences it.
	 */
	private AMapLocation mLocation;
	
	public LocationSendPlugin(AMapLocation location){
		mLocation = location;
	}

	@Override
	public XMessage createXMessage() {
		XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_LOCATION);
		xm.setLocation(mLocation.getLatitude(), mLocation.getLongitude());
		xm.setContent(XHUtils.getLocationDesc(mLocation));
		return xm;
	}
}
