// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt; its engine is Android native code):
// a support-library Fragment whose view is the map's plain view (see AMap).
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private AMap mMap;

	public AMap getMap() {
		if (mMap == null) {
			mMap = new AMap(getActivity());
		}
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getMap().mView;
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}
}
