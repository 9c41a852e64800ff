/*
 * Form for signing in at a merchant and/or leaving a comment on it. The "id", "type" (default 1)
 * and "sign" (default true) extras pick the merchant, the score label and whether a sign request
 * is sent at once. The user sets an overall star rating plus taste, environment and service grades
 * from three five-step rows, each worth 2 to 10. The title-bar button checks the input and pushes
 * HTTP_AddMerchantComment. Both HTTP runners are registered in onCreate before any event is
 * pushed, and a successful comment closes the screen.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.EditTextNumPromptHelper;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class RegistrationActivity extends XHBaseActivity implements RatingBar.OnRatingBarChangeListener{
	
	protected int mType;
	protected String mId;
	
	@ViewInject(id=R.id.tvScoreTip)
	TextView mTextViewScoreTip;
	@ViewInject(id=R.id.tvTasteFlag)
	TextView mTextViewTasteFlag;
	@ViewInject(id=R.id.rb)
	RatingBar mRatingBar;
	@ViewInject(id=R.id.ivArrow)
	View mViewArrow;
	@ViewInject(id=R.id.tvTasteGrade)
	TextView mTextViewTasteGrade;
	@ViewInject(click="onClick",id=R.id.tvTaste1)
	TextView mViewTaste1;
	@ViewInject(click="onClick",id=R.id.tvTaste2)
	TextView mViewTaste2;
	@ViewInject(click="onClick",id=R.id.tvTaste3)
	TextView mViewTaste3;
	@ViewInject(click="onClick",id=R.id.tvTaste4)
	TextView mViewTaste4;
	@ViewInject(click="onClick",id=R.id.tvTaste5)
	TextView mViewTaste5;
	@ViewInject(id=R.id.tvEnvironmentGrade)
	TextView mTextViewEnvironmentGrade;
	@ViewInject(click="onClick",id=R.id.tvEnvironment1)
	TextView mViewEnv1;
	@ViewInject(click="onClick",id=R.id.tvEnvironment2)
	TextView mViewEnv2;
	@ViewInject(click="onClick",id=R.id.tvEnvironment3)
	TextView mViewEnv3;
	@ViewInject(click="onClick",id=R.id.tvEnvironment4)
	TextView mViewEnv4;
	@ViewInject(click="onClick",id=R.id.tvEnvironment5)
	TextView mViewEnv5;
	
	@ViewInject(id=R.id.tvServiceGrade)
	TextView mTextViewServiceGrade;
	@ViewInject(click="onClick",id=R.id.tvService1)
	TextView mViewService1;
	@ViewInject(click="onClick",id=R.id.tvService2)
	TextView mViewService2;
	@ViewInject(click="onClick",id=R.id.tvService3)
	TextView mViewService3;
	@ViewInject(click="onClick",id=R.id.tvService4)
	TextView mViewService4;
	@ViewInject(click="onClick",id=R.id.tvService5)
	TextView mViewService5;
	@ViewInject(id=R.id.tvTip)
	View mViewTip;
	@ViewInject(id=R.id.viewTip)
	View mViewTip1;
	
	@ViewInject(id=R.id.et)
	EditText mEditText;
	@ViewInject(id=R.id.etPer)
	EditText mEditTextPer;
	@ViewInject(id=R.id.viewPer)
	View mViewPer;

	private int mTaste;
	private int mEnv;
	private int mService;
	private List<TextView> mTasteViews = new ArrayList<TextView>();
	private List<TextView> mEnvViews = new ArrayList<TextView>();
	private List<TextView> mServiceViews = new ArrayList<TextView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.finish);
		
		mId = getIntent().getStringExtra("id");
		// mType indexes merchant_score_type as mType - 1, so it must lie between 1 and that
		// array's length, or the lookup throws.
		mType = getIntent().getIntExtra("type", 1);
		boolean bSign = getIntent().getBooleanExtra("sign", true);
		FinalActivity.initInjectedView(this);
		// The per-person price field is shown only for type 1; the runner leaves out an empty
		// price.
		if(mType != 1){
			mViewPer.setVisibility(View.GONE);
		}
		
		mTasteViews.add(mViewTaste1);
		mTasteViews.add(mViewTaste2);
		mTasteViews.add(mViewTaste3);
		mTasteViews.add(mViewTaste4);
		mTasteViews.add(mViewTaste5);
		
		mEnvViews.add(mViewEnv1);
		mEnvViews.add(mViewEnv2);
		mEnvViews.add(mViewEnv3);
		mEnvViews.add(mViewEnv4);
		mEnvViews.add(mViewEnv5);
		
		mServiceViews.add(mViewService1);
		mServiceViews.add(mViewService2);
		mServiceViews.add(mViewService3);
		mServiceViews.add(mViewService4);
		mServiceViews.add(mViewService5);
		
		String[] types = getResources().getStringArray(R.array.merchant_score_type);
		String type = types[mType - 1];
		mTextViewTasteFlag.setText(type);
		
		mTextViewScoreTip.setText(getString(R.string.merchant_sign_tip1, type));
		
		// With a max of 100, the submitted star is progress / 10; for example, progress 45 sends
		// 4.5.
		mRatingBar.setMax(100);
		mRatingBar.setOnRatingBarChangeListener(this);
		
		new EditTextNumPromptHelper(mEditText, (TextView)findViewById(R.id.tvPrompt), 
				10, R.string.et_num_prompt);
		
		// Runners are registered before the sign event below is pushed, so that event already has
		// a handler.
		mEventManager.registerEventRunner(XHEventCode.HTTP_AddSign, new AddSignRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_AddMerchantComment, new AddMerchantCommentRunner());
		
		if(bSign){
			// INVISIBLE keeps the tip's space until a successful sign makes it VISIBLE in
			// onEventRunEnd; in comment-only mode both tip views are removed from the layout.
			mViewTip.setVisibility(View.INVISIBLE);
			pushEvent(XHEventCode.HTTP_AddSign, mId);
		}else{
			mViewTip.setVisibility(View.GONE);
			mViewTip1.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Reads the same "sign" extra with the same default as onCreate, so the title always
		// matches the mode.
		if(getIntent().getBooleanExtra("sign", true)){
			ba.mTitleTextStringId = R.string.merchant_sign_title;
		}else{
			ba.mTitleTextStringId = R.string.add_comments;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		mEventManager.runEvent(XHEventCode.Set_SoftInputMode, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onTitleRightButtonClicked(View viewTitleRight) {
		super.onTitleRightButtonClicked(viewTitleRight);
		
		String info = mEditText.getText().toString();
		float star = (float)mRatingBar.getProgress() / 10;
		String price = mEditTextPer.getText().toString();
		
		// Checks run in order: all four scores set, then comment not empty, then at least 10
		// characters. Only the first failing check shows a toast.
		if(star == 0 || mTaste == 0 || mEnv == 0 || mService == 0){
			mToastManager.show(R.string.toast_merchant_comment_no_score);
		}else if(TextUtils.isEmpty(info)){
			mToastManager.show(R.string.toast_input_comments);
		}else if(info.length() < 10){
			mToastManager.show(R.string.toast_comment_short);
		}else{
			
			// The parameter order is id, star, taste, service, env, info, price;
			// AddMerchantCommentRunner reads them by these indexes, so service comes before env
			// here.
			pushEvent(XHEventCode.HTTP_AddMerchantComment,
					mId, star, mTaste, mService, mEnv, info, price);
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// move the arrow under the current rating position
		int eachWidth = SystemUtils.dipToPixel(this, 40);
		int totalWidth = eachWidth * 5;
		int onWidth = totalWidth * ratingBar.getProgress() / ratingBar.getMax();
		int padding = (onWidth - totalWidth/2)*2;
		if(padding > 0){
			mViewArrow.setPadding(padding, 0, 0, 0);
		}else{
			mViewArrow.setPadding(0, 0, Math.abs(padding), 0);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// The sign tip appears only on success; a failed sign leaves it invisible, and the form
		// stays usable.
		if(code == XHEventCode.HTTP_AddSign){
			if(event.isSuccess()){
				mViewTip.setVisibility(View.VISIBLE);
			}
		}else if(code == XHEventCode.HTTP_AddMerchantComment){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_comments_success);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tvTaste1
				|| id == R.id.tvTaste2
				|| id == R.id.tvTaste3
				|| id == R.id.tvTaste4
				|| id == R.id.tvTaste5){
			
			mTaste = handleViews(mTasteViews, v, mTextViewTasteGrade);
		}else if(id == R.id.tvEnvironment1
				|| id == R.id.tvEnvironment2
				|| id == R.id.tvEnvironment3
				|| id == R.id.tvEnvironment4
				|| id == R.id.tvEnvironment5){
			
			mEnv = handleViews(mEnvViews, v, mTextViewEnvironmentGrade);
		}else if(id == R.id.tvService1
				|| id == R.id.tvService2
				|| id == R.id.tvService3
				|| id == R.id.tvService4
				|| id == R.id.tvService5){
			
			mService = handleViews(mServiceViews, v, mTextViewServiceGrade);
		}
	}
	
	/**
	 * Highlights every view up to and including the clicked one (the first with the left drawable,
	 * index 4 with the right one, the others with the middle one) and greys out the rest. It then
	 * shows evaluate_grade[on] and returns (on + 1) * 2; for example, clicking the third view
	 * returns 6. The list must have five views for the end drawables to fit, and if v is not in
	 * the list, every view stays highlighted and 2 is returned.
	 */
	protected int handleViews(List<TextView> views,View v,TextView textView){
		// highlight the clicked view and all before it, grey out the rest
		boolean bAfter = true;
		int index = 0,on = 0;
		for(TextView tv : views){
			if(tv == v){
				on = index;
				tv.setBackgroundResource(index == 0 ? R.drawable.contast_shop_score_left : 
					( index == 4 ? R.drawable.contast_shop_score_right : R.drawable.contast_shop_score_middle));
				tv.setTextColor(getResources().getColor(R.color.white));
				bAfter = false;
			}else{
				if(bAfter){
					tv.setBackgroundResource(index == 0 ? R.drawable.contast_shop_score_left : 
						( index == 4 ? R.drawable.contast_shop_score_right : R.drawable.contast_shop_score_middle));
					tv.setTextColor(getResources().getColor(R.color.white));
				}else{
					tv.setBackgroundResource(0);
					tv.setTextColor(getResources().getColor(R.color.gray));
				}
			}
			index++;
		}
		String[] strings = getResources().getStringArray(R.array.evaluate_grade);
		textView.setText(strings[on]);
		return (on + 1) * 2;
	}
	
	/**
	 * Posts only the merchant id as "sid". Success is set only if doPost returns without throwing;
	 * the response body is not read.
	 */
	private static class AddSignRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("sid", id);
			doPost("http://admin.app.example/api/api.php?m=Store&a=addsign", mapValues);
			
			event.setSuccess(true);
		}
		
	}

	private static class AddMerchantCommentRunner extends HttpRunner{
		
		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			// Star is a Float and the grades are Integers, so toString is used for them, while the
			// id, info and price are cast as Strings.
			String star = event.getParamAtIndex(1).toString();
			String taste = event.getParamAtIndex(2).toString();
			String service = event.getParamAtIndex(3).toString();
			String env = event.getParamAtIndex(4).toString();
			String info = (String) event.getParamAtIndex(5);
			String price = (String) event.getParamAtIndex(6);
			
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("sid", id);
			mapValues.put("star", star);
			mapValues.put("taste", taste);
			mapValues.put("service", service);
			mapValues.put("environment", env);
			mapValues.put("info", info);
			if(!TextUtils.isEmpty(price)){
				mapValues.put("price", price);
			}
			doPost("http://admin.app.example/api/api.php?m=Store&a=addcomment", mapValues);
			
			event.setSuccess(true);
		}
	}
}
