/*
 * Shows a map centred either on a coordinate passed in the intent or on the device's own location,
 * with a marker whose icon is a rendered text view. When both the Latitude and Longitude extras
 * are present, the screen only displays: mIsLocate is cleared before super.onCreate, the address
 * is looked up for the marker text, and no send button appears. Otherwise the send button stores
 * the last known location and closes the screen. onDestroy publishes mLocation as
 * LocateActivityDestoryed, and it is still null if send was never pressed.
 */
package com.garbenor.xiangyu.activity;

import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.garbenor.core.BaseActivity;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.XLocationManager;

public class LocateActivity extends BaseMapActivity implements XLocationManager.OnGetAddressListener{
			
	private AMapLocation mLocation;
	Double Latitude = null;
	Double Longitude = null;
	String whoString = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are needed; with only one of them the screen falls back to showing the
		// device location.
		if(getIntent().hasExtra("Longitude") && getIntent().hasExtra("Latitude")){
			Latitude = getIntent().getDoubleExtra("Latitude", 0);
			Longitude = getIntent().getDoubleExtra("Longitude", 0);
			whoString = getIntent().getStringExtra("WhoString");
		}
		
		if(this.showSpecialLocation()){
			mIsLocate = false;
		}
		
		super.onCreate(savedInstanceState);
		findViewById(R.id.enter).setVisibility(View.GONE);
		if(mIsLocate){
			addTextButtonInTitleRight(R.string.send);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEventManager.runEvent(XHEventCode.LocateActivityDestoryed, mLocation);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.location_info;
	}

	protected boolean showSpecialLocation(){ 
		return Latitude!=null && Longitude!=null;
	}

	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		if(showSpecialLocation()){
			
			XLocationManager.requestGetAddress(Latitude, Longitude, this);
			
			LatLng ll = new LatLng(Latitude, Longitude);
			// Zoom level 12 frames the given point while the address lookup is still pending.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 12));
		}
		
	}


	@Override
	protected void onSetMyLocation(AMapLocation aMapLocation) {
		super.onSetMyLocation(aMapLocation);
		
		// Clearing first keeps a single location marker when this is called again.
		mMap.clear();
		
		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.popup_location));
		
		// A zero colour and a zero width leave no visible border on the accuracy circle.
		int color = 0;//设置圆形的边框颜色
		myLocationStyle.strokeColor(color);
		myLocationStyle.strokeWidth(0);//设置圆形的边框粗细
		mMap.setMyLocationStyle(myLocationStyle);
		
		mMap.addMarker(new MarkerOptions()
        .position(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()))
        .icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(getLocationDesc(aMapLocation),null)))));
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		mLocation = XLocationManager.getLastKnownLocation();
		finish();
	}
	
	public View getView(String text,String who) {
		View view=getLayoutInflater().inflate(R.layout.marker_mylocation, null);
		TextView text_text = (TextView) view.findViewById(R.id.tvLocation);
		TextView who_text = (TextView) view.findViewById(R.id.tv);
		text_text.setText(text);
		if(who!=null){
			// The who name replaces the first character of ta_location, so the label reads who
			// followed by the rest of that string.
			who_text.setText(new StringBuilder(who).append(getString(R.string.ta_location).substring(1)).toString());
		}
		return view;
	}
	
	protected String getLocationDesc(AMapLocation aMapLocation){
		// The three parts are joined with no separator, and a null part is appended as the text
		// null.
		return new StringBuilder()
        .append(aMapLocation.getProvince())
        .append(aMapLocation.getCity())
        .append(aMapLocation.getDistrict()).toString();			
	}

	@Override
	public void onGetAddressFinished(Address address, boolean bSuccess) {
		// The result replaces any earlier marker with one at the passed coordinate, labelled with
		// the resolved address and the WhoString extra.
		mMap.clear();
		mMap.addMarker(new MarkerOptions()
        .position(new LatLng(Latitude, Longitude))
        .icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(XHUtils.getAddressDesc(address),whoString)))));
	}
}
