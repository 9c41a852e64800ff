// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt; its engine is Android native code):
// the style of the "my location" layer. The app sets one but never turns the layer on, so this
// stand-in keeps nothing of it.
package com.amap.api.maps.model;

public class MyLocationStyle {

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
