/*
 * Hosts the list, map and grid merchant views as three tabs, each launched with the extras of the
 * intent that opened this screen. The tab strip's visibility is kept in static fields, so
 * setTabVisible can be called from elsewhere once onCreate has assigned tab.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbenor.xiangyu.R;

public class FMTabActivity extends BaseTabActivity{
	
	public static Boolean visible=false;
	public static View tab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fmtab);

		addTab(FMListModeActivity.class, R.string.listmode,
				R.drawable.list_two_tap_icon_list);
		addTab(FMMapModeActivity.class, R.string.mapmode,
				R.drawable.list_two_tap_icon_map);
		addTab(FMGridModeActivity.class, R.string.gridmode,
				R.drawable.list_two_tap_icon_grids);

		tab = findViewById(android.R.id.tabs);
		setTabVisible();
	}
	
	/**
	 * Reads the static visible flag; tab must already be set by onCreate. INVISIBLE keeps the
	 * strip's space in the layout.
	 */
	public static void setTabVisible() {
		if (visible) {
			tab.setVisibility(View.VISIBLE);
		} else {
			tab.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	protected void addTab(Class<?> cls, int textId, int iconId) {
		TabHost tabHost = getTabHost();
		// The tab's tag is the activity class name, so each class can be added only once.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(cls.getName());

		TextView tv = (TextView) LayoutInflater.from(this).inflate(
				R.layout.fm_textviewtab, null);
		tv.setText(textId);

		tv.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);

		Intent fmTabIntent = new Intent(this, cls);
		// Copies the launching intent's extras, when there are any, so that every tab activity
		// gets the same search parameters.
		Intent intent2 = getIntent();
		Bundle b = null;
		if (intent2 != null) {
			b = intent2.getExtras();
		}
		if (b != null) {
			fmTabIntent.putExtras(b);
		}

		tabSpec.setIndicator(tv).setContent(fmTabIntent);
		tabHost.addTab(tabSpec);
	}
}
