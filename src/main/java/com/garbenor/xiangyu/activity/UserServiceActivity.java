/*
 * Menu screen whose entries open recommendation, question, FAQ and about pages through
 * Launch_Activity_IN_GROUP, or start an update check. The HTTP_CheckUpdate listener is registered
 * in onCreate, so the result reaches onEventRunEnd. That method shows a toast or hands off to the
 * static ShowUpdateInfo, which other screens can call with their own UpdateInfo.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.UpdateInfo;
import com.garbenor.xiangyu.XHEventCode;

public class UserServiceActivity extends XHBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.app_recommend).setOnClickListener(this);
		findViewById(R.id.submit_question).setOnClickListener(this);
		findViewById(R.id.check_update).setOnClickListener(this);
		findViewById(R.id.common_question).setOnClickListener(this);
		findViewById(R.id.about_me).setOnClickListener(this);
		
		// Without this registration the result of the update check would not come back to
		// onEventRunEnd.
		addAndManageEventListener(XHEventCode.HTTP_CheckUpdate);
	}
	
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_CheckUpdate){
			if(event.isSuccess()){
				UpdateInfo info = (UpdateInfo)event.getReturnParamAtIndex(0);
				// No update available means a toast only, with no dialog.
				if(!info.bUpdate){
					mToastManager.show(R.string.noneed_update);
					return;
				}
				ShowUpdateInfo(this, info);
			}
		}
	}

	/**
	 * Returns without a dialog when bUpdate is false, so callers need not check it first.
	 */
	public static void ShowUpdateInfo(final Activity activity,final UpdateInfo info){
		if(!info.bUpdate){
			return ;
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener; only the positive one acts, by opening
				// info.url in a viewer.
				if( which == DialogInterface.BUTTON_POSITIVE){
					try{
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
		        		activity.startActivity(i);  
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(info.title);
		
		String time = info.getTimeString();
		// The format string takes three arguments in order: version, formatted time and change
		// text.
		builder.setMessage(activity.getResources().getString(R.string.new_version_info, 
				info.new_version,
				time,
				info.content))
		.setPositiveButton(R.string.ok, listener)
		.setNegativeButton(R.string.cancel, listener);
		builder.create();
		builder.show();
	}	

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.user_service;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.app_recommend){
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, AppRecommendActivity.class);
		}else if(id == R.id.submit_question){
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, CommitQuestionActivity.class);
		}else if(id == R.id.check_update){
			pushEvent(XHEventCode.HTTP_CheckUpdate);
		}else if(id == R.id.common_question){
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, CommonQuestionActivity.class);
		}else if(id == R.id.about_me){
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, AboutActivity.class);
		}
	}
	
}
