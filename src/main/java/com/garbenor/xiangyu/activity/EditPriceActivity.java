/*
 * Edits the name, discounted price, original price and photo of the SecondTypeBody passed in the
 * "info" extra, or of a new one if none is given. onCreate binds the views and initUI fills them
 * from the body. Picking a photo copies it into a cache folder. The title's save button needs all
 * three fields and a photo: a photo with no URL yet is posted through HTTP_PostFile, and
 * onEventRunEnd stores the returned URL and calls save, which sends Edit_Price with the body and
 * finishes.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.SecondTypeBody;

import java.io.File;

public class EditPriceActivity extends XHBaseActivity {
	private EditText mEditTextName;
	private EditText mEditTextFavorable;//优惠价
	private EditText mEditTextOriginal;//原价
	private ImageView mIvPic;
	private TextView mTvPic;
	private SecondTypeBody mSecondTypeBody;
    private String mTitleName = "";
	private String mName;
	/**
	 * A non-empty mPicUrl means the photo is already uploaded. mPicPath is the local copy still
	 * waiting for upload.
	 */
	private String mPicPath;
	private String mPicUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.save);
		mSecondTypeBody = (SecondTypeBody)getIntent().getSerializableExtra("info");
		if(mSecondTypeBody == null){
			System.out.println("new SecondTypeBody");
			mSecondTypeBody = new SecondTypeBody();
		}
		mEditTextName = (EditText)findViewById(R.id.et_name);
		mEditTextFavorable =(EditText)findViewById(R.id.et_favorable);
		mEditTextOriginal =(EditText)findViewById(R.id.et_original);
		mIvPic=(ImageView)findViewById(R.id.ivPic);
		findViewById(R.id.layAddPhoto).setOnClickListener(this);
		mTvPic = (TextView)findViewById(R.id.tvPic);
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mEventManager.runEvent(XHEventCode.Set_SoftInputMode, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layAddPhoto:
			choosePhoto(true, getString(R.string.room_photo));
			break;
		case R.id.ivPic:
			choosePhoto(true, getString(R.string.room_photo));
			break;
		}
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// The current millisecond count names the copy, so each pick writes a new file instead of
		// overwriting the last one.
		String filename = ""+System.currentTimeMillis();
		String filepath = getDraftPhotoPathParent()+File.separator+filename+".png";
		FileHelper.copyFile(filepath, filePath);
		SystemUtils.safeSetImageBitmap(mIvPic, filepath);
		mPicPath = filepath;
		// Clearing the URL makes the next save upload this new file instead of keeping the old
		// remote picture.
		mPicUrl = null;
	}

	private void initUI() {
		if(mSecondTypeBody != null){
			mEditTextName.setText(mSecondTypeBody.getName());
			mEditTextFavorable.setText(mSecondTypeBody.getCheap_price());
			mEditTextOriginal.setText(mSecondTypeBody.getOriginal_price());
			String url = mSecondTypeBody.getUrl();
			if(url != null){
				mPicUrl = url;
				XHApplication.setBitmapEx(mIvPic, url, R.drawable.default_pic_add_126);
			}
		}
		// mName is set in onInitAttribute from the title extra.
		mTvPic.setText(mName+ getString(R.string.photo));
		((TextView) findViewById(R.id.name)).setText(mName);
		
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId=R.layout.activity_editprice;
		mTitleName = getIntent().getStringExtra("name");
		attribute.mTitleText = mTitleName;
		// Takes the third and fourth characters of the title, so "ABCDEF" gives "CD". A title
		// shorter than four characters makes substring throw, and a missing "name" extra causes a
		// null dereference.
		mName = mTitleName.substring(2, 4);
	}
	
	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// Equal aspect values ask the crop screen for a square picture.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String name = mEditTextName.getText().toString();
		String favorable = mEditTextFavorable.getText().toString();
		String original = mEditTextOriginal.getText().toString();
		// Only an exact empty string is rejected, so text made only of spaces passes this check.
		if("".equals(name) || "".equals(favorable) || "".equals(original)){
			showNotice();
			return;
		}
		
		// 图片未上传时先上传，上传成功后在 onEventRunEnd 中保存
		if(TextUtils.isEmpty(mPicUrl)){
			// No URL and no local file means no photo was ever given, so saving is refused.
			if(TextUtils.isEmpty(mPicPath)){
				showNotice();
			}else{
				pushEvent(XHEventCode.HTTP_PostFile, 1,mPicPath);
			}
		}else{
			save();
		}
		
	}
	
	protected void showNotice() {
		mToastManager.show(R.string.disallow_save);
	}
	
	protected void save() {
		// Reads the fields again at save time, so after an upload it stores whatever the fields
		// hold when the upload ends.
		String name = mEditTextName.getText().toString();
		String favorable = mEditTextFavorable.getText().toString();
		String original = mEditTextOriginal.getText().toString();
		mSecondTypeBody.setName(name);
		mSecondTypeBody.setCheap_price(favorable);
		mSecondTypeBody.setOriginal_price(original);
		mEventManager.runEvent(XHEventCode.Edit_Price, mSecondTypeBody);
		finish();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_PostFile) {
			if (event.isSuccess()) {
				// The first return value is used as the uploaded picture's URL. A failed upload
				// changes nothing, so the user can press save again.
				String str = (String)event.getReturnParamAtIndex(0);
				mPicUrl=str;
				mSecondTypeBody.setUrl(mPicUrl);
				save();
			}
			
		}
	}
	
	protected String getDraftPhotoPathParent(){
		// Picked photos are copied into this folder under the app's cache directory on external
		// storage.
		return getDefaultCacheDir()+"/photoinfo";
	}
	
	// 缓存路径
		public String getDefaultCacheDir(){
			return  Environment.getExternalStorageDirectory()+"/Android/data/"+XHApplication.getApplication().getPackageName()+"/cache";
		}
}
