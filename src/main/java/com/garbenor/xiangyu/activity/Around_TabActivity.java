/*
 * Hosts the nearby list, map and grid views as three tabs, each running its own activity launched
 * with a copy of this activity's intent extras. Every tab switch runs EVENT_AroundTabChanged with
 * the tab id, which is the hosted class name. The tab strip view and the visible flag are static,
 * so other code can show or hide the strip through setTabVisible. The strip belongs to the most
 * recently created instance, and it is null until onCreate has run.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class Around_TabActivity extends BaseTabActivity implements TabHost.OnTabChangeListener{
	
	private static View tab;
	
	/**
	 * Starts false, so after onCreate the strip is INVISIBLE; it keeps its space in the layout
	 * rather than collapsing.
	 */
	public static Boolean visible=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hottab);
		
		addTab(Around_ListModeActivity.class,R.string.around_listmode,R.drawable.list_two_tap_icon_list);
		addTab(Around_MapModeActivity.class,R.string.around_mapmode,R.drawable.list_two_tap_icon_map);
		addTab(Around_GridModeActivity.class,R.string.around_gridmode,R.drawable.list_two_tap_icon_grids);
		
		tab=this.findViewById(android.R.id.tabs);
		setTabVisible();
		
		this.getTabHost().setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		// runEvent is used rather than a delayed push; tabId is the full class name given to
		// newTabSpec, e.g. that of Around_MapModeActivity.
		AndroidEventManager.getInstance().runEvent(XHEventCode.EVENT_AroundTabChanged,tabId);
	}
	
	public static void setTabVisible(){
		// Throws if called before any Around_TabActivity has run onCreate, because tab is still
		// null.
		tab.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    protected void addTab(Class<?> cls,int nTitleStringId,int nImageID){
        final TabHost tabHost = getTabHost();

        TabHost.TabSpec tabspec = tabHost.newTabSpec(cls.getName());
        
				
		// The indicator is a single TextView with the icon drawn above the title.
		TextView v = (TextView)LayoutInflater.from(this).inflate(R.layout.around_textviewtab, null);;
		
		v.setText(nTitleStringId);
		
		v.setCompoundDrawablesWithIntrinsicBounds(0, nImageID, 0, 0);
        
        // The parent's extras are copied so every hosted activity receives the same arguments this
        // tab activity was started with.
        Intent intent = new Intent(this, cls);
        Bundle extras=null;
		Intent intentFormParent=getIntent();
		if(intentFormParent!=null){
			extras = intentFormParent.getExtras();
		}
		if(extras!=null){
			intent.putExtras(extras);
		}

        tabspec.setIndicator(v).setContent(intent);

        tabHost.addTab(tabspec);
    }
}
