// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt; its engine is Android native code):
// a marker placed on the map by AMap.addMarker, with the object the app attaches to it.
package com.amap.api.maps.model;

public class Marker {
	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private Object mObject;

	public Marker(MarkerOptions options) {
		mPosition = options.getPosition();
		mIcon = options.getIcon();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setObject(Object object) {
		mObject = object;
	}

	public Object getObject() {
		return mObject;
	}
}
