/*
 * Hosts three tabbed record pages (reservations, preferential records, hobbies) in a view pager
 * with a common title. onCreate runs fixed steps: set the layout and title, add the tabs, build
 * the pager, then set the title text.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.xiangyu.R;

public class HistoricalRecordsTabActivity extends XYViewPagerActivityGroup {

    protected TextView mTextViewPhysical;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each step is a protected hook, so a subclass can change the layout, tabs or title while
        // keeping this order.
        onSetContentView();
        onAddTab();
        initViewPager();
        
        onInitViewPagerFinish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    protected void onSetContentView(){
        setContentView(R.layout.activity_historicalrecordstab);
        initTitle();
    }
    
    protected void onAddTab(){
        addTab(R.string.reserve_records, new Intent(this, HRReserveRecordsActivity.class));
        addTab(R.string.preferential_records, new Intent(this, HRPreferentialRecordsActivity.class));
        addTab(R.string.my_hobby, new Intent(this, HRMyHobbyActivity.class));
    }
    
    protected void onInitViewPagerFinish() {
    	mTextViewTitle.setText(R.string.historical_records);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
