/*
 * Shows one block of server text: level info when the boolean extra "level" is true, otherwise the
 * merchant score rule. onCreate registers a GetRunner for the chosen code and then pushes that
 * code. The runner returns the response's "info" string, and onEventRunEnd writes it into tv.
 * onInitAttribute reads the same extra to pick the title.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;

public class ScoreRuleActivity extends XHBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean bLevel = getIntent().getBooleanExtra("level", false);
		if(bLevel){
			// Registered before the push, so the event already has a runner when it is dispatched.
			mEventManager.registerEventRunner(XHEventCode.HTTP_GetLevelInfo, new GetRunner());
			pushEvent(XHEventCode.HTTP_GetLevelInfo);
		}else{
			mEventManager.registerEventRunner(XHEventCode.HTTP_GetScoreRule, new GetRunner());
			pushEvent(XHEventCode.HTTP_GetScoreRule);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Uses the same extra and the same default false as onCreate, so the title matches the
		// content.
		if(getIntent().getBooleanExtra("level", false)){
			ba.mTitleTextStringId = R.string.level_info;
		}else{
			ba.mTitleTextStringId = R.string.merchant_score_rule;
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if(event.getEventCode() == XHEventCode.HTTP_GetScoreRule
			||
			event.getEventCode() == XHEventCode.HTTP_GetLevelInfo){
			if(event.isSuccess()){
				// Param 0 is the "info" string that GetRunner added.
				String info = (String) event.getReturnParamAtIndex(0);
				TextView tv = (TextView) findViewById(R.id.tv);
				tv.setText(info);
			}
		}
	}
	
	/**
	 * Static nested runner, so it holds no reference to the activity. HTTP_GetScoreRule selects
	 * the first request and any other code selects the second; onCreate registers it only for the
	 * two info codes.
	 */
	private static class GetRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			if(event.getEventCode() == XHEventCode.HTTP_GetScoreRule){
				// Posts with null parameters and adds the response's "info" string as return param
				// 0. Exceptions propagate through onEventRun's throws clause.
				event.addReturnParam(doPost("http://api-host.example/api/api.php?m=Store&a=info",
						null).
						getString("info"));
				event.setSuccess(true);
			}else{
				event.addReturnParam(doPost("http://api-host.example/api/api.php?m=User&a=readme", 
						null).
						getString("info"));
				event.setSuccess(true);
			}
		}
	}
}
