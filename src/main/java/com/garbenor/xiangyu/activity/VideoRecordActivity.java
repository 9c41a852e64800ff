/*
 * Records a short video from the device camera into a fixed cache file and returns that file's
 * path as the activity result. The surface callbacks open the camera and start a preview, and the
 * center button starts a MediaRecorder on the unlocked camera. A Handler-posted runnable then
 * updates the elapsed-time label until the limit is reached or the user stops. Three flags,
 * isPreView, isRecording and isComplete, hold the shared state and decide what the left button,
 * center button and Back key do. An orientation listener keeps a snapped device angle that sets
 * the rotation hint written into the recording.
 */
package com.garbenor.xiangyu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.ToastManager;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;

import java.io.File;
import java.util.List;

public class VideoRecordActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener{ 
	/**最大录制时间*/
	private long maxTime;
	/**当前照相机ID*/
	private int mCameraId;
	/**录制时间*/
	private int videoDuration  = 0;
	/**
	 * Extra degrees beyond 45 that a reading must move from the last snapped angle before
	 * roundOrientation switches, so small wobbles near a boundary do not flip it.
	 */
	public static final int ORIENTATION_HYSTERESIS = 5;
	/**录制线程时间*/
	int THREAD_TIME  = 101;
	/**是否录制完毕*/
	private boolean isComplete = false;
	/**是否正在录制*/
	private boolean isRecording = false;
	/**是否处于预览阶段*/
	private boolean isPreView = false;
	/**是否是前置摄像头*/
	private boolean isFront = false;
	
	/**
	 * Last snapped device orientation in degrees (0, 90, 180 or 270), or -1 while unknown; while
	 * it is -1, startRecord uses a rotation hint of 0.
	 */
	private int mOrientation = -1;
	
	/**显示预览画面的方框*/
	SurfaceView surface;
	/**屏幕的上方的按钮*/
	ImageView upright;
	/**播放按钮*/
	ImageView play;
	/**屏幕下方三个button*/
	Button dleft,dcenter,dright;
	/**显示录制时间的布局*/
	View timeBar;
	TextView tv_time;
	
