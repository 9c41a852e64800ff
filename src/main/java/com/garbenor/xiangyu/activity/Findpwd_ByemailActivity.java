/*
 * Requests a password reset by email on a single screen. The OK button rejects an empty or badly
 * formed address with a toast and otherwise pushes HTTP_Getpassword with the address. When that
 * event ends successfully a success toast is shown; on failure no toast is shown here.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class Findpwd_ByemailActivity extends XHBaseActivity {
	Button butok;
	EditText email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		email = (EditText) findViewById(R.id.etUser);
		butok = (Button) findViewById(R.id.btnOK);
		butok.setOnClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.find_pwd;
	}
	@Override
	public void onClick(View v) {
		if(v == butok){
			String emailaddress = email.getText().toString();
			// Emptiness is checked before format, so a blank field gets the incomplete-input toast
			// rather than the email-format one. The text is not trimmed.
			if(emailaddress.isEmpty()){
				mToastManager.show(R.string.toast_infornocomplete);
			}else{
				boolean emaildemo = SystemUtils.isEmail(emailaddress);
				if(emaildemo==true){
					pushEvent(XHEventCode.HTTP_Getpassword,emailaddress);
				}else{
					mToastManager.show(R.string.toast_email_error);
				}
			}
		}
		
	}
	public static void launch(Activity activity) {
		Intent it = new Intent(activity,Findpwd_ByemailActivity.class);
		activity.startActivity(it);
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_Getpassword) {
			if(event.isSuccess()){
			  mToastManager.show(R.string.request_success);
			}
		}
		
	}

}
