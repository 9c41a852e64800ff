// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt; its engine is Android native code):
// a marker's picture.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	private final Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/** The bitmap given to fromBitmap; null for a resource descriptor. */
	public Bitmap getBitmap() {
		return mBitmap;
	}
}
