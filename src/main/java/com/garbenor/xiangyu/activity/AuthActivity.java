/*
 * Shows which phone number, email, Sina Weibo and QQ accounts the user has bound. The activity
 * registers its own runner for HTTP_GetAuth, which posts to the server's binding query and returns
 * the JSON wrapped in Auth. For each bound entry the result handler shows the value and removes
 * the row's icon. An unbound row instead gets a click listener that opens the phone or email
 * binding screen or starts third-party authorization. A successful HTTP_BindPhone, HTTP_BindEmail
 * or HTTP_BindThird event queues HTTP_GetAuth again, so the rows refresh.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.ShareUtils;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**认证*/
public class AuthActivity extends XHBaseActivity {

	@ViewInject(id=R.id.tvPhone)
	TextView mTextViewPhone;
	@ViewInject(id=R.id.tvEmail)
	TextView mTextViewEmail;
	@ViewInject(id=R.id.tvSinaName)
	TextView mTextViewSinaName;
	@ViewInject(id=R.id.tvQZoneName)
	TextView mTextViewQZoneName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The annotated TextViews are null until this injection runs, so it must come before any
		// event result touches them.
		FinalActivity.initInjectedView(this);
		
		// The runner is registered before the event is pushed so that HTTP_GetAuth has a handler
		// when it runs.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetAuth, new GetRunner());
		pushEvent(XHEventCode.HTTP_GetAuth);
		
		addAndManageEventListener(XHEventCode.HTTP_BindThird);
		addAndManageEventListener(XHEventCode.HTTP_BindPhone);
		addAndManageEventListener(XHEventCode.HTTP_BindEmail);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.set_auth;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.viewPhone){
			launchActivity(BindPhoneActivity.class,null);
		}else if(id == R.id.viewEmail){
			launchActivity(BindEmailActivity.class,null);
		}else if(id == R.id.viewSina){
			ShareUtils.Sina.authorize();
		}else if(id == R.id.viewQZone){
			ShareUtils.Qzone.authorize();
		}
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		
		int code = evt.getEventCode();
		if(code == XHEventCode.HTTP_GetAuth){
			if(evt.isSuccess()){
				Auth a = (Auth) evt.getReturnParamAtIndex(0);
				
				// A click listener is attached only to rows whose value is empty, so bound rows do
				// not respond to taps.
				if(!TextUtils.isEmpty(a.phone)){
					mTextViewPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					mTextViewPhone.setText(a.phone);
				}else{
					findViewById(R.id.viewPhone).setOnClickListener(this);
				}
				
				if(!TextUtils.isEmpty(a.email)){
					mTextViewEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					mTextViewEmail.setText(a.email);
				}else{
					findViewById(R.id.viewEmail).setOnClickListener(this);
				}
				
				if(!TextUtils.isEmpty(a.weibo)){
					mTextViewSinaName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					mTextViewSinaName.setText(a.weibo);
				}else{
					findViewById(R.id.viewSina).setOnClickListener(this);
				}
				
				if(!TextUtils.isEmpty(a.qq)){
					mTextViewQZoneName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					mTextViewQZoneName.setText(a.qq);
				}else{
					findViewById(R.id.viewQZone).setOnClickListener(this);
				}
				
			}
		}else if(code == XHEventCode.HTTP_BindEmail 
				|| code == XHEventCode.HTTP_BindPhone
				|| code == XHEventCode.HTTP_BindThird){
			if(evt.isSuccess()){
				pushEvent(XHEventCode.HTTP_GetAuth);
			}
		}
	}

	/**
	 * Posts with no parameters and passes the response to Auth. If doPost throws, the exception
	 * leaves onEventRun before setSuccess(true), so the handler skips the result.
	 */
	private static class GetRunner extends HttpRunner{

		@Override
		public void onEventRun(Event evt) throws Exception {
			JSONObject jo = doPost("http://admin.api.example/api/api.php?m=Set&a=getbind",null);
			evt.addReturnParam(new Auth(jo));
			evt.setSuccess(true);
		}
	}

	/**
	 * Fields are filled from the JSON by JsonParseUtils; a field left null or empty counts as
	 * unbound in onEventRunEnd.
	 */
	private static class Auth{
		String phone;
		String weibo;
		String email;
		String qq;

		public Auth(JSONObject jo){
			JsonParseUtils.parse(jo, this);
		}
	}
}
