/*
 * Collects nick, sex, birthday, purpose and a head photo for a new account. It sends them as an
 * HTTP_NormalRegister request, together with the values map that launch put in the intent.
 * Pressing the title's complete button checks the fields. If a photo is chosen but not yet
 * uploaded, that press first sends HTTP_PostFile, and the success handler calls the complete
 * handler again so that registration goes on with the uploaded URL. After registration succeeds,
 * the activity logs into IM with the returned user and password and opens the main screen. Clicks
 * and the purpose dialog keep mSex and mPurpose up to date.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.CharCountInputFilter;
import com.garbenor.core.Event;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PersonalInfoRegisterActivity extends XHBaseActivity implements DialogInterface.OnClickListener,View.OnFocusChangeListener{
	
	/**
	 * Item ids for the photo context menu, which onContextItemSelected checks.
	 */
	private static final int MENUID_CAMERA = 1;
	private static final int MENUID_ALBUMS = 2;
	
	/**
	 * Id of the purpose dialog, which onCreateDialog builds for showDialog.
	 */
	private static final int DIALOG_PURPOSE = 1000;
	
	private ImageView mImageViewPhoto;
	private EditText mEditTextNick;
	private TextView mTextViewFemale;
	private TextView mTextViewMale;
	private TextView mTextViewBirthday;
	private View mViewAdd;
	private TextView mTextViewPurpose;

	/**
	 * Local path of the chosen picture, set by onPictureChoosed.
	 */
	private String mPhotoPath;
	/**
	 * URL returned by HTTP_PostFile. While it is empty and a path is set, the complete button
	 * uploads the photo first.
	 */
	private String mPhotoUrl;
	
	private int mSex;
	/**
	 * A 1-based index into R.array.purpose, so 1 selects the first entry.
	 */
	private int mPurpose = 1;
	
	/**
	 * Formats the birthday as year-month-day without zero padding. The complete check only looks
	 * for a "-" in this text.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("y-M-d",Locale.getDefault());
	
	private InputMethodManager methodManager = null;// 键盘管理类
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.complete);
		methodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		mViewAdd = findViewById(R.id.viewAdd);
		mImageViewPhoto = (ImageView) findViewById(R.id.ivPhoto);
		mEditTextNick = (EditText) findViewById(R.id.etNick);
		mTextViewMale = (TextView) findViewById(R.id.tvMale);
		mTextViewFemale = (TextView) findViewById(R.id.tvFemale);
		mTextViewBirthday = (TextView) findViewById(R.id.tvBirthday);
		mTextViewPurpose = (TextView) findViewById(R.id.tvPurpose);
		
		mEditTextNick.setOnFocusChangeListener(this);
		// Caps the nick through CharCountInputFilter with a limit of 32.
		SystemUtils.addEditTextInputFilter(mEditTextNick, new CharCountInputFilter(mEditTextNick, 32));
		// Shows the default purpose, index 1, before any choice is made in the dialog.
		updatePurposeUI();
		
		findViewById(R.id.viewPurpose).setOnClickListener(this);
		mImageViewPhoto.setOnClickListener(this);
		mTextViewBirthday.setOnClickListener(this);
		mTextViewMale.setOnClickListener(this);
		mTextViewFemale.setOnClickListener(this);

		// Male is the default selection, and mSex below is set to match it.
		mTextViewMale.setSelected(true);
		mSex = Sex.MALE.getIntValue();
		
		// Lets onClick open the camera or album menu on the photo through openContextMenu.
		registerForContextMenu(mImageViewPhoto);
		
		addAndManageEventListener(XHEventCode.MainActivityLaunched);
	}
	
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// 显示软键盘
			methodManager.showSoftInput(v, 0);
		} else {
			// 关闭软键盘
			methodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mTitleTextStringId = R.string.personal_info;
	}
	
	/**
	 * The values map is copied without a null check in onTitleRightButtonClicked, so callers must
	 * always supply it.
	 */
	public static void launch(Activity activity,HashMap<String, String> values){
		Intent intent = new Intent(activity, PersonalInfoRegisterActivity.class);
		intent.putExtra("values", values);
		activity.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ivPhoto){
			openContextMenu(mImageViewPhoto);
		}else if(id == R.id.tvFemale){
			mTextViewFemale.setSelected(true);
			mTextViewMale.setSelected(false);
			mSex = Sex.FEMALE.getIntValue();
		}else if(id == R.id.tvMale){
			mTextViewFemale.setSelected(false);
			mTextViewMale.setSelected(true);
			mSex = Sex.MALE.getIntValue();
		}else if(id == R.id.tvBirthday){
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			// Calendar.MONTH is 0-based, so the picker receives the month the way Calendar counts
			// it.
			showDatePicker(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
					,DateUtils.getTimePrevDay(new Date().getTime()));
		}else if(id == R.id.viewPurpose){
			showDialog(DIALOG_PURPOSE);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id == DIALOG_PURPOSE){
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			// The checked item is mPurpose - 1, because list indexes start at 0 while mPurpose
			// starts at 1.
			b.setSingleChoiceItems(R.array.purpose, mPurpose - 1, this);
			b.setTitle(R.string.personal_info_purpose);
			dialog = b.create();
		}else{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// which is the 0-based index of the picked row, so picking the second entry gives mPurpose
		// 2.
		mPurpose = which + 1;
		updatePurposeUI();
		// After a purpose is picked, the nick field gives up its current focus.
		mEditTextNick.clearFocus();
	}
	
	protected void updatePurposeUI(){
		String[] purposes = getResources().getStringArray(R.array.purpose);
		if(purposes != null){
			// The bounds check stops a purpose outside the array from throwing, and in that case
			// the text is left unchanged.
			if(mPurpose > 0 && mPurpose <= purposes.length){
				mTextViewPurpose.setText(purposes[mPurpose - 1]);
			}
		}
	}
	
	@Override
	protected void onDateChooseResult(Calendar cal) {
		super.onDateChooseResult(cal);
		mTextViewBirthday.setText(df.format(cal.getTime()));
	} 
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String nick = mEditTextNick.getText().toString();
		String birthday = mTextViewBirthday.getText().toString();
		// Checks the nick first and then the birthday. An unset birthday fails because its text
		// has no "-".
		if(TextUtils.isEmpty(nick)){
			mToastManager.show(R.string.toast_complete_nick);
		}else if(!birthday.contains("-")){
			mToastManager.show(R.string.toast_complete_birthday);
		}else{
			// With a photo path but no URL yet, the method uploads first and returns.
			// onEventRunEnd calls it again once the URL arrives.
			if(!TextUtils.isEmpty(mPhotoPath)){
				if(TextUtils.isEmpty(mPhotoUrl)){
					pushEventEx(XHEventCode.HTTP_PostFile, true, true, getString(R.string.uploading), "1",mPhotoPath);
					return;
				}
			}else{
				mToastManager.show(R.string.toast_complete_head);
			}
				
				// Copies the launch map so that the added fields do not change the intent extra,
				// and a repeated press starts from the original values.
				final HashMap<String, String> mapValues 
					= new HashMap<String, String>((HashMap<String, String>) getIntent().getSerializableExtra("values"));
					mapValues.put("name", nick);
					mapValues.put("sex", String.valueOf(mSex));
					mapValues.put("birthday", birthday);
					// pic is sent only once an upload has returned a URL.
					if(!TextUtils.isEmpty(mPhotoUrl)){
						mapValues.put("pic", mPhotoUrl);
					}
					mapValues.put("purpose", mPurpose+"");
					showYesNoDialog(R.string.yes, R.string.no,R.string.toast_gegister ,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								// Registration is sent only when the positive button is pressed.
								// mapValues is final so that this listener can capture it.
								pushEventBlock(XHEventCode.HTTP_NormalRegister, mapValues);
							}
						}
					});
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.personal_info_add_photo);
		menu.add(0, MENUID_CAMERA, 0, R.string.photograph);
		menu.add(0, MENUID_ALBUMS, 0, R.string.albums);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == MENUID_CAMERA){
			launchCamera(false);
		}else if(id == MENUID_ALBUMS){
			launchPictureChoose();
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// Asks for a square crop with a 1 by 1 aspect.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		mPhotoPath = filePath;
		SystemUtils.safeSetImageBitmap(mImageViewPhoto, mPhotoPath);
		// Hides the add placeholder once a picture is shown.
		mViewAdd.setVisibility(View.GONE);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_PostFile){
			if(event.isSuccess()){
				// Return parameter 0 is the uploaded URL. Only a non-empty URL calls the complete
				// handler again, so an empty result stops the flow here.
				mPhotoUrl = (String) event.getReturnParamAtIndex(0);
				if(!TextUtils.isEmpty(mPhotoUrl)){
					onTitleRightButtonClicked(null);
				}
			}
		}else if(code == XHEventCode.HTTP_NormalRegister){
			if(event.isSuccess()){
				// Parameter 0 is the map sent with the request, so loginuser comes from the launch
				// values and not from the fields added on this screen.
				HashMap<String, String> map = (HashMap<String, String>) event.getParamAtIndex(0);
				String imUser = (String) event.getReturnParamAtIndex(0);
				String imPwd = (String) event.getReturnParamAtIndex(1);
				// loginuser must contain "-", because lastIndexOf gives -1 otherwise and substring
				// throws. Only the part before the last "-" is used, e.g. "abc-xyz" gives "abc".
				String loginuser = map.get("loginuser");
				int i = loginuser.lastIndexOf("-");
				XHApplication.imLogin(
						imUser,
						imPwd,
						loginuser.substring(0,i));
				MainActivity.launch(this);
			}
		}
		super.onEventRunEnd(event);
	}
	

	
	
}
