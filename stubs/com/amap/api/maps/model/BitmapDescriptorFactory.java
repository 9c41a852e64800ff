// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt; its engine is Android native code):
// makes BitmapDescriptors.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}

	/** The app uses it only for the "my location" icon, which this stand-in never draws. */
	public static BitmapDescriptor fromResource(int resId) {
		// resId is ignored; AMap decodes that resource's picture.
		return new BitmapDescriptor(null);
	}
}