	private MediaRecorder mediarecorder;
	private SurfaceHolder surHolder;
	/**视频保存路径*/
	String path;
	/**设置记时器*/
	Handler handler;
	private Camera mCamera;
	Runnable timeRun;
	/**录制起始时间*/
	private long recordBeginTime = 0;
	/**
	 * Surface size from surfaceChanged, used as the upper bound when picking a preview size.
	 */
	private int width,height;
	private MyOrientationEventListener mOrientationEventListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videorecord);
		// The limit is in seconds, 30 when the caller gives none; it drives both the on-screen
		// timer and MediaRecorder.setMaxDuration.
		maxTime = getIntent().getLongExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
		mCameraId = getDefaultCameraId();
		// getDefaultCameraId returns -1 only when the device reports no cameras.
		if(mCameraId == -1){
			ToastManager.getInstance(this).show(R.string.toast_no_camera);
			finish();
		}else{
			// 保持屏幕常亮
			getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			init();
			// Every recording writes over this same cache file, and this path is what the activity
			// hands back.
			path = SystemUtils.getExternalCachePath(this)+File.separator+"tempvideo.3gp";
			handler = new Handler();
			mOrientationEventListener = new MyOrientationEventListener(this);
			mOrientationEventListener.enable();
			// Only run is used: the object is posted to the handler, so each tick runs on the main
			// thread and may touch views.
			timeRun = new Thread(new Runnable() {
				
				public void run() {
					int time = (int) (System.currentTimeMillis()-recordBeginTime);
					if(time < (maxTime*1000) && isRecording){

						// The label shows the second under way, so it counts from 1: 12,345 ms
						// elapsed gives time 12, then min 0 and sec 13, shown as 0'13".
						time=time/1000;
						int min = (time+1)/60;
						int sec = ((time+1)%60);
						if(sec<10){
							Log.v("sec", sec+"");
							tv_time.setText(min+"'"+"0"+sec+"\"");
						}else{
							tv_time.setText(min+"'"+sec+"\"");
						}
						// Ticks every 100 ms; once the limit passes or recording stops, the else
						// branch ends the recording and no new tick is posted.
						handler.postDelayed(timeRun, 100);
					}else{
						completeRecord();
					}
				}
			});
		}
		
		
	}
	
	
	@Override
	protected void onDestroy() {
		// stopRecord releases both the recorder and the camera so other apps can use them.
		super.onDestroy();
		//停止录制//释放相机
		stopRecord();
		if(mOrientationEventListener!=null){
			mOrientationEventListener.disable();
		}
	}
	@Override
	protected void onPause() {
		// A recording in progress is finished and kept, with its thumbnail, rather than dropped
		// when the activity goes to the background.
		if(isRecording){
			completeRecord();
		}
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// The surface was recreated while away, so the camera preview is no longer running.
		isPreView = false;
		//预览完视频途中暂停，恢复预览状态，需要重新设置为重拍状态
		if(isComplete){
			dleft.setText(R.string.retake);
			dcenter.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
		}
	}
	private void init(){
		surface = (SurfaceView) findViewById(R.id.videosurface);
		dleft = (Button) findViewById(R.id.btn_left);
		dcenter = (Button) findViewById(R.id.btn_centener);
		dright = (Button) findViewById(R.id.btn_right);
		upright = (ImageView) findViewById(R.id.btn_upright);
		play = (ImageView) findViewById(R.id.video_play);
		timeBar = findViewById(R.id.upright_time);
		tv_time = (TextView) findViewById(R.id.video_time);
		play.setVisibility(View.GONE);
		dright.setVisibility(View.GONE);
		dleft.setText(R.string.cancel);
		//给录制的布局添加回调
		SurfaceHolder holder = surface.getHolder();
		//旧版本需要设置Surface缓冲区类型
        if (Build.VERSION.SDK_INT <= 11) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
		holder.addCallback(this);
		play.setOnClickListener(this);
		dleft.setOnClickListener(this);
		dcenter.setOnClickListener(this);
		dright.setOnClickListener(this);
		upright.setOnClickListener(this);
	}
	
	@SuppressLint("NewApi")
	public boolean startRecord(){
		boolean returnVal = false;
		//如果处于预览阶段先结束预览
		if(isPreView){
			if(mCamera!=null)
			mCamera.stopPreview();
			isPreView = false;
		}
		//解锁相机，并配置录制参数
		mediarecorder = new MediaRecorder();
		// With no open camera nothing is configured and false is returned.
		if(mCamera!=null){
			mCamera.unlock();
			mediarecorder.setCamera(mCamera);
			//摄像头旋转角度
			if(Build.VERSION.SDK_INT>9){
				int rotation = 0;
				// Example: a back camera mounted at 90 with the device at 90 gives (90+90)%360 =
				// 180. A front camera at 270 with the device at 90 gives (270-90+360)%360 = 180,
				// since front images are mirrored.
				if(mOrientation != -1){
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(mCameraId, info);
					if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
						rotation = (info.orientation - mOrientation + 360) % 360;
						// On one device brand the front hint is inverted as 360 minus the computed
						// value.
						if("htc_asia_wwe".equals(android.os.Build.BRAND)){
							rotation = 360 - rotation;
						}
					}else{
						rotation = (info.orientation + mOrientation) % 360;
					}
				}
				mediarecorder.setOrientationHint(rotation);
			}
			// 设置声频源
			mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置视频源
			mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// 设置格式
			CamcorderProfile profile;
			// The front camera always uses the low profile. The back camera tries QVGA, then 480P,
			// then low, and older platforms without these checks use low.
			if(isFront){
				profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
			}else if(Build.VERSION.SDK_INT >= 11){
				if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)){
					profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
				}else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)){
					profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
				}else{
					profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
				}
			}else{
				profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
			}
				
			mediarecorder.setProfile(profile);
			//设置录制时间
			mediarecorder.setMaxDuration((int)maxTime*1000);
			// 设置视频文件输出的路径
			FileHelper.checkOrCreateDirectory(path);
			mediarecorder.setOutputFile(path);
			//设置预览
			mediarecorder.setPreviewDisplay(surHolder.getSurface());
			// On a failed prepare or start, the error is only printed and false is returned,
			// leaving isRecording false.
			try {
				mediarecorder.prepare();
				mediarecorder.start();
				isRecording = true;
				returnVal = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnVal;
	}
	/**
	 * 录制结束
	 */
	public void stopRecord(){
		if (mediarecorder != null) {
            // stop recording and release camera
            try {
                // stop throws when it cannot finish, such as when stopped before any data was
                // recorded. The error is caught so the recorder and camera are still released.
                mediarecorder.stop();  // stop the recording
            }catch(Exception e){
            	e.printStackTrace();
            }
            mediarecorder.release(); // release the recorder object
            mediarecorder = null;
           
        }
		// After this the camera is null, so the next startPreview reopens it through getCamera.
		if (mCamera != null ){
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
	}
	private void completeRecord(){
		// Milliseconds since the center button started recording.
		videoDuration = (int) (System.currentTimeMillis()-recordBeginTime);
		stopRecord();
		//录制结束
		//设置surface背景为视频缩略图
		Bitmap videoBitMap = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Images.Thumbnails.MINI_KIND);
		BitmapDrawable drawable = new BitmapDrawable(videoBitMap);
		// surfaceDestroyed nulls surface, so it is looked up again when finishing after the
		// surface is gone.
		if(surface == null){
			surface = (SurfaceView) findViewById(R.id.videosurface);
		}
		surface.setBackgroundDrawable(drawable);
		isRecording = false;
		isComplete = true;
		// Removes any tick still queued so the timer cannot call completeRecord a second time.
		handler.removeCallbacks(timeRun);
		dcenter.setBackgroundResource(R.drawable.shoot_tab_btn_roundred);
		dleft.setText(R.string.retake);
		//录制完成后中间录制按钮消失
		dcenter.setVisibility(View.GONE);
		play.setVisibility(View.VISIBLE);
		dright.setVisibility(View.VISIBLE);
		timeBar.setVisibility(View.GONE);
		dcenter.setClickable(true);
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		surHolder = holder;
		// The camera may already be open when the surface is recreated without a release.
		if(mCamera == null){
			getCamera();
		}
	}

	
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		surHolder = holder;
		width = w;
		height = h;
		// After a finished recording the preview is not restarted, so the thumbnail background
		// stays visible.
		if(!isComplete){
			startPreview();
		}
		
	}

	
	/**
	 * 会回收MediaRecorder
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(isRecording){
			stopRecord();
			isRecording = false;
		}
		surface = null;
		surHolder = null;
		// During recording the camera was already released by stopRecord, so a camera still held
		// is released here.
		if(mCamera!=null){
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}
	
	/**
	 * Among supported preview sizes that fit inside width by height, picks the one with the
	 * smallest sum of width and height gaps, and returns null when none fits. Example for 720 by
	 * 1280: 1280x720 is too wide, 640x480 scores 80+800 = 880 and 320x240 scores 400+1040 = 1440,
	 * so 640x480 wins.
	 */
	private Size getBestPreviewSize(Camera.Parameters params,int width,int height){
		Size cloSize = null;
		List<Size> listSize =  params.getSupportedPreviewSizes();
		for(Size oSes:listSize){
			if(oSes.width<=width && oSes.height<=height){
				if(cloSize == null){
					cloSize = oSes;
				}else{
					int newDis = Math.abs(width-oSes.width) + Math.abs(height - oSes.height);
					int oldDis = Math.abs(width-cloSize.width) + Math.abs(height - cloSize.height);
					if(newDis < oldDis){
						cloSize = oSes;
					}
				}
			}
		}
		return cloSize;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upright:
			//说明点击事件是切换摄像头
			if(!isRecording){
				if(isPreView){
					mCamera.stopPreview();
				}
				// The current camera is released before the other is opened. If changeCamera finds
				// no camera of the other facing, startPreview opens one again through getCamera.
				mCamera.release();
				mCamera = null;
				changeCamera();
				startPreview();
			}
			break;
		case R.id.video_play:
			VideoPlayActivity.launch(this, path);
			break;
		case R.id.btn_left:
			//点击的是重拍按钮
			if(!isRecording && isComplete){
				if(!isPreView){
					startPreview();
				}
				if (surface != null) {
					// Clears the thumbnail so the live preview shows again.
					surface.setBackgroundDrawable(null);
				}else {
					surface = (SurfaceView) findViewById(R.id.videosurface);
					surface.setBackgroundDrawable(null);
				}
				videoDuration = 0;
				dleft.setText(R.string.cancel);
				
				upright.setVisibility(View.VISIBLE);
				timeBar.setVisibility(View.GONE);
				dcenter.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
				dright.setVisibility(View.GONE);
				isRecording = false;
				isComplete = false;
				
			}else if(isRecording && !isComplete){//正在录制，停止录制，恢复预览
				// The partial file is left as is and the screen returns to preview. stopRecord
				// released the camera, so startPreview reopens it.
				stopRecord();
				handler.removeCallbacks(timeRun);
				startPreview();
				dleft.setText(R.string.cancel);
				isRecording = false;
				upright.setVisibility(View.VISIBLE);
				timeBar.setVisibility(View.GONE);
				dcenter.setVisibility(View.VISIBLE);
			}else if(!isRecording && !isComplete){
				//其实在预览时不会显示播放键
				finish();
			}
			break;
		case R.id.btn_centener:
			// The center button finishes when recording or finished. When idle it starts
			// recording, and only a successful start changes the UI and timer.
			if(isRecording || isComplete){
				//点击的是完成按钮
				completeRecord();
			}else {//这种情况就是录制未开始时
				if(startRecord()){
					//如果开始录制成功
					dcenter.setClickable(false);
					if(timeRun!=null){						
						handler.post(timeRun);
					}
					upright.setVisibility(View.GONE);
					timeBar.setVisibility(View.VISIBLE);
					isRecording = true;
					// The timer tick is only queued above and runs after this handler returns, so
					// it reads this start time.
					recordBeginTime =System.currentTimeMillis(); 
					dcenter.setClickable(true);
				}
			}
			break;
		case R.id.btn_right:
			// Returns the path as the result data with RESULT_OK; stopRecord first releases
			// anything still open.
			isComplete=false;
			stopRecord();
			Intent data = new Intent();
			data.setData(Uri.parse(path));
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Toggles isFront and opens the first camera found with the other facing, storing its index in
	 * mCameraId. If none exists, mCamera stays null and isFront is unchanged.
	 */
	protected void changeCamera() {
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(i, info);
			Log.v("TAG", i+" i");
			if(info.facing == CameraInfo.CAMERA_FACING_FRONT && !isFront) {
				mCamera = Camera.open(i);
				mCameraId = i;
				isFront = true;
				break;
			}else if (info.facing == CameraInfo.CAMERA_FACING_BACK && isFront) {
				// Camera.open() with no index opens the first back-facing camera, while mCameraId
				// records the index matched here.
				mCamera = Camera.open();
				isFront = false;
				mCameraId = i;
				break;
			}
		}
	}
	
	/**
	 * Opens a camera for the current isFront setting without changing mCameraId, which the
	 * orientation math in startPreview and startRecord reads.
	 */
	protected void getCamera() {
		if(isFront) {
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				CameraInfo info = new CameraInfo();
				Camera.getCameraInfo(i, info);
				if(info.facing == CameraInfo.CAMERA_FACING_FRONT) {
					mCamera = Camera.open(i);
					isFront = true;
				}
			}
		}else {
			mCamera = Camera.open();
			isFront = false;
		}
	}
	
	
	protected void startPreview() {
		// stopRecord and the surface callbacks leave mCamera null, so the camera is reopened here
		// as needed.
		if(mCamera == null){
			getCamera();
		}
		Parameters p;
		// The front camera gets only the display orientation; size, focus and JPEG settings are
		// applied to the back camera alone.
		if(isFront) {
			int orientation = getDisplayOrientation(getDisplayRotation(this), mCameraId);
			mCamera.setDisplayOrientation(orientation);
			p = mCamera.getParameters();
			mCamera.setParameters(p);
		}else {
			int orientation = getDisplayOrientation(getDisplayRotation(this), mCameraId);
			mCamera.setDisplayOrientation(orientation);
			p = mCamera.getParameters();
			Size size =  getBestPreviewSize(p,width, height);
			if(size!=null){
			p.setPreviewSize(size.width, size.height);
			}
			List<String> focuses = p.getSupportedFocusModes();
			if(focuses != null){
				boolean bSet = false;
				// Continuous video focus is preferred; auto focus is used only when continuous is
				// not supported.
				for(String str:focuses){
					if(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(str)){
						p.setFocusMode(str);
						bSet = true;
						continue;
					}
				}
				if(!bSet && focuses.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
			}else{
				mCamera.autoFocus(null);
			}
			p.setJpegQuality(60);
			mCamera.setParameters(p);
		}
		// If the preview fails to start, the error is printed and isPreView stays false, so a
		// later retake calls startPreview again.
		try {
			mCamera.setPreviewDisplay(surHolder);
			mCamera.startPreview();
			//此时处于预览阶段
			isPreView = true;
			dcenter.setVisibility(View.VISIBLE);
			play.setVisibility(View.INVISIBLE);
			dleft.setText(R.string.cancel);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bHandle = false;
		// Back is handled on key-up only and mirrors the left button: retake after a finish,
		// discard while recording, otherwise leave. Other keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if(isComplete && !isRecording){
				if(!isPreView){
					startPreview();
				}
				if (surface != null) {
					surface.setBackgroundDrawable(null);
				}else {
					surface = (SurfaceView) findViewById(R.id.videosurface);
					surface.setBackgroundDrawable(null);
				}
				videoDuration = 0;
				dleft.setText(R.string.cancel);
				
				upright.setVisibility(View.VISIBLE);
				timeBar.setVisibility(View.GONE);
				dcenter.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
				dright.setVisibility(View.GONE);
				isRecording = false;
				isComplete = false;
				bHandle = true;
			}else if(isRecording && !isComplete){
				// stop recording and release camera
				stopRecord();
				videoDuration = 0;
				handler.removeCallbacks(timeRun);
				startPreview();
				dleft.setText(R.string.cancel);
				isRecording = false;
				upright.setVisibility(View.VISIBLE);
				timeBar.setVisibility(View.GONE);
				dcenter.setVisibility(View.VISIBLE);
				bHandle = true;
			}else{
				finish();
				bHandle = true;
			}
		}
		
		if(!bHandle){
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
	
	private class MyOrientationEventListener extends OrientationEventListener{

		public MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Readings while the device lies flat are ignored, so the last snapped angle is kept.
			if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
			mOrientation = roundOrientation(orientation,mOrientation);
		}
	}
	
	/**
	 * Snaps a raw angle to the nearest multiple of 90, but only once it is at least 50 degrees
	 * from the previous snapped value, measured the shortest way round. Example with history 0: 40
	 * keeps 0, 350 is only 10 away and keeps 0, and 60 gives (60+45)/90*90 = 90. With history 90,
	 * 330 is 120 away and gives 375/90*90%360 = 0.
	 */
	public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            return (orientation + 45) / 90 * 90 % 360 ;
        }
        return orientationHistory;
    }
	
	@SuppressLint("NewApi")
	public static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}
	/**
	 * Sets the JPEG rotation on the given parameters with the same front and back formulas as
	 * startRecord, without the brand case; orientation -1 gives 0.
	 */
	public static void setRotationParameter(Camera.Parameters parameters,int cameraId,int orientation){
		int rotation = 0;
		if(orientation != -1){
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
				rotation = (info.orientation - orientation + 360) % 360;
			}else{
				rotation = (info.orientation + orientation) % 360;
			}
		}
		parameters.setRotation(rotation);
	}
	@SuppressLint("NewApi")
	public static int getDisplayOrientation(int degrees, int cameraId) {
		int orientation = 90;
		if(Build.VERSION.SDK_INT >= 9){
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				int result = (info.orientation + degrees) % 360;
				orientation = (360 - result) % 360;
			} else { // back-facing
				orientation = (info.orientation - degrees + 360) % 360;
			}
		}
		return orientation;
	}
	
	/**
	 * Uses the last back-facing camera index, else 0 when any camera exists, else -1. Older
	 * platforms without camera info always get 0.
	 */
	protected int getDefaultCameraId(){
		int cameraId = -1;
		if(Build.VERSION.SDK_INT >= 9){
			int numberOfCameras = Camera.getNumberOfCameras();
			CameraInfo cameraInfo = new CameraInfo();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
				}
			}
			if (-1 == cameraId) {
				if (numberOfCameras > 0) {
					cameraId = 0;
				}
			}
		}else{
			cameraId = 0;
		}
		return cameraId;
	}
}
