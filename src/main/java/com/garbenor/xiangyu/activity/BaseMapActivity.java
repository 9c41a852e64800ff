/*
 * Base map screen that takes the AMap from the layout's map fragment and centres it on the user's
 * position at zoom 12. On the first onResume the camera jumps to the last known location, and it
 * is animated again when XLocationManager reports a fresh location to onGetLocationFinished.
 * Subclasses react to either case through onSetMyLocation. Resume and pause also send
 * Set_SlidingTouchModeMargin events, with 0 on resume and no argument on pause.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XLocationManager;

public class BaseMapActivity extends XHBaseActivity implements
		XLocationManager.OnGetLocationListener {

	

	/**
	 * When false, neither the location request in onCreate nor the camera centring in
	 * setUpMapIfNeeded happens.
	 */
	protected boolean mIsLocate = true;
	/**
	 * Limits setUpMapIfNeeded to the first onResume, so later resumes do not pull the camera back
	 * to the last known location.
	 */
	protected boolean mHasResumeLocate;
	protected AMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMap();
		if (mIsLocate) {
			XLocationManager.requestGetLocation(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);

		ba.mActivityLayoutId = R.layout.activity_map;
	}

	/**
	 * The null check lets onCreate and setUpMapIfNeeded both call this and keep the same AMap; the
	 * layout must hold a SupportMapFragment with the id map.
	 */
	protected void initMap() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mHasResumeLocate) {
			mHasResumeLocate = true;
			setUpMapIfNeeded();
		}

		// Posted rather than run directly, so the event fires after the work already queued on the
		// main thread has finished.
		XApplication.getApplication().getMainThreadHandler().post(new Runnable() {

			@Override
			public void run() {
				mEventManager.runEvent(XHEventCode.Set_SlidingTouchModeMargin, 0);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		mEventManager.runEvent(XHEventCode.Set_SlidingTouchModeMargin);
	}

	protected void setUpMapIfNeeded() {
		initMap();
		if (mIsLocate) {
			AMapLocation l = XLocationManager.getLastKnownLocation();
			// Without a cached fix the camera stays where it is until onGetLocationFinished runs.
			if (l != null) {
				LatLng ll = new LatLng(l.getLatitude(), l.getLongitude());
				onSetMyLocation(l);
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 12));
			}
		}
	}

	/**
	 * Hook called with each position used to centre the map, just before the camera moves; empty
	 * here.
	 */
	protected void onSetMyLocation(AMapLocation l) {

	}

	@Override
	public void onClick(View v) {
	}

	public static Bitmap getViewBitmap(View view) {

		// UNSPECIFIED on both axes lets a view that was never attached to a window take its
		// natural size, so it can be laid out and drawn into its drawing cache.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap;
		view.buildDrawingCache();
		bitmap = view.getDrawingCache();

		return bitmap;
	}

	@Override
	public void onGetLocationFinished(AMapLocation location, boolean bSuccess) {
		// A failed lookup leaves the camera untouched; the location is read only on success.
		if (bSuccess) {
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			onSetMyLocation(location);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 12));
		}
	}

	

}
