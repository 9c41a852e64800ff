/*
 * Shows nearby users as markers on a map. BaseMapUserActivity calls requestGetUser with the
 * visible bounding corners, and results arrive as HTTP_GetNearbyUserList events. The sex and time
 * filters are read from the "gfp_sex" and "gfp_time" preferences in onCreate. onResume re-reads
 * them and, when either has changed, clears all markers and requests users again. The title
 * toggles the tab bar shared with Around_TabActivity, and the enter button opens the accost helper
 * screen.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.model.GroundUser;

import java.util.List;

public class Around_MapModeActivity extends BaseMapUserActivity {

	/**
	 * Request code passed when launching the filter screen.
	 */
	private static final int REQUESTCODE_FILTER = 100;
	private Sex sex;
	private int time;

	private Button enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.filter);
		mTextViewTitle.setOnClickListener(this);
		mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.list_nav_arrow, 0);

		// 初始化界面
		enter = (Button) findViewById(R.id.enter);
		enter.setOnClickListener(this);

		addAndManageEventListener(XHEventCode.EVENT_AroundTabChanged);

		int sexInt = XHSharedPreferenceDefine.getIntValue(this,
				"gfp_sex");
		// Stored 1 maps to MALE, 2 to FEMALE and any other value to no sex filter.
		if (sexInt == 1) {
			sex = Sex.MALE;
		} else if (sexInt == 2) {
			sex = Sex.FEMALE;
		} else {
			sex = null;
		}
		time = XHSharedPreferenceDefine.getIntValue(this, "gfp_time");
	}

	@Override
	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
		RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		return rlLayout;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Sex newSex = null;
		int sexInt = XHSharedPreferenceDefine.getIntValue(this,
				"gfp_sex");
		if (sexInt == 1) {
			newSex = Sex.MALE;
		} else if (sexInt == 2) {
			newSex = Sex.FEMALE;
		} else {
			newSex = null;
		}

		int newTime = XHSharedPreferenceDefine.getIntValue(this,
				"gfp_time");
		boolean bChanged = false;
		// A change is detected if time differs, if sex goes from none to set, or if a set sex
		// differs from the new value; for example, MALE to none counts, because equals(null) is
		// false.
		if (newTime != time) {
			bChanged = true;
		} else if (sex == null && newSex != null) {
			bChanged = true;
		} else if (sex != null && !sex.equals(newSex)) {
			bChanged = true;
		}
		// The new filters are stored first and markers for the old filter are cleared, so only
		// results for the new filter appear on the map.
		if (bChanged) {
			sex = newSex;
			time = newTime;
			clearMarker();
			requestGetUser();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mTextViewTitle) {
			Around_TabActivity.visible = !Around_TabActivity.visible;
			Around_TabActivity.setTabVisible();
			if (Around_TabActivity.visible) {
				mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.list_nav_arrow_up, 0);
			} else {
				mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.list_nav_arrow, 0);
			}
		} else if (v == enter) {
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
					Around_AccostHelperActivity.class, new Bundle(), 0,false);
		} else {
			// Clicks on other views are handled by the base map activity.
			super.onClick(v);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.around_usermap;
		ba.mTitleTextLayoutId = R.layout.textview_title;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == XHEventCode.HTTP_GetNearbyUserList) {
			if (event.isSuccess()) {
				// The user list is found among the return params by its type rather than by index,
				// and each user is added as a marker.
				List<GroundUser> useres = event.findReturnParam(List.class);
				addUserMarkers(useres);
			}
		} else if (event.getEventCode() == XHEventCode.EVENT_AroundTabChanged) {
			String tabnameString = (String) event.getParamAtIndex(0);
			if (tabnameString.equals(Around_MapModeActivity.class.getName())) {
				onTitleClick();
			}
		}
	}

	/**
	 * Same toggle as a title click, run when the tab change event names this class.
	 */
	protected void onTitleClick() {
		Around_TabActivity.visible = !Around_TabActivity.visible;
		Around_TabActivity.setTabVisible();
		if (Around_TabActivity.visible) {
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.list_nav_arrow_up, 0);
		} else {
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.list_nav_arrow, 0);
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				Around_FilterActivity.class, new Bundle(), REQUESTCODE_FILTER);
	}

	@Override
	protected void requestGetUser(LatLng southwest, LatLng northeast) {
		AMapLocation l = XLocationManager.getLastKnownLocation();
		mEventManager.pushEventEx(
				XHEventCode.HTTP_GetNearbyUserList,
				this,
				"0",
				new StringBuilder().append(l.getLatitude()).append(",")
						.append(l.getLongitude()).toString(),
				1, // 1为地图模式 0为列表模式
				new StringBuilder().append(southwest.latitude).append(",")
						.append(southwest.longitude).toString(),
				new StringBuilder().append(northeast.latitude).append(",")
						.append(northeast.longitude).toString(), sex != null ? sex
						.getIntValue() : null, time);
	}
}
