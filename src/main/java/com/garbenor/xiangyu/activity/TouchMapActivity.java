/*
 * Lets the user pick an address by dragging the map under a fixed screen-center point. Every touch
 * release reverse-geocodes the map position at the display center through XLocationManager.
 * onGetAddressFinished then fills the label, city_name and the signed point string that later
 * calls read. Submitting sends the address, point and city prefix as a Get_Address event and
 * closes. The reset button and onSetMyLocation use the same geocoding callback for the device
 * location, so the label always shows the latest result.
 */
package com.garbenor.xiangyu.activity;

import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Address;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ToastManager;
import com.garbenor.utils.Encrypter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XLocationManager;

public class TouchMapActivity extends BaseMapActivity implements XLocationManager.OnGetAddressListener{
	
	/**
	 * Appended to the "lat,lng" text before hashing in getPoint and LatLngToPoint; a receiver can
	 * only recompute the suffix with the same value.
	 */
	public static final String KEY_HTTP = "12345678901234567890";
	private TextView mTextViewArea;
	/**
	 * Set in onResume and read on every ACTION_UP; it is the display center, not the map view's
	 * center.
	 */
	private Point screenCenter;
	/**
	 * Signed coordinate string from the last successful geocode; submit sends it as is, so it
	 * stays null until a result arrives.
	 */
	private String point;
	private String city_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addTextButtonInTitleRight(R.string.submit);
		this.mTextViewArea = (TextView) findViewById(R.id.name);
		findViewById(R.id.ivReset).setOnClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.choose_address;
		ba.mActivityLayoutId = R.layout.activity_touchmap;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivReset:
			resetLocation();
			break;

		default:
			break;
		}
	}
	
	private void resetLocation() {
		
		// With no cached fix, nothing happens: no camera move and no address request.
		AMapLocation location = XLocationManager.getLastKnownLocation();
		if (location != null) {
			LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
			onSetMyLocation(location);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initUI();
	}

	private void initUI() {
		
		int x = (int)getScreenCenterX();
		int y = (int)getScreenCenterY();
		screenCenter = new Point(x, y);
	}

	private double getScreenCenterX(){
		
		 WindowManager windowManager = getWindowManager();  
	        Display display = windowManager.getDefaultDisplay();  
	        // Integer division runs before the cast, so a width of 1081 gives 540.0.
	        return (double) (display.getWidth()/2);
	}
	
	private double getScreenCenterY(){
		
		WindowManager windowManager = getWindowManager();  
        Display display = windowManager.getDefaultDisplay();  
        return (double) (display.getHeight()/2);
	}
	
	 
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		submit();
	}

	private void submit() {
		
		String address = mTextViewArea.getText().toString();
		// An empty label or the not-found text means no usable address, so the user gets a toast
		// instead of a submit.
		if (!"".equals(address) && !address.equals(getString(R.string.nofind_address))) {
			// A null city becomes "", whose split yields [""], so list[0] is always safe. The
			// resource text is used as a regex, so a locality "AbcX" split on "X" sends "Abc".
			String[] list = (city_name == null ? "" : city_name).split(getString(R.string.shi));
			mEventManager.runEvent(XHEventCode.Get_Address, address,  point, list[0]);//传递地址信息
			finish();
		}else {
			ToastManager.getInstance(this).show(R.string.notice_nofind_address);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			// Looks up the address only when a finger lifts, not on every move, so one drag makes
			// one request; the event still goes on to the map below.
			setScreenPoint(screenCenter);
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onSetMyLocation(AMapLocation location) {
		super.onSetMyLocation(location);
		// Requests the address for the device fix so the label matches the location just shown.
		XLocationManager.requestGetAddress(location.getLatitude(), location.getLongitude(), this);
	}

	@Override
	public void onGetAddressFinished(Address address, boolean bSuccess) {
		
		if (bSuccess) {
			String area = getAddressDesc(address);
			// Kept apart from the label because submit needs the locality alone to derive the city
			// prefix.
			city_name = address.getLocality();
			mTextViewArea.setText(area);
			double latit = address.getLatitude();
			double longit = address.getLongitude();
			point = getPoint(latit, longit);
			System.out.println(point + "point");
		}else {
			mTextViewArea.setText(getString(R.string.nofind_address));
		}
	}
	
	public static String getPoint(double latit, double longit) {
		String point = latit + "," + longit;
		// For 30.5 and 114.25 this yields "30.5,114.25-" followed by the digest of "30.5,114.25"
		// plus KEY_HTTP.
		return point + "-" + Encrypter.encryptBySHA1(point + KEY_HTTP);
	}
	
	private String getAddressDesc(Address address) {
		
		return address.getLocality() + address.getSubLocality() + address.getFeatureName();
	}
	
	private void setScreenPoint(Point screenPoint) {
		
		LatLng latLng = mMap.getProjection().fromScreenLocation(screenPoint);
		XLocationManager.requestGetAddress(latLng.latitude, latLng.longitude, this);
	
	}
	
	protected void showPole(LatLng latLng){
    	
    	// Inflated only to render the pin image into a bitmap.
    	View mView = LayoutInflater.from(this).inflate(R.layout.iamge_pole, null);  
    	try{
    		// Clears every overlay so only one pin shows. If the bitmap runs out of memory, the
    		// map stays cleared with no pin.
    		mMap.clear();
			mMap.addMarker(new MarkerOptions()  
			.position(latLng)  
			.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(mView))));
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
    
	protected String LatLngToPoint(LatLng latLng){
		
		String point = "";
		// A null position gives "", not a signed string.
		if (latLng != null) {
			point = String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude);
			point = point + "-" + Encrypter.encryptBySHA1(point + KEY_HTTP);
		}
		return point;
	}
	
	@Override
	public void onBackPressed() {
		
		String address = mTextViewArea.getText().toString();
		// When a real address is shown, a dialog asks whether to submit it; the other button
		// leaves without sending anything.
		if (!"".equals(address) && !address.equals(getString(R.string.nofind_address)))
		showYesNoDialog(R.string.notice_choose_address, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					submit();
				}else {
					finish();
				}
			}
		});
		else finish();
	}
}
