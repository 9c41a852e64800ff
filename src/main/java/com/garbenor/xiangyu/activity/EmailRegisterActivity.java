/*
 * Collects email, password, nickname and sex for one of three registration modes: plain email,
 * phone (the "isphone" extra, where the email field holds a verification code) or third-party
 * login (the "thirdpart" extra, which hides the account fields). The static launch methods set the
 * intent extras, and onCreate reads them back into fields. A confirmed OK click pushes
 * HTTP_CheckIsRegister with a parameter map. onEventRunEnd then chains on: in phone mode it runs
 * HTTP_GetCheckCode and, on status 1, HTTP_NormalRegister; otherwise it goes straight to
 * HTTP_NormalRegister. A successful register logs into IM and opens MainActivity.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;

import java.util.HashMap;

public class EmailRegisterActivity extends XHBaseActivity implements CompoundButton.OnCheckedChangeListener{

	private EditText mEditTextEmail;
	private EditText mEditTextPwd;
	private EditText mEditTextName;
	private RadioButton mRbMale;
	private RadioButton mRbFemale;
	private Button mButtonOk;
	private View mViewAccount;
	
	/**
	 * Kept in step with the two radio buttons by onCheckedChanged; it starts as MALE to match the
	 * male button checked in onCreate.
	 */
	private Sex mSex;
	
	/**
	 * Only read from the intent when the third-party flag is false, so the two modes are never
	 * both true.
	 */
	private boolean mIsPhoneRegister;
	private boolean mIsThirdPartRegister;
	private String mPhone;
	
	/**
	 * Third-party values copied from the intent only when mIsThirdPartRegister is true, and passed
	 * into the request map as they are.
	 */
	private String mThirdPartType;
	private String mThirdPartLoginUser;
	private String mWeiboName;
	private String mWeiboSign;
	private String mWeiboUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Third-party mode takes precedence: when it is set, "isphone" is never read and
		// mIsPhoneRegister stays false.
		mIsThirdPartRegister = getIntent().getBooleanExtra("thirdpart", false);
		if(mIsThirdPartRegister) {
			mThirdPartType = getIntent().getStringExtra("type");
			mThirdPartLoginUser = getIntent().getStringExtra("loginuser");
			mWeiboName = getIntent().getStringExtra("weiboname");
			mWeiboSign = getIntent().getStringExtra("weibosign");
			mWeiboUrl = getIntent().getStringExtra("weibourl");
		}else {
			mIsPhoneRegister = getIntent().getBooleanExtra("isphone", false);
			if(mIsPhoneRegister) {
				mPhone = getIntent().getStringExtra("phone");
			}
		}
		// The title-bar shortcut to phone registration appears only in plain email mode.
		if(!mIsThirdPartRegister && !mIsPhoneRegister) {
			addTextButtonInTitleRight(R.string.cphone_register);
		}
		
		mViewAccount = findViewById(R.id.viewAccount);
		mEditTextEmail = (EditText)findViewById(R.id.etEmail);
		mEditTextPwd = (EditText)findViewById(R.id.etPwd);
		mEditTextName = (EditText)findViewById(R.id.etName);
		mRbMale = (RadioButton)findViewById(R.id.rbMale);
		mRbFemale = (RadioButton)findViewById(R.id.rbFemale);
		mButtonOk = (Button)findViewById(R.id.btnOK);
		mButtonOk.setOnClickListener(this);
		
		// The male button is checked before the listeners are attached, so this initial check does
		// not pass through onCheckedChanged.
		mRbMale.setChecked(true);
		mRbMale.setOnCheckedChangeListener(this);
		mRbFemale.setOnCheckedChangeListener(this);

		// Both title changes below replace the title set in onInitAttribute.
		if(mIsThirdPartRegister) {
			mViewAccount.setVisibility(View.GONE);
			mTextViewTitle.setText(R.string.register);
		}
		
		mSex = Sex.MALE;
		
		addAndManageEventListener(XHEventCode.MainActivityLaunched);
		
		if(mIsPhoneRegister) {
			// In phone mode the email field is reused for the verification code, so its keyboard
			// and hint change; onClick stores its text under "code".
			mTextViewTitle.setText(R.string.cphone_register);
			
			mEditTextEmail.setInputType(InputType.TYPE_CLASS_PHONE);
			mEditTextEmail.setHint(R.string.cphone_register_input_code);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.email_register;
	}

	public static void launch(Activity activity){
		Intent intent = new Intent(activity, EmailRegisterActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * With bPhone false this behaves like the no-argument launch, except that the phone extra is
	 * carried along and never read.
	 */
	public static void launch(Activity activity,boolean bPhone,String phone) {
		Intent intent = new Intent(activity, EmailRegisterActivity.class);
		intent.putExtra("isphone", bPhone);
		intent.putExtra("phone", phone);
		activity.startActivity(intent);
	}
	
	/**
	 * Sets the thirdpart flag, so the receiving onCreate ignores any phone extras and hides the
	 * account fields.
	 */
	public static void launchUseThirdPart(Activity activity,
			String type,String loginUser,String weiboName,String weiboSign,String weiboUrl){
		Intent intent = new Intent(activity, EmailRegisterActivity.class);
		intent.putExtra("thirdpart", true);
		intent.putExtra("type", type);
		intent.putExtra("loginuser", loginUser);
		intent.putExtra("weiboname", weiboName);
		intent.putExtra("weibosign", weiboSign);
		intent.putExtra("weibourl", weiboUrl);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnOK){
			final String email = mEditTextEmail.getText().toString();
			final String pwd = mEditTextPwd.getText().toString();
			final String name = mEditTextName.getText().toString();
			
			// Third-party registration skips every field check; only the name is taken from the
			// form, and it may be empty.
			if(!mIsThirdPartRegister){
				if(TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd) ||
						TextUtils.isEmpty(name)){
					mToastManager.show(R.string.toast_please_fill_full);
					return;
				}
				if(!mIsPhoneRegister && !SystemUtils.isEmail(email)){
					mToastManager.show(R.string.toast_email_error);
					return;
				}
				// The accepted length is 6 to 12 inclusive: a 5-character or 13-character password
				// is rejected.
				if(pwd.length() < 6 || pwd.length() > 12){
					mToastManager.show(R.string.toast_pwd_length_error);
					return;
				}
			}
			
			final HashMap<String,String> mapValues = new HashMap<String, String>();
			if(mIsThirdPartRegister){
				mapValues.put("type",mThirdPartType);
				mapValues.put("loginuser", mThirdPartLoginUser);
				// The display name goes under "qqname" for type "4" and under "weiboname"
				// otherwise; empty optional values are left out of the map.
				if(!TextUtils.isEmpty(mWeiboName)){
					if("4".equals(mThirdPartType)){//qq
						mapValues.put("qqname",mWeiboName);
					}else {
						mapValues.put("weiboname",mWeiboName);
					}
				}
				if(!TextUtils.isEmpty(mWeiboSign)){
					mapValues.put("weibosign", mWeiboSign);
				}
				if(!TextUtils.isEmpty(mWeiboUrl)){
					mapValues.put("url", mWeiboUrl);
				}
			}else {
				// loginuser is the phone or email, a dash, then the SHA-1 of that same value with
				// a fixed digit string appended; onEventRunEnd later splits at the last dash to
				// recover the plain account.
				mapValues.put("type",mIsPhoneRegister ? "2" : "1");
				if(mIsPhoneRegister){
					mapValues.put("loginuser", 
							mPhone + "-" + Encrypter.encryptBySHA1(mPhone + "12345678901234567890"));
					mapValues.put("code", email);
				}else {
					mapValues.put("loginuser", 
							email + "-" + Encrypter.encryptBySHA1(email + "12345678901234567890"));					
				}
				// Only the MD5 digest of the password goes into the map.
				mapValues.put("password", Encrypter.encryptByMD5(pwd));
			}
			mapValues.put("name", name);
			mapValues.put("sex", mSex.getStringValue());
			
			// Nothing is sent until the positive button is chosen; the map is final so the
			// listener can hand it to the event.
			showYesNoDialog(R.string.yes, R.string.no, 
					R.string.toast_gegister, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						pushEventBlock(XHEventCode.HTTP_CheckIsRegister,mapValues);
					}
				}
			});
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		PhoneRegisterActivity.launch(this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_CheckIsRegister){
			if(event.isSuccess()){
				final HashMap<String, String> mapValues = (HashMap<String, String>)event.getParamAtIndex(0);
				if(mIsPhoneRegister){
					// Parameters are phone, code and map, in that order; the HTTP_GetCheckCode
					// branch below relies on the map sitting at index 2.
					pushEventBlock(XHEventCode.HTTP_GetCheckCode, mPhone,mapValues.get("code"),mapValues);
				}else {
					pushEventBlock(XHEventCode.HTTP_NormalRegister,mapValues);
				}
			}
		}else if(code == XHEventCode.HTTP_NormalRegister){
			if(event.isSuccess()){
				HashMap<String, String> map = (HashMap<String, String>)event.getParamAtIndex(0);
				String imUser = (String)event.getReturnParamAtIndex(0);
				String imPwd = (String)event.getReturnParamAtIndex(1);
				String loginUser = map.get("loginuser");
				int index = loginUser.lastIndexOf("-");
				XHApplication.imLogin(imUser,imPwd,loginUser.substring(0,index));
				MainActivity.launch(this);
			}
		}else if(code == XHEventCode.HTTP_GetCheckCode){
			if(event.isSuccess()){
				int status = (Integer)event.getReturnParamAtIndex(0);
				// Status 0 shows the wrong-code toast; status 1 continues to registration with the
				// map carried through the check-code event.
				if(status == 0){
					mToastManager.show(R.string.toast_verify_code_error);
				}else if(status == 1){
					HashMap<String, String> mapValues = (HashMap<String, String>)event.getParamAtIndex(2);
					pushEventBlock(XHEventCode.HTTP_NormalRegister,mapValues);
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			if(buttonView == mRbFemale){
				mRbMale.setChecked(false);
				mSex = Sex.FEMALE;
			}else {
				mRbFemale.setChecked(false);
				mSex = Sex.MALE;
			}
		}
	}
}
