// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt; its engine is Android native code):
// the map of a SupportMapFragment. It keeps its markers and camera, gives a Projection of its view,
// and calls the app's listeners: a camera move (by the app, or a drag on the view) reports
// onCameraChange at once and onCameraChangeFinish from the main thread's queue once the view is
// laid out; a tap on a marker's picture reports onMarkerClick. The view draws the markers on a
// plain background.
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final List<Marker> mMarkers = new ArrayList<Marker>();
	final MapSurface mView;
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10);
	private final UiSettings mUiSettings = new UiSettings();
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;

	AMap(Context context) {
		mView = new MapSurface(context, this);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		mView.invalidate();
		return marker;
	}

	public void clear() {
		mMarkers.clear();
		mView.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.mPosition);
		finishCameraChange();
	}

	/** Moves at once, like moveCamera. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	CameraPosition getCameraPosition() {
		return mCamera;
	}

	void setCamera(CameraPosition position) {
		mCamera = position;
		mView.invalidate();
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(position);
		}
	}

	/** Reported once the view is laid out (posted through the view), as the map is drawn then. */
	void finishCameraChange() {
		mView.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCameraChangeListener != null) {
					mOnCameraChangeListener.onCameraChangeFinish(mCamera);
				}
			}
		});
	}

	boolean clickMarker(Marker marker) {
		return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
	}

	public Projection getProjection() {
		return new Projection(mCamera, mView.getWidth(), mView.getHeight());
	}

	/** Metres per pixel at the camera's zoom (a degree taken as 111,319.49 m). */
	public float getScalePerPixel() {
		return (float) (Projection.degreesPerPixel(mCamera.zoom) * 111319.49);
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/** The app never turns the "my location" layer on; the style is not used. */
	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}
}
