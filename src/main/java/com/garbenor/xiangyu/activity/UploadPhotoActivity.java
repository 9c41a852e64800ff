/*
 * Builds a photo post from a photo passed by path or restored from a Draft, with caption text, an
 * optional location line and an optional recording. Publishing chains events: the photo file is
 * posted as type "1", then the recording as type "3" if there is one, then HTTP_UploadPhoto
 * carries the returned URLs. On success the draft is deleted, the screen closes and sharing
 * starts. Pressing back offers to save the current state as a draft, copying the files to fixed
 * draft paths.
 */
package com.garbenor.xiangyu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.FilePaths;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.utils.FileHelper;
import com.garbenor.xiangyu.EditTextNumPromptHelper;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.ShareHelper;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.model.Draft;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

public class UploadPhotoActivity extends XHBaseActivity 
	implements CompoundButton.OnCheckedChangeListener,XLocationManager.OnGetLocationListener{

	protected CheckBox mCheckBoxLocation;
	
	protected EditText mEditText;
	protected ImageView mImageViewPhoto;
	protected TextView mTextViewLocation;
	protected ShareHelper mShareHelper;
	
	protected String mPhotoPath;
	/**
	 * Server URL of the posted photo; while set, publishing skips posting the file again.
	 */
	protected String mPhotoUrl;
	protected String mVoiceUrl;
	
	private int mRequestCodeAviary;
	private Draft draft = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A draft takes precedence and the "path" extra is then ignored. mPhotoPath stays null
		// until updata reads it from the draft.
		if (intent.hasExtra("draft")) {
			draft = (Draft) intent.getSerializableExtra("draft");
		}else {
			mPhotoPath = getIntent().getStringExtra("path");
		}
		mImageViewPhoto = (ImageView) findViewById(R.id.ivPhoto);
		mImageViewPhoto.setOnClickListener(this);
		FinalBitmap.create(this).clearMemoryCache(mPhotoPath);
		XApplication.setBitmapEx(mImageViewPhoto, mPhotoPath, 0);
		mEditText = (EditText) findViewById(R.id.et);
		mTextViewLocation = (TextView) findViewById(R.id.tvLocation);
		mCheckBoxLocation = (CheckBox) findViewById(R.id.cbLocation);
		mCheckBoxLocation.setOnCheckedChangeListener(this);
		new EditTextNumPromptHelper(mEditText, (TextView)findViewById(R.id.tvPrompt), 15);
		addTextButtonInTitleRight(R.string.upload);
		
		mShareHelper = new ShareHelper(findViewById(R.id.viewShares));
		// Runs after the views are found, because it writes to mEditText and mCheckBoxLocation.
		updata();
	}
	
	private void updata() {
		if (draft != null) {
			mPhotoPath = draft.getPhotopath();
			mImageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(draft.getPhotopath()));
		}
		if (draft != null && FileHelper.isFileExists(draft.getVoicepath())) {
			mRecordPath = draft.getVoicepath();
			mHasRecord = true;
		}
		if (draft != null && !draft.getContent().isEmpty()) {
			mEditText.setText(draft.getContent());
		}
		// The box is checked only for a draft saved with "1". Because the listener is already set,
		// checking it starts a location request.
		if (draft != null && !draft.isShowlocation().isEmpty()
				&& draft.isShowlocation().equals("1")) {
			mCheckBoxLocation.setChecked(true);
		}else {
			mCheckBoxLocation.setChecked(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		mShareHelper.destroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.upload_photo;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ivPhoto:
			choosePhoto(false, getString(R.string.personal_info_add_photo));
		break;
		}
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		
		super.onPictureChoosed(filePath, displayName);
		handlePicture(filePath);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			if (requestCode == mRequestCodeAviary) {
				Uri mImageUri = data.getData();
				// Copies the edited image to the fixed picture-choose path, deletes the returned
				// item and its file, and points mPhotoPath at the copy.
				mPhotoPath = getFilePathFromUri(mImageUri);
				mImageViewPhoto.setImageURI(Uri.fromFile(new File(mPhotoPath)));
				FileHelper.copyFile(FilePaths.getPictureChooseFilePath(), mPhotoPath);
				getContentResolver().delete(mImageUri,null,null);
				FileHelper.deleteFile(mPhotoPath);
				mPhotoPath = FilePaths.getPictureChooseFilePath();
			}
		}
	}
	
	protected void handlePicture(String path){
		
		mPhotoPath = path;
		// Clears the old URL so the new photo is posted instead of the previous upload being
		// reused.
		mPhotoUrl = null;
		FinalBitmap.create(this).clearMemoryCache(path);
		XApplication.setBitmapEx(mImageViewPhoto, path, 0);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if (isChecked) {
			XLocationManager.requestGetLocation(this);
		}
	}
	
	@Override
	public void onGetLocationFinished(AMapLocation location, boolean bSuccess) {
		
		if (bSuccess) {
			mTextViewLocation.setText(XHUtils.getLocationDesc(location));
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if (!TextUtils.isEmpty(mPhotoPath)) {
			// A photo that already has a URL, such as after a failed HTTP_UploadPhoto, goes
			// straight to the final request.
			if (TextUtils.isEmpty(mPhotoUrl)) {
				pushEvent(XHEventCode.HTTP_PostFile, "1",mPhotoPath);
			}else {
				requestUploadPhoto();
			}
		}else {
			mToastManager.show(R.string.toast_upload_photo_choose_one);
		}
	}
	
	protected void requestUploadPhoto(){
		
		// The location text is sent only when the box is checked, otherwise null. mVoiceUrl stays
		// null when no recording was posted.
		pushEvent(XHEventCode.HTTP_UploadPhoto, 
				mPhotoUrl,mEditText.getText().toString(),
				mCheckBoxLocation.isChecked()?mTextViewLocation.getText().toString():null,mVoiceUrl);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == XHEventCode.HTTP_PostFile) {
			if (event.isSuccess()) {
				onPostFileSuccess(event);
			}
		}else if (code == XHEventCode.HTTP_UploadPhoto) {
			if (event.isSuccess()) {
				// A draft is deleted only after the server accepts the upload, so a failed upload
				// keeps it.
				if (draft != null) {
					Draft.deleteDraft(draft);
				}
				onUploadPhotoSuccess();
				// finish() does not return early, so sharing still starts with mPhotoUrl.
				mShareHelper.startShare(getString(R.string.share_photo_my_text), mPhotoUrl);
			}
		}
	}
	
	protected void onPostFileSuccess(Event event){
		
		// The type is the first argument given to pushEvent for HTTP_PostFile, "1" or "3".
		String type = (String) event.getParamAtIndex(0);
		// The photo result (type "1") stores mPhotoUrl, then posts the recording if there is one,
		// or else requests the photo upload. The recording's (type "3") stores mVoiceUrl, then
		// requests the photo upload with it.
		if ("1".equals(type)) {
			mPhotoUrl = (String) event.getReturnParamAtIndex(0);
			
			if(mHasRecord){
				pushEvent(XHEventCode.HTTP_PostFile,"3",mRecordPath);
			}else{
				requestUploadPhoto();
			}
		}else if ("3".equals(type)) {
			mVoiceUrl = (String) event.getReturnParamAtIndex(0);
			requestUploadPhoto();
		}
	}
	
	protected void onUploadPhotoSuccess(){
		
		finish();
	}

	@Override
	public void onBackPressed() {
		// With no draft and no photo, there is nothing to save, so back leaves with no prompt.
		if (draft == null && TextUtils.isEmpty(mPhotoPath)) {
			super.onBackPressed();
		}else {
			showYesNoDialog(R.string.sure, R.string.cancel,
					R.string.photo_savetodraft, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								if (draft == null) {
									// A new draft is named by the current millisecond time. Its
									// photo and voice paths sit in "photodraft" and "voicedraft"
									// under the message folder, as <id>.png and <id>.mp3.
									draft = new Draft(System.currentTimeMillis()+"",false);
									draft.setPhotopath(IMFilePathManager.getInstance().getMessageFolderPath()
											+File.separator+"photodraft"+File.separator
											+draft.getId()+".png");
									draft.setVoicepath(IMFilePathManager.getInstance().getMessageFolderPath()
											+File.separator+"voicedraft"+File.separator
											+draft.getId()+".mp3");
								}
								// Copies only when the photo is not already the draft's own file,
								// as for a reopened draft left unchanged.
								if (!TextUtils.isEmpty(mPhotoPath) && 
										!draft.getPhotopath().equals(mPhotoPath)) {
									FileHelper.copyFile(draft.getPhotopath(), mPhotoPath);
								}
								if (mHasRecord
										&& !draft.getVoicepath().equals(mRecordPath)) {
									FileHelper.copyFile(draft.getVoicepath(), mRecordPath);
								}
								draft.setContent(mEditText.getText().toString());
								// Stored as "1" or "0", the form updata checks when the draft is
								// reopened.
								draft.setShowlocation(mCheckBoxLocation.isChecked()?"1":"0");
								Draft.saveDraft(draft);
								finish();
							}else {
								// Declining deletes an existing draft as well, so a reopened draft
								// is discarded.
								if (draft != null) {
									Draft.deleteDraft(draft);
								}
								finish();
							}
						}
					});
		}
	}
}
