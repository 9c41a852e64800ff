/*
 * Specialises the clustered map for GroundUser items. Tapping a single-user marker opens
 * OtherHomePageActivity with that user's id. Tapping a larger cluster opens a dialog that lists
 * its users nearest first and shows the address of the shown user's position. The dialog is kept
 * through setTag, so the close button or picking a user, which also opens that user's page, can
 * cancel it via closeDialog.
 */
package com.garbenor.xiangyu.activity;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.model.GroundUser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseMapUserActivity extends BaseMapMarkerActivity implements AdapterView.OnItemClickListener {

	private static class GroundUserAdapter extends SetBaseAdapter<GroundUser>{

		/**
		 * Appends straight to the backing list; the dialog adds and sorts every item before
		 * setAdapter is called.
		 */
		@Override
		public void addItem(GroundUser user) {
			mListObject.add(user);
		}
		
		public void sort(){
			
			Collections.sort(mListObject, new Comparator<GroundUser>() {

				@Override
				public int compare(GroundUser lhs, GroundUser rhs) {
					// Orders by ascending distance, nearest first.
					return lhs.getDistance() < rhs.getDistance()?-1:1;
				}
				
			});
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, so only the avatar and the distance are
			// rebound.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mapcluster, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.ivAvatar);
			TextView tv = (TextView) convertView.findViewById(R.id.tvDistance);
			GroundUser u = (GroundUser) getItem(position);
			XApplication.setBitmapEx(iv, u.getPic(), R.drawable.avatar_user);
			tv.setText(XHUtils.getDistanceShow(u.getDistance()));
			return convertView;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Same merge by id as addMarkers, but typed for GroundUser lists.
	 */
	protected void addUserMarkers(List<GroundUser> users) {
		for (Markerable user : users) {
			if (!mMapUserIds.containsKey(user.getId())) {
				mMapUserIds.put(user.getId(), user);
			}
		}

		updateAllMarkerUI();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		Object obj = marker.getObject();
		MarkerCluster c = (MarkerCluster) obj;
		if (c != null) {
			if (c.includeUsers.size() > 1) {
				// The dialog is built on the parent activity, so this screen must run embedded in
				// another activity; getParent is null otherwise.
				Context context = getParent();
				Dialog d = new Dialog(context,
						R.style.dialog);
				View v = LayoutInflater.from(context).inflate(
						R.layout.dialog_mapcluster, null);
				v.findViewById(R.id.ivClose).setOnClickListener(this);
				GridView gv = (GridView) v.findViewById(R.id.gv);
				GroundUserAdapter adapter = new GroundUserAdapter();
				for(Markerable m : c.includeUsers){
					// Every item in a cluster must be a GroundUser, or this cast fails.
					adapter.addItem((GroundUser)m);
				}
				adapter.sort();
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(this);
				final TextView tv = (TextView) v.findViewById(R.id.tvLocation);
				// The address arrives asynchronously; if the lookup fails, the location text keeps
				// its layout default.
				XLocationManager.requestGetAddress(c.showUser.getPosLat(), c.showUser.getPosLng(), new XLocationManager.OnGetAddressListener() {
					
					@Override
					public void onGetAddressFinished(Address address, boolean bSuccess) {
						if(bSuccess){
							tv.setText(XHUtils.getAddressDesc(address));
						}
					}
				});
				d.setContentView(v);
				d.show();
				// Stored so closeDialog can find it; a newer dialog replaces the tag of an earlier
				// one.
				setTag(d);
			} else {
				// A single-user cluster skips the dialog and opens that user's page directly.
				Bundle b = new Bundle();
				b.putString("id", c.showUser.getId());
				launchActivity(OtherHomePageActivity.class, b);
			}
		}

		return false;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.ivClose:
			closeDialog();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Closed before launching so the dialog is not left open over the user's page.
		closeDialog();
		Object item = parent.getItemAtPosition(position);
		if(item != null && item instanceof GroundUser){
			GroundUser u = (GroundUser) item;
			Bundle b = new Bundle();
			b.putString("id", u.getId());
			launchActivity(OtherHomePageActivity.class, b);
		}
	}
	
	protected void closeDialog(){
		// Does nothing when no dialog has been stored.
		Object t = getTag();
		if(t != null && t instanceof Dialog){
			((Dialog)t).cancel();
		}
	}
}
