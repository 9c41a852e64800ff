/*
 * Groups map items into screen-space clusters and draws one avatar marker for each visible
 * cluster, with a count badge when a cluster holds several items. Items are kept by id in
 * mMapUserIds. Every change goes through updateAllMarkerUI, which clears the map, rebuilds
 * mMarkerClusters from scratch and draws each cluster whose avatar bitmap is already loaded.
 * Clusters still waiting for their avatar are parked in mMapUrlToUser and drawn in
 * onBitmapDownloadSuccess. A pinch that changes the scale triggers a rebuild, and the end of each
 * camera move hands the visible corners to the requestGetUser hook.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.garbenor.core.UrlBitmapDownloadCallback;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseMapMarkerActivity extends BaseMapActivity implements
		AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, UrlBitmapDownloadCallback {

	public static interface Markerable {

		String getId();
		String getPic();
		double getPosLng();
		double getPosLat();
	}

	/**
	 * Half the side of a cluster's square in screen pixels, so a cluster covers about 200 by 200
	 * pixels at the scale at which it was built.
	 */
	private static final int GRID_SIZE = 100;

	// Groups markers whose positions fall within a square of gridSize pixels around the shown user
	protected static class MarkerCluster {

		/**
		 * The item whose position and avatar stand for the cluster; it is also the first entry of
		 * includeUsers.
		 */
		public Markerable showUser;
		public Marker marker;
		public View view;
		public ArrayList<Markerable> includeUsers = new ArrayList<Markerable>();
		public LatLngBounds bounds;

		public MarkerCluster(Markerable user, Projection projection,
				int gridSize) {
			showUser = user;
			// Screen y grows downward, so the south-west corner lies left of and below the point.
			// For a point at (300, 500) with gridSize 100, the corners are (200, 600) and (400,
			// 400), converted back to coordinates with the projection current at that moment.
			Point point = projection.toScreenLocation(new LatLng(user
					.getPosLat(), user.getPosLng()));
			Point southwestPoint = new Point(point.x - gridSize,
					point.y + gridSize);
			Point northeastPoint = new Point(point.x + gridSize, point.y
					- gridSize);
			bounds = new LatLngBounds(
					projection.fromScreenLocation(southwestPoint),
					projection.fromScreenLocation(northeastPoint));
			includeUsers.add(user);
		}

		public void addGroundUser(Markerable u) {
			includeUsers.add(u);
		}

		public LatLngBounds getBounds() {
			return bounds;
		}

	}

	/**
	 * Map scale per pixel recorded for the current gesture; it stays 0 until the first move while
	 * a map is present.
	 */
	protected float mLastScale;
	
	/**
	 * Clusters waiting for their avatar download, keyed by picture URL; a later cluster with the
	 * same URL replaces the earlier entry.
	 */
	protected HashMap<String, MarkerCluster> mMapUrlToUser = new HashMap<String, MarkerCluster>();
	/**
	 * Every item added so far, keyed by id; the first item with a given id is kept and later ones
	 * are ignored.
	 */
	protected HashMap<String, Markerable> mMapUserIds = new HashMap<String, Markerable>();
	protected List<MarkerCluster> mMarkerClusters = new ArrayList<MarkerCluster>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapUrlToUser.clear();
	}

	/**
	 * Pending entries in mMapUrlToUser stay in place; their downloads later find the cluster
	 * missing from mMarkerClusters and draw nothing.
	 */
	protected void clearMarker(){
		mMap.clear();
		mMarkerClusters.clear();
		mMapUserIds.clear();
	}

	// Re-clusters the markers when a pinch gesture changed the map scale
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (mMap != null) {
				float scale = mMap.getScalePerPixel();
				// Only the first move with a map sets the baseline; later baselines come from the
				// pointer-up branch below.
				if (mLastScale == 0) {
					mLastScale = scale;
				}
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			if (mMap != null) {
				float scale = mMap.getScalePerPixel();
				if (scale != mLastScale) {
					updateAllMarkerUI();
					mLastScale = scale;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * All markers are rebuilt even when every id in the list was already known.
	 */
	protected void addMarkers(List<Markerable> users) {
		for (Markerable user : users) {
			if (!mMapUserIds.containsKey(user.getId())) {
				mMapUserIds.put(user.getId(), user);
			}
		}
		updateAllMarkerUI();
	}

	protected void updateAllMarkerUI() {
		// Clusters are rebuilt with the current projection because bounds computed at an older
		// scale no longer match the pixel grid.
		mMap.clear();
		mMarkerClusters.clear();
		// Clusters are seeded in HashMap iteration order, so that order decides which item becomes
		// a cluster's showUser.
		for (Markerable user : mMapUserIds.values()) {
			addMarker(user);
		}
		for (MarkerCluster c : mMarkerClusters) {
			// A null bitmap means the avatar is not cached yet; this activity is passed as the
			// download callback, and the cluster is drawn later in onBitmapDownloadSuccess.
			Bitmap bmp = XApplication.loadBitmap(c.showUser.getPic(), this);
			if (bmp == null) {
				mMapUrlToUser.put(c.showUser.getPic(), c);
				continue;
			}
			updateMarkerUI(c);
		}
	}

	protected void addMarker(Markerable user) {
		try {
			boolean bAdd = false;
			LatLng ll = new LatLng(user.getPosLat(), user.getPosLng());
			// Every cluster whose bounds contain the position receives the item, since the loop
			// does not stop at the first match; only an item outside all clusters starts a new
			// one.
			for (MarkerCluster c : mMarkerClusters) {
				if (c.getBounds().contains(ll)) {
					c.addGroundUser(user);
					bAdd = true;
				}
			}
			if (!bAdd) {
				MarkerCluster c = new MarkerCluster(user, mMap.getProjection(),
						GRID_SIZE);
				mMarkerClusters.add(c);
			}
		} catch (Exception e) {
			// A failure, for example from the projection, skips this one item while the rest of
			// the rebuild goes on.
			e.printStackTrace();
		}
	}

	protected void updateMarkerUI(MarkerCluster c) {
		LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
		// Clusters outside the visible region get no marker, and their marker and view stay null.
		if (bounds.intersects(c.bounds)) {
			Markerable user = c.showUser;
			View v = LayoutInflater.from(this).inflate(
					R.layout.marker_avatar, null);
			ImageView iv = (ImageView) v.findViewById(R.id.ivAvatar);
			iv.setImageBitmap(XApplication.loadBitmap(user.getPic(), null));
			c.view = v;

			ImageView viewBg = (ImageView) v.findViewById(R.id.viewBg);
			TextView tv = (TextView) c.view.findViewById(R.id.tvNumber);
			if (c.includeUsers.size() > 1) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.valueOf(c.includeUsers.size()));
				viewBg.setImageResource(R.drawable.map_avatar_more);
			} else {
				tv.setVisibility(View.GONE);
				tv.setText(null);
				viewBg.setImageResource(R.drawable.map_avatar);
			}
			try {
				// The inflated layout is rendered through getViewBitmap into the marker's icon.
				Marker m = mMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(user.getPosLat(), user.getPosLng()))
						.icon(BitmapDescriptorFactory
								.fromBitmap(getViewBitmap(v))));
				// The cluster is attached to the marker so that onMarkerClick can get it back.
				m.setObject(c);
				c.marker = m;
			} catch (OutOfMemoryError e) {
				// Running out of memory while building the icon leaves this cluster without a
				// marker instead of ending the rebuild.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs once, from the first onResume; the listeners are set only after super has obtained the
	 * map.
	 */
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnCameraChangeListener(this);
	}

	public void onCameraChange(CameraPosition pos) {

	}

	public void onCameraChangeFinish(CameraPosition pos) {
		requestGetUser();
	}

	/**
	 * The visible corners go to the overridable requestGetUser(southwest, northeast), which does
	 * nothing here.
	 */
	protected void requestGetUser() {
		VisibleRegion region = mMap.getProjection().getVisibleRegion();
		LatLngBounds bounds = region.latLngBounds;
		requestGetUser(bounds.southwest, bounds.northeast);
	}
	
	
	protected void requestGetUser(LatLng southwest,LatLng northeast){
		
	}
	
	
	public boolean onMarkerClick(Marker marker) {
		Object obj = marker.getObject();
		MarkerCluster c = (MarkerCluster) obj;
		if (c != null) {
			onMarkerClusterClicked(c);
		}
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	protected void onMarkerClusterClicked(MarkerCluster m) {
		
	}
	
	@Override
	public void onBitmapDownloadSuccess(String url) {
		MarkerCluster c = mMapUrlToUser.remove(url);
		// The contains check skips clusters thrown away by a later rebuild or by clearMarker,
		// because the list then holds new instances.
		if (c != null && mMarkerClusters.contains(c)) {
			updateMarkerUI(c);
		}
	}
}
