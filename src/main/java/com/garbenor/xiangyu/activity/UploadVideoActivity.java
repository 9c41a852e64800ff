/*
 * Lets the user pick or record one video, shows its thumbnail, then uploads it in three chained
 * requests. Picking a video from the camera or the album ends in onVideoChoose, which saves a
 * thumbnail to the picture-choose file and shows the confirm button. Each confirm click starts
 * from the first step whose URL is still empty: upload the thumbnail, upload the video, then
 * publish both URLs with an optional location. onEventRunEnd moves on to the next step after each
 * successful upload, and an HTTP_GetVideoUploadParam result turns both pick buttons on or off and
 * sets the recording limit.
 */
package com.garbenor.xiangyu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.FilePaths;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.model.VideoUploadParam;

public class UploadVideoActivity extends XHBaseActivity 
	implements CompoundButton.OnCheckedChangeListener,XLocationManager.OnGetLocationListener{

	private ImageView mImageViewVideo;
	private View mViewNoVideo;
	private View mViewPlay;
	private CheckBox mCheckBoxLocation;
	private TextView mTextViewLocation;
	
	private View mBtnCamera;
	private View mBtnAlbum;
	
	/**
	 * Comes from VideoUploadParam.getMost() and stays 0 until that result arrives;
	 * onlaunchVideoCapture adds it to the intent only when it is positive.
	 */
	private long mVideoLengthLimit;
	private View mViewTitleRight; //这是确定按钮
	private String mVideoPath; //视频路径
	private String mThumbUrl; //视频缩略图上传后的地址
	private String mVideoUrl; //视频上传后的地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hidden until a thumbnail has been decoded, so the upload chain cannot start before a
		// video is chosen.
		mViewTitleRight = addTextButtonInTitleRight(R.string.complete);
		mViewTitleRight.setVisibility(View.GONE);
		mViewNoVideo = findViewById(R.id.view);
		mImageViewVideo = (ImageView)findViewById(R.id.ivVideo);
		mViewPlay = findViewById(R.id.viewPlay);
		// The play overlay only appears once a thumbnail is shown.
		mViewPlay.setVisibility(View.GONE);
		
		mTextViewLocation = (TextView)findViewById(R.id.tvLocation);
		mCheckBoxLocation = (CheckBox)findViewById(R.id.cbLocation);
		mCheckBoxLocation.setOnCheckedChangeListener(this);
		
		mBtnCamera = findViewById(R.id.btnCamera);
		mBtnAlbum = findViewById(R.id.btnAlbums);
		mBtnCamera.setOnClickListener(this);
		mBtnAlbum.setOnClickListener(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.my_video;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The camera path goes through the base launchCamera and arrives in onlaunchVideoCapture
		// below; the ivVideo click listener is only attached once a thumbnail exists.
		if(id == R.id.btnCamera){
			launchCamera(true);
		}else if(id == R.id.btnAlbums){
			launchVideoChoose();
		}else if(id == R.id.ivVideo){
			VideoPlayActivity.launch(this, mVideoPath);
		}
	}
	

	/**
	 * Starts the in-app recorder for REQUEST_CAMERA with quality 0, and the result comes back
	 * through onCameraResult. An exception is only printed, so the user simply stays on this
	 * screen.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onlaunchVideoCapture() {
		try{
			Intent intent = new Intent(this,VideoRecordActivity.class);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			if(mVideoLengthLimit > 0){
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, mVideoLengthLimit); 
			}
			startActivityForResult(intent, REQUEST_CAMERA);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGetLocationFinished(AMapLocation aMapLocation, boolean success) {
		// On failure the text stays as it was, so if it was empty the next check of the box asks
		// again.
		if(success){
			mTextViewLocation.setText(XHUtils.getLocationDesc(aMapLocation));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A location is requested only when the box is checked and none has been shown yet;
		// unchecking keeps the text.
		if(isChecked && TextUtils.isEmpty(mTextViewLocation.getText())){
			XLocationManager.requestGetLocation(this);
		}
	}
	
	@Override
	protected void onCameraResult(Intent data) {
		// The recorder result carries only a Uri, so the duration is passed as 0.
		String videoUri = data.getData().getPath();
		onVideoChoose(videoUri,0);
	}
	
	@Override
	protected void onVideoChoose(String videoPath, long duration) {
		super.onVideoChoose(videoPath, duration);
		mVideoPath = videoPath;
		Bitmap bmp = SystemUtils.getVideoThumbnail(videoPath);
		// If no thumbnail can be decoded, the UI and the stored URLs stay as they were, but
		// mVideoPath already holds the new path.
		if(bmp != null){
			// Clearing both URLs makes the next confirm click upload the new thumbnail and video
			// from the first step.
			mThumbUrl = null;
			mVideoUrl = null;
			// This saved file is what step "1" of the upload posts.
			FileHelper.saveBitmapToFile(FilePaths.getPictureChooseFilePath(), bmp);
			
			mImageViewVideo.setImageBitmap(bmp);
			mImageViewVideo.setOnClickListener(this);
			
			mViewNoVideo.setVisibility(View.GONE);
			mViewPlay.setVisibility(View.VISIBLE);
			mViewTitleRight.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Example: if the thumbnail upload succeeded but the video upload failed, mThumbUrl is set
		// and mVideoUrl is empty, so this click posts only step "2".
		if(TextUtils.isEmpty(mThumbUrl)){ //先上传缩略图
			pushEvent(XHEventCode.HTTP_PostFile,"1",FilePaths.getPictureChooseFilePath());
		}else if(TextUtils.isEmpty(mVideoUrl)){  //再上传视频
			pushEvent(XHEventCode.HTTP_PostFile,"2",mVideoPath);
		}else{
			pushEvent(XHEventCode.HTTP_UploadVideo, 
					mVideoUrl,
					mThumbUrl, 
					mCheckBoxLocation.isChecked() ? XLocationManager.getLastKnownLocation() : null);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// The "1" or "2" tag pushed with the request comes back as parameter 0. A failed upload
		// changes nothing, so the next confirm click retries that step.
		if(code == XHEventCode.HTTP_PostFile){
			if(event.isSuccess()){
				String flag = (String)event.getParamAtIndex(0);
				if("1".equals(flag)){ //缩略图上传成功,再上传视频
					mThumbUrl = (String)event.getReturnParamAtIndex(0);
					pushEvent(XHEventCode.HTTP_PostFile,"2",mVideoPath);
				}else if("2".equals(flag)){ //视频上传
					mVideoUrl = (String)event.getReturnParamAtIndex(0);
					// The last known location is sent only while the location box is checked,
					// otherwise null.
					pushEvent(XHEventCode.HTTP_UploadVideo, 
							mVideoUrl,
							mThumbUrl, 
							mCheckBoxLocation.isChecked() ? XLocationManager.getLastKnownLocation() : null);
				}
			}
		}else if(code == XHEventCode.HTTP_UploadVideo){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_upload_success);
				// The screen closes only after the publish request succeeds.
				finish();
			}
		}else if(code == XHEventCode.HTTP_GetVideoUploadParam){
			if(event.isSuccess()){
				VideoUploadParam param = (VideoUploadParam)event.getReturnParamAtIndex(0);
				// When uploading is not allowed, both pick buttons are disabled and the upgrade
				// dialog is shown; the length limit is stored in either case.
				if(param.isUpload()){
					mBtnCamera.setEnabled(true);
					mBtnAlbum.setEnabled(true);
				}else{
					mBtnCamera.setEnabled(false);
					mBtnAlbum.setEnabled(false);
					XHUtils.showUpgrateVipDialog(this, R.string.toast_video_beyond_limit);
				}
				mVideoLengthLimit = param.getMost();
			}
		}
	}
	
	
}
