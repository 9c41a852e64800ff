/*
 * Lets the user pick the nearby filter: one sex option out of male, female or no limit, and one of
 * five time options, each shown as a row of toggle buttons where the chosen one gets the blue
 * background and white text. onCreate loads the stored choices from the "gfp_sex" and "gfp_time"
 * preferences before building the screen, then highlights the matching buttons. Each selection,
 * including the ones made while restoring, is written back to those preferences at once. The list
 * screens that reread the preferences therefore see the change, even though the result intent
 * carries no data.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;

//这是附近那块的筛选页面
public class Around_FilterActivity extends XHBaseActivity {
	private LinearLayout manLayout;
	private TextView manTextView;
	private LinearLayout womanLayout;
	private TextView womanTextView;
	/**
	 * The no-limit option is itself a TextView, so its own text colour changes, while the male and
	 * female options are layouts whose inner text views are recoloured.
	 */
	private TextView nolimitLayout;
	
	private TextView time0;//一直显示
	private TextView time1;//30分钟
	private TextView time2;//一天
	private TextView time3;//三天
	private TextView time4;//全部
	
	/**
	 * Null means no sex limit, which is stored as 0.
	 */
	private Sex sex;
	/**
	 * Time window code in minutes: -1 keeps showing, 30, 1440 (one day), 4320 (three days), or 0
	 * for all, as set by onTimeLimitSelected.
	 */
	private int time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		
		// A stored 1 maps to male and 2 to female; any other value leaves sex null, which later
		// selects the no-limit button.
		int sexvalue = XHSharedPreferenceDefine.getIntValue(this, "gfp_sex");
	    if(sexvalue==1){//男 
	    	sex = Sex.MALE;
	    }else if(sexvalue==2){//女
	    	sex = Sex.FEMALE;
	    }
	    time = XHSharedPreferenceDefine.getIntValue(this, "gfp_time");

		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.enter);
		initControl();
		
		if(sex!=null){
			if(sex.getIntValue()==1){
				onSexLimitSelected(manLayout);
			}else if(sex.getIntValue()==2){
				onSexLimitSelected(womanLayout);
			}
		}else{
			onSexLimitSelected(nolimitLayout);
		}
		
		// A stored time that matches none of the five codes highlights no time button and leaves
		// the preference as it was.
		if(time==-1){
			onTimeLimitSelected(time0);
		}else if(time==30){
			onTimeLimitSelected(time1);
		}else if(time==1440){
			onTimeLimitSelected(time2);
		}else if(time==4320){
			onTimeLimitSelected(time3);
		}else if(time == 0){
			onTimeLimitSelected(time4);
		}

	}
	/**
	 * Looks up the views, routes all eight buttons to onClick, and highlights the sex button for
	 * the already loaded sex, so sex must be read from the preferences before this runs.
	 */
	private void initControl(){//初始化控件
		//性别
		manLayout = (LinearLayout)findViewById(R.id.man);
		manTextView = (TextView)findViewById(R.id.man_text);
		womanLayout = (LinearLayout)findViewById(R.id.woman);
		womanTextView = (TextView)findViewById(R.id.woman_text);
		nolimitLayout = (TextView)findViewById(R.id.nolimit);
		//时间
		time0 = (TextView)findViewById(R.id.limit_time0);
		time1 = (TextView)findViewById(R.id.limit_time1);
		time2 = (TextView)findViewById(R.id.limit_time2);
		time3 = (TextView)findViewById(R.id.limit_time3);
		time4 = (TextView)findViewById(R.id.limit_time4);
		
		manLayout.setOnClickListener(this);
		womanLayout.setOnClickListener(this);
		nolimitLayout.setOnClickListener(this);
		time0.setOnClickListener(this);
		time1.setOnClickListener(this);
		time2.setOnClickListener(this);
		time3.setOnClickListener(this);
		time4.setOnClickListener(this);
		
		
		if(sex == null){
			onSexLimitSelected(nolimitLayout);
		}else if(sex.getIntValue() == Sex.MALE.getIntValue()){
			onSexLimitSelected(manLayout);
		}else if(sex.getIntValue() == Sex.FEMALE.getIntValue()){
			onSexLimitSelected(womanLayout);
		}
		
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		//点击了确定按钮，返回结果并关闭页面
		Intent i = new Intent();
	
		// No extras are put in the result because the choices already sit in the preferences.
		setXResult(RESULT_OK, i);
		finish();
		
	}
	
	/**
	 * Resets all three sex buttons to white with gray text, then highlights the clicked one and
	 * sets sex from it. A view that is none of the three leaves sex unchanged but still rewrites
	 * the preference, with null saved as 0.
	 */
	private void onSexLimitSelected(View view){
		nolimitLayout.setBackgroundResource(R.drawable.btn_nearby_white);
		womanLayout.setBackgroundResource(R.drawable.btn_nearby_white);
		manLayout.setBackgroundResource(R.drawable.btn_nearby_white);
		
		nolimitLayout.setTextColor(getResources().getColor(R.color.gray));
		womanTextView.setTextColor(getResources().getColor(R.color.gray));
		manTextView.setTextColor(getResources().getColor(R.color.gray));
		
		if(view == nolimitLayout){
			nolimitLayout.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			nolimitLayout.setTextColor(getResources().getColor(R.color.white));
			sex = null;
		}else if(view == womanLayout){
			womanLayout.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			womanTextView.setTextColor(getResources().getColor(R.color.white));
			sex = Sex.FEMALE;
		}else if(view == manLayout){
			manLayout.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			manTextView.setTextColor(getResources().getColor(R.color.white));
			sex = Sex.MALE;
		}
		
		XHSharedPreferenceDefine.setIntValue(this, "gfp_sex", sex!=null?sex.getIntValue():0);
	}
	
	private void onTimeLimitSelected(View view){
		time0.setTextColor(getResources().getColor(R.color.gray));
		time1.setTextColor(getResources().getColor(R.color.gray));
		time2.setTextColor(getResources().getColor(R.color.gray));
		time3.setTextColor(getResources().getColor(R.color.gray));
		time4.setTextColor(getResources().getColor(R.color.gray));
		time0.setBackgroundResource(R.drawable.btn_nearby_white);
		time1.setBackgroundResource(R.drawable.btn_nearby_white);
		time2.setBackgroundResource(R.drawable.btn_nearby_white);
		time3.setBackgroundResource(R.drawable.btn_nearby_white);
		time4.setBackgroundResource(R.drawable.btn_nearby_white);
		
		// Each branch sets the minutes code, e.g. the one-day button gives 24*60 = 1440, the value
		// onCreate checks to restore it.
		if(view == time0){
			time = -1;
			time0.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			time0.setTextColor(getResources().getColor(R.color.white));
			
		}else if(view == time1){
			time = 30;
			time1.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			time1.setTextColor(getResources().getColor(R.color.white));
			
			
		}else if(view == time2){
			time = 24*60;
			time2.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			time2.setTextColor(getResources().getColor(R.color.white));
			
		}else if(view == time3){
			time = 3*24*60;
			time3.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			time3.setTextColor(getResources().getColor(R.color.white));
		}else if(view == time4){
			time = 0;
			time4.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			time4.setTextColor(getResources().getColor(R.color.white));
		}

		// Saved even when the view matched no button, in which case the previous time is written
		// again.
		XHSharedPreferenceDefine.setIntValue(this, "gfp_time", time);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.filter;
	}
	@Override
	public void onClick(View v) {
		// Dispatches the eight filter buttons to the sex or time handler; other views are ignored.
		if(v==manLayout||v==womanLayout||v==nolimitLayout){
			onSexLimitSelected(v);
		}else if( v==time0|| v==time1|| v==time2|| v==time3|| v==time4){
			onTimeLimitSelected(v);
		}
	}
}
