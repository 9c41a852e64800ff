/*
 * Shows users on a map for an advanced search, with the camera centred on coordinates passed in
 * the intent instead of on the device's location. Each time the base class asks for users inside a
 * bounding box, an HTTP_GetAdvancedMapSearch event is pushed, and a successful result is drawn as
 * markers.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.GroundUser;

import java.util.List;

public class AdvancedSearchMapActivity extends BaseMapUserActivity{
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate so that the base setup already sees it turned off.
		mIsLocate = false;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.map_search;
	}
	
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		double lng = getIntent().getDoubleExtra("lng",0);
		double lat = getIntent().getDoubleExtra("lat",0);
		// getDoubleExtra returns 0 when an extra is missing, so a zero latitude or longitude skips
		// the move and the map keeps its default view.
		if(lng != 0 && lat != 0){
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12));
		}
	}
	
	@Override
	protected void requestGetUser(LatLng southwest, LatLng northeast) {
		// The southwest and northeast corners are passed unchanged as the event's parameters.
		mEventManager.pushEventEx(XHEventCode.HTTP_GetAdvancedMapSearch, this,southwest,northeast);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_GetAdvancedMapSearch){
			if(event.isSuccess()){
				// The user list is looked up by type among the return values, and the unchecked
				// cast assumes it holds GroundUser items.
				List<GroundUser> users = event.findReturnParam(List.class);
				addUserMarkers(users);
			}
		}
	}
}
