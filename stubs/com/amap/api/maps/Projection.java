// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt; its engine is Android native code):
// maps points between the map and the view's pixels, linearly around the camera target (the view's
// centre): one pixel spans 360 / (256 * 2^zoom) degrees of latitude or longitude.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
	private final CameraPosition mCamera;
	private final int mWidth;
	private final int mHeight;

	Projection(CameraPosition camera, int width, int height) {
		mCamera = camera;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Latitude maps linearly here; AMap uses a Mercator projection, where a pixel spans fewer
	 * degrees of latitude farther from the equator.
	 */
	static double degreesPerPixel(float zoom) {
		return 360.0 / (256.0 * Math.pow(2, zoom));
	}

	public Point toScreenLocation(LatLng point) {
		double d = degreesPerPixel(mCamera.zoom);
		return new Point((int) Math.round(mWidth / 2.0 + (point.longitude - mCamera.target.longitude) / d),
				(int) Math.round(mHeight / 2.0 - (point.latitude - mCamera.target.latitude) / d));
	}

	public LatLng fromScreenLocation(Point point) {
		double d = degreesPerPixel(mCamera.zoom);
		return new LatLng(mCamera.target.latitude - (point.y - mHeight / 2.0) * d,
				mCamera.target.longitude + (point.x - mWidth / 2.0) * d);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, mHeight)),
				fromScreenLocation(new Point(mWidth, 0))));
	}
}
