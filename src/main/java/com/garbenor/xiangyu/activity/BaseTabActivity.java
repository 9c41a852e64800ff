/*
 * Base for tab screens: addTab creates a tab named after the activity class, with a text indicator
 * that shows an icon above its label.
 */
package com.garbenor.xiangyu.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbenor.xiangyu.R;

public class BaseTabActivity extends TabActivity {

	protected void addTab(Class<?> cls,int textId,int iconId){
		TabHost th = getTabHost();
		TabHost.TabSpec ts = th.newTabSpec(cls.getName());
		TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_tab, null);
		tv.setText(textId);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
		// The host's intent extras are copied into each tab's intent, so every tab added here sees
		// the same launch data.
		Intent i = new Intent(this, cls);
		Intent i2 = getIntent();
		Bundle b = null;
		if(i2 != null){
			b = i2.getExtras();
		}
		if(b != null){
			i.putExtras(b);
		}
		ts.setIndicator(tv).setContent(i);
		th.addTab(ts);
	}
}
