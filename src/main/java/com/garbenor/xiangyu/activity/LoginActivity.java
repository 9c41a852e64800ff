/*
 * Email-or-phone login form that sends credentials through HTTP_GeneralLogin and, on success,
 * signs into IM and opens the main screen. A user name saved in the im preferences is filled in
 * only when it is an email or all digits. The forgot-password title button opens a context menu
 * registered on that same button, leading to recovery by phone or by email. onClick builds the
 * request, and onEventRunEnd reads back the user string it sent to recover the plain name.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;

public class LoginActivity extends XHBaseActivity{

	private EditText mEditTextUser,mEditTextPwd;
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The returned view is kept because it serves both as the view registered for the context
		// menu and as the one it is opened on.
		view = addTextButtonInTitleRight(R.string.forget_pwd);
				
		mEditTextUser = (EditText)findViewById(R.id.etUser);
		mEditTextPwd = (EditText)findViewById(R.id.etPwd);
		findViewById(R.id.btnOK).setOnClickListener(this);
		
		String user = getSharedPreferences("im",Context.MODE_PRIVATE).getString("httpuser", null);
		if(user != null && (SystemUtils.isEmail(user) || SystemUtils.isNum(user))){
			mEditTextUser.setText(user);
		}
		registerForContextMenu(view);
		addAndManageEventListener(XHEventCode.MainActivityLaunched);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.login;
	}
	
	public static void launch(Activity activity){
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		openContextMenu(view);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.find_pwd);
		// Item ids 1 and 2 are matched in onContextItemSelected; 3 only closes the menu.
		menu.add(0, 1 , 0, R.string.find_byphone); 
		menu.add(0, 2 , 0, R.string.find_byemaile); 
		menu.add(0, 3 , 0, R.string.cancel); 
	} 

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId()==1) {
			Findpwd_BycphoneActivity.launch(this);
		}else if (item.getItemId()==2) {
			Findpwd_ByemailActivity.launch(this);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnOK){
			String user = mEditTextUser.getText().toString();
			String pwd = mEditTextPwd.getText().toString();
			if(TextUtils.isEmpty(user)==false && TextUtils.isEmpty(pwd)==false){
				String type;
				// Digits are checked before email, giving type 2 for a phone-number user and 1 for
				// an email; anything else is refused with a toast before any request is made.
				if(SystemUtils.isNum(user)){
					type = "2";
				}else if(SystemUtils.isEmail(user)){
					type = "1";
				}else{
					mToastManager.show(R.string.toast_email_error);
					return;
				}
				
				// The user field is sent as the name, a dash and an SHA-1 hash derived from that
				// name, and the password goes as its MD5 hash rather than as typed.
				pushEventEx(XHEventCode.HTTP_GeneralLogin, true, true, getString(R.string.logining), 
						type,user+"-"+Encrypter.encryptBySHA1(user+"12345678901234567890"),Encrypter.encryptByMD5(pwd));
			}else{
				mToastManager.show(R.string.toast_please_fill_full);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		final int code = event.getEventCode();
		if(code == XHEventCode.HTTP_GeneralLogin &&
					event.isSuccess()){
			String user = (String)event.getParamAtIndex(1);
			String imuser = (String)event.getReturnParamAtIndex(0);
			String imPwd = (String)event.getReturnParamAtIndex(1);			
			// the user name itself may contain '-', the hash suffix never does
			int index = user.lastIndexOf("-");
			XHApplication.imLogin(imuser, imPwd, user.substring(0, index));
			MainActivity.launch(this);
		}
	}
}
