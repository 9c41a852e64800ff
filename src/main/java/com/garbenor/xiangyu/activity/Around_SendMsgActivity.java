/*
 * Sends a greeting message to nearby users while playing a "paper plane" animation, then shows the
 * send result. onCreate reads the city, sex, greeting record and text from the launching intent,
 * starts a looping cloud animation and a three-second plane animation, and queues
 * HTTP_SendAccosted to run one second later. Two independent paths must both finish before the
 * result appears: the event result stored through setSendResult into mStatus, and the plane
 * reaching its final frame, recorded in mIsAnimationStoped. While the result is still pending, the
 * plane animation restarts at every end.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.City;

/**发消息界面*/
public class Around_SendMsgActivity extends XHBaseActivity  {
	


	private ImageView cloud=null;
	
	private ImageView sendResult=null;
	
	private TextView sendNum=null;
	
	private Around_AccostHelperActivity.accosted aid;
	
	private City city;
	
	private Sex sex;
	
	private String info;
	
	/**
	 * Slides the cloud horizontally from 500 dp left of its layout position to 300 dp right of it,
	 * with no vertical movement; initControl makes it loop.
	 */
	private Animation animation = 
		   	new TranslateAnimation(-SystemUtils.dipToPixel(this,500),+SystemUtils.dipToPixel(this,300),0,0);
	
	
	/**
	 * onEventRunEnd first sets this to 2 and replaces it with the event's first return value only
	 * on success, so a failed request reports 2.
	 */
	private int sendMsgResult=-1;		//发消息的结果标识，-1：开始，1：成功，2：失败
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extras must carry "city", "sex", "aid" and "info"; city and aid are dereferenced
		// below, so if either is missing this throws, while a missing sex is sent as 0.
		Bundle bundle=this.getIntent().getExtras();
		city=(City) bundle.getSerializable("city");
		sex=(Sex) bundle.getSerializable("sex");
		aid=(Around_AccostHelperActivity.accosted) bundle.getSerializable("aid");
		info=bundle.getString("info");
		
		initControl();
		
		// The listener is registered before the event is queued so that onEventRunEnd receives
		// this activity's result.
		addAndManageEventListener(XHEventCode.HTTP_SendAccosted);
		AndroidEventManager.getInstance().pushEventDelayed(XHEventCode.HTTP_SendAccosted,
				1000,aid.aid,city.getCity(),
				(sex==null)?0:sex.getIntValue(),info);//延迟1秒发送消息事件
		// The accelerating three-second run ends on its last frame (turned 180 degrees, scaled to
		// 1%), and fillAfter keeps that frame on screen instead of snapping back.
		mPlainAnimation.setDuration(3000);
		mPlainAnimation.setFillAfter(true);
		mPlainAnimation.setFillEnabled(true);
		mPlainAnimation.setInterpolator(new AccelerateInterpolator());
		mImageViewPlain.startAnimation(mPlainAnimation);
	}
	
	
	
	private void initControl()
	{
		cloud=(ImageView) findViewById(R.id.cloud);
		sendResult=(ImageView) findViewById(R.id.sendresult);
		sendNum=(TextView) findViewById(R.id.sendnumber);
		
		
		// Each pass takes 35 seconds at constant speed and restarts from the left edge.
		animation.setRepeatMode(Animation.RESTART);

		animation.setRepeatCount(Animation.INFINITE);

		animation.setInterpolator(new LinearInterpolator());

		animation.setDuration(35000);

		cloud.startAnimation(animation);
		
		// initControl must run before the plane animation starts in onCreate, because it assigns
		// this view.
		mImageViewPlain = (ImageView)findViewById(R.id.ivPlain);
	}



	@Override
	public void onClick(View v) {

	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba){
		super.onInitAttribute(ba);
		ba.mTitleTextStringId=R.string.around_accosethelp;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Both animations are stopped here so they stop driving the views once the screen is
		// closed.
		animation.cancel();
		mImageViewPlain.clearAnimation();
	}

	private ImageView mImageViewPlain;
	/**
	 * Set on a run's final frame and cleared again when the run restarts, so it stays true only
	 * after the run that ended with a known result.
	 */
	private boolean mIsAnimationStoped;
	/**
	 * Each frame resets the matrix and rotates it about a pivot derived from the screen height h
	 * by 180 * t degrees, then shrinks it. The shrink uses p = 2t below t = 0.5 and p = t from
	 * there on, with scale = 1 - 0.99p: at t = 0.4, p is 0.8 and the scale is 0.208; at t = 0.5, p
	 * is 0.5 and the scale is 0.505; at t = 1 it is 0.01.
	 */
	private class PlainAnimation extends Animation{
		private Camera mCamera = new Camera();
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			float scale;
			Matrix m = t.getMatrix();
			m.reset();
			
			int h = XApplication.getScreenHeight();
			mCamera.save();
			mCamera.translate(-h/2, h/2+100, 0);
			mCamera.rotateZ(180 * interpolatedTime);
			mCamera.translate(h/2, -(h/2+100), 0);
			mCamera.getMatrix(m);
			float p = interpolatedTime < 0.5f ? interpolatedTime * 2.0f:interpolatedTime;
			mCamera.restore();
			
			scale = 1 - 0.99f * p;
			m.preScale(scale, scale);
			// At the end of a run, the plane loops again if no result has arrived (mStatus still
			// Integer.MAX_VALUE); otherwise the result is shown.
			if(interpolatedTime >= 1f){
				mIsAnimationStoped = true;
				if(mStatus == Integer.MAX_VALUE){
					mImageViewPlain.clearAnimation();
					mImageViewPlain.startAnimation(mPlainAnimation);
					mIsAnimationStoped = false;
				}else{
					showResult();
				}
			}
		}
	};
	private PlainAnimation mPlainAnimation = new PlainAnimation();

	/**发送结果状态，Integer.MAX_VALUE表示结果尚未返回*/
	private int mStatus = Integer.MAX_VALUE;
	
	/**
	 * Stores the status and shows it at once only if the plane has already finished; otherwise the
	 * plane's final frame calls showResult.
	 */
	private void setSendResult(int statues){
		mStatus = statues;
		if(mIsAnimationStoped){
			showResult();
		}
	}
	
	/**
	 * A status of 1 shows the result image and the count text formatted with aid.msg, and 2 shows
	 * the not-enough-money text. Any other value only makes the count text visible with whatever
	 * text it already holds.
	 */
	private void showResult(){
		int statues = mStatus;
		sendNum.setVisibility(View.VISIBLE);	
		if(statues==1){
			sendResult.setVisibility(View.VISIBLE);
			sendNum.setText(String.format(getString(R.string.around_accosethelp_sendnum), aid.msg));
		}else if (statues == 2){
			sendNum.setText(getString(R.string.around_accosethelp_notenoughmoney));
		}
	}



	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if(XHEventCode.HTTP_SendAccosted==evt.getEventCode()){
			sendMsgResult=2;
			if(evt.isSuccess()){
				sendMsgResult=(Integer)evt.getReturnParamAtIndex(0);
			}
			setSendResult(sendMsgResult);
		}
	}


}
