// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt; its engine is Android native code):
// the view of an AMap: a plain background with each marker's picture standing on its point;
// a drag moves the camera, a tap on a marker's picture clicks it.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

class MapSurface extends View {
	private static final int DOT_RADIUS = 8;
	private final AMap mMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	MapSurface(Context context, AMap map) {
		super(context);
		mMap = map;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
		Projection projection = mMap.getProjection();
		for (Marker marker : mMap.mMarkers) {
			Point p = projection.toScreenLocation(marker.getPosition());
			Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2, p.y - bitmap.getHeight(), null);
			} else {
				mPaint.setColor(Color.RED);
				canvas.drawCircle(p.x, p.y, DOT_RADIUS, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				CameraPosition camera = mMap.getCameraPosition();
				double d = Projection.degreesPerPixel(camera.zoom);
				LatLng target = new LatLng(camera.target.latitude + (ev.getY() - mLastY) * d,
						camera.target.longitude - (ev.getX() - mLastX) * d);
				mLastX = ev.getX();
				mLastY = ev.getY();
				mMap.setCamera(new CameraPosition(target, camera.zoom));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mMap.finishCameraChange();
			} else {
				Marker marker = markerAt((int) ev.getX(), (int) ev.getY());
				if (marker != null) {
					mMap.clickMarker(marker);
				}
			}
			mDragging = false;
			return true;
		default:
			if (mDragging) {
				mMap.finishCameraChange();
			}
			mDragging = false;
			return true;
		}
	}

	/** The topmost marker whose picture (or dot) covers the point. */
	private Marker markerAt(int x, int y) {
		Projection projection = mMap.getProjection();
		for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
			Marker marker = mMap.mMarkers.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
			int w = bitmap != null ? bitmap.getWidth() : 2 * DOT_RADIUS;
			int h = bitmap != null ? bitmap.getHeight() : DOT_RADIUS;
			if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y + (bitmap != null ? 0 : DOT_RADIUS)) {
				return marker;
			}
		}
		return null;
	}
}
