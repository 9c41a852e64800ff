/*
 * Forwards a share, with its text and picture prefilled from the intent. The release button either
 * hands the text and picture to ShareHelper for the checked outside targets and closes, or posts a
 * forward request through ForwardShareRunner and closes on success. The picture path is used only
 * for the ShareHelper route, and exists only when the image was already in the FinalBitmap cache.
 * That cached image is then written to the picture-choose file.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.FilePaths;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.utils.FileHelper;
import com.garbenor.xiangyu.EditTextNumPromptHelper;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.ShareHelper;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

public class ShareShareActivity extends XHBaseActivity{
	
	private EditText mEditText;
	private ImageView mImageViewPhoto;
	private ShareHelper mShareHelper;
	
	/**
	 * Set only when the picture was found in the cache, otherwise null.
	 */
	private String mPicPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addTextButtonInTitleRight(R.string.release);
		
		String text = getIntent().getStringExtra("text");
		String picUrl = getIntent().getStringExtra("pic");
		
		FinalBitmap fb = FinalBitmap.create(this);
		// This is only a cache lookup; on a miss mPicPath stays null even though the image view
		// still loads picUrl.
		Bitmap bmp = fb.getBitmapFromCache(picUrl);
		if(bmp != null){
			FileHelper.saveBitmapToFile(FilePaths.getPictureChooseFilePath(), bmp);
			mPicPath = FilePaths.getPictureChooseFilePath();
		}
		
		mEditText = (EditText) findViewById(R.id.et);
		mImageViewPhoto = (ImageView) findViewById(R.id.ivPhoto);
		
		// The helper gets the edit text, the tvNum view and 140, and the instance is not kept.
		new EditTextNumPromptHelper(mEditText, (TextView) findViewById(R.id.tvNum), 140);
		
		mEditText.setText(text);
		mEditText.requestFocusFromTouch();
		
		if(!TextUtils.isEmpty(picUrl)){
			XApplication.setBitmapEx(mImageViewPhoto, picUrl, 0);
		}else
			mImageViewPhoto.setVisibility(View.GONE);
		
		// Tapping this area opens the soft keyboard for mEditText through onClick.
		findViewById(R.id.view).setOnClickListener(this);
		
		mShareHelper = new ShareHelper(findViewById(R.id.viewShares));
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_ForwardShare, new ForwardShareRunner());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mShareHelper.destroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute aAttribute) {
		super.onInitAttribute(aAttribute);
		
		aAttribute.mTitleTextStringId = R.string.share;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.view){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditText, 0);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		String t = mEditText.getText().toString().trim();
		// Needs non-blank trimmed text or a saved picture; otherwise the button does nothing.
		if(!TextUtils.isEmpty(t) || !TextUtils.isEmpty(mPicPath)){
			// When any outside target is checked, no forward request goes to the server.
			if(mShareHelper.hasChecked()){
				mShareHelper.startShare(t, mPicPath);
				finish();
			}else{
				String sid = getIntent().getStringExtra("id");
				// The parameter order (share id, text) matches what ForwardShareRunner reads at
				// indexes 0 and 1.
				pushEvent(XHEventCode.HTTP_ForwardShare, sid,t);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int code = event.getEventCode();
		
		if(code == XHEventCode.HTTP_ForwardShare){
			if(event.isSuccess()){
				finish();
			}
		}
	}
	
	/**
	 * Posts id, info and the user's phone as form values. Status 1 marks success, status 0 throws
	 * StringIdException with the deleted-share message, and a reply without status also counts as
	 * success. Any other status leaves setSuccess uncalled.
	 */
	private static class ForwardShareRunner extends HttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			final String id = (String) event.getParamAtIndex(0);
			final String info = (String) event.getParamAtIndex(1);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("id", id);
			mapValues.put("info", info);
			mapValues.put("phone", XHApplication.getPhone());
			JSONObject jo = doPost("http://admin.app.example/api/api.php?m=Share&a=forward", mapValues);
			if(jo.has("status")){
				int status = jo.getInt("status");
				if(status == 1){
					event.setSuccess(true);
				}else if(status == 0){
					// status 0: the share has been deleted
					throw new StringIdException(R.string.toast_share_deled);
				}
			}else{
				event.setSuccess(true);
			}
		}
	}
}
