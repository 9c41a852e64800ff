// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt; its engine is Android native code):
// a latitude/longitude rectangle given by its south-west and north-east corners.
package com.amap.api.maps.model;

public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/**
	 * This test ignores boxes that cross the 180° meridian, which AMap's contains handles.
	 */
	public boolean contains(LatLng point) {
		return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
				&& point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
	}

	public boolean intersects(LatLngBounds other) {
		return other.southwest.latitude <= northeast.latitude && other.northeast.latitude >= southwest.latitude
				&& other.southwest.longitude <= northeast.longitude && other.northeast.longitude >= southwest.longitude;
	}
}
