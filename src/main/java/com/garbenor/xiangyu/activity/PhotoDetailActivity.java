/*
 * Lets a merchant set the name, price, rating and category of one photo or video, then either
 * saves it through add/update events or uploads it to the server. onCreate fills a
 * MerchantPhotoInfo from the intent's "info", "draft" or raw path extras, builds the category
 * views and restores stored values. changeIndexTo keeps the visible marker, rating and price views
 * in step with mCurrentIndex. The title-right button runs perpareData and one set of checks, then
 * calls either savePhoto or the upload chain, in which onEventRunEnd passes each returned file URL
 * to the next event until UploadRunner posts the form. In upload mode, back press can store the
 * screen as a Draft, which a later launch reads back.
 */
package com.garbenor.xiangyu.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.FilePaths;
import com.garbenor.core.ToastManager;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.Draft;
import com.garbenor.xiangyu.model.MerchantPhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * Handles clicks on its own views (registered in findView) and the Get_UserInputName and
 * Get_PhotoComment events in onEventRun.
 */
public class PhotoDetailActivity extends MerchantDBActivity implements EventManager.OnEventRunner{
	
	private ImageView mImageViewPhoto;//封面
	private TextView mTextViewName;//命名
	private TextView mTextViewPrice;//价格
	private RatingBar mRatingBar;//评分
	private ImageView mImageViewPlay;
	private TextView mTextView1;
	private TextView mTextView2;
	private TextView mTextView3;
	
	/**
	 * Marker views in list order index_1, index_2, index_4, index_3; position i is shown for
	 * category i+1, so category 3 shows index_4 and category 4 shows index_3.
	 */
	private ArrayList<View> mIndexView = new ArrayList<View>();
	/**
	 * 1-based selected category, 1 to 4; set only by changeIndexTo and used both as the sort value
	 * and to pick the validation rules.
	 */
	private int mCurrentIndex = 1;//照片类型
	
	/**
	 * Replaced by a label array read from resources in initTextViewType.
	 */
	private String []mTypes = new String[4];
	/**
	 * One label array per main category, in the order initTypes is called, so entry main_classify
	 * - 1 belongs to that category.
	 */
	private ArrayList<String []> mAllType = new ArrayList<String []>();

	/**
	 * Picks Request_AddPhotoInfo over Request_UpdatePhotoInfo in savePhoto and, when false, makes
	 * initUI restore the stored values.
	 */
	private Boolean mIsNew = false;//是否新增，默认否，修改

	private MerchantPhotoInfo mPhotoInfo;
	
	/**
	 * Categories 1 to 4 get the three text tabs and a label array; 5 and up hide them, show
	 * category 4 on screen and send sort "1".
	 */
	private int main_classify = 0;
	
	/**
	 * Set by initUI only for videos, so runUpload can write it to a file before posting.
	 */
	private Bitmap mBmpThumb;
	
	/**
	 * Current hint of the name field; perpareData treats a name equal to it as not entered.
	 */
	private String mName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//某项名称
		mEventManager.registerEventRunner(XHEventCode.Get_UserInputName, this);
		
		//获取照片评分
		mEventManager.registerEventRunner(XHEventCode.Get_PhotoComment, this);
		
		addTextButtonInTitleRight(R.string.complete);
		
		mIsNew = getIntent().getBooleanExtra("isNew", false);

		// When this is absent, the photo is built below from a draft or from the raw path extras.
		mPhotoInfo = (MerchantPhotoInfo) getIntent().getSerializableExtra("info");
		
		initTypes(R.array.merchant_type1_photos);
		initTypes(R.array.merchant_type2_photos);
		initTypes(R.array.merchant_type3_photos);
		initTypes(R.array.merchant_type4_photos);
		
		findView();
		
		// setMax sets the bar's progress maximum; ratings elsewhere are set and read with
		// setRating and getRating.
		mRatingBar.setMax(100);
		
		if(mPhotoInfo == null){
			mPhotoInfo = new MerchantPhotoInfo();
			Draft d = (Draft)getIntent().getSerializableExtra("draft");
			if(d == null){
				// Defaults to 1 when missing; the boolean "type" extra decides whether "path" is
				// stored as a video or a photo path.
				main_classify = getIntent().getIntExtra("main_classify", 1);
				mPhotoInfo.setmMainType(String.valueOf(main_classify));
				mPhotoInfo.setmIsVideo(getIntent().getBooleanExtra("type", false));
				if(mPhotoInfo.getmIsVideo()){
					mPhotoInfo.setmVideoPath(getIntent().getStringExtra("path"));
				}else{
					mPhotoInfo.setmPhotoPath(getIntent().getStringExtra("path"));
				}
			}else{
				// A draft restores the fields written in onBackPressed; merchantStar holds the raw
				// rating, not the doubled upload value.
				main_classify = d.merchantType;
				mPhotoInfo.setmMainType(String.valueOf(d.merchantType));
				mPhotoInfo.setmIsVideo(d.isVideo());
				if(mPhotoInfo.getmIsVideo()){
					mPhotoInfo.setmVideoPath(d.getPhotopath());
				}else{
					mPhotoInfo.setmPhotoPath(d.getPhotopath());
				}
				mPhotoInfo.setmName(d.merchantPhotoName);
				mPhotoInfo.setmPrice(d.merchantPhotoPrice);
				mPhotoInfo.setmScore(String.valueOf(d.merchantStar));
				mPhotoInfo.setmType(String.valueOf(d.merchantSort));
				// changeIndexTo runs before the name, price and rating are set because it clears
				// the rating and price.
				changeIndexTo(Integer.valueOf(mPhotoInfo.getmType()));
				mTextViewName.setText(mPhotoInfo.getmName());
				mTextViewPrice.setText(mPhotoInfo.getmPrice());
				mRatingBar.setRating(Float.valueOf(mPhotoInfo.getmScore()));
			}
		}else{
			// The stored main type must be numeric, or Integer.valueOf throws.
			main_classify = Integer.valueOf(mPhotoInfo.getmMainType());
		}
		
		// Categories below 5 index mAllType with main_classify - 1, so a value of 0 or less fails
		// there.
		if(main_classify < 5){
			showTextType(true);
			initTextViewType(main_classify - 1);
		}else{
			showTextType(false);
			// Without text tabs only the fourth category applies, which hides rating and price.
			changeIndexTo(4);
		}
		
		// Runs now that main_classify is known; the call made inside findView saw 0 and set the
		// generic hint.
		initNameText();
		
		initUI();
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_UploadMerchantPhoto, new UploadRunner());
	}
	
	
	/**
	 * Only changeIndexTo for category 1 and onCreate call this; other categories use
	 * resetNameText.
	 */
	private void initNameText(){
		//初始化命名
		switch(main_classify){
		case 1: mName = getResources().getString(R.string.input_food_name);
		break;
		case 2: mName = getResources().getString(R.string.input_room_name);
		break;
		case 3: mName = getResources().getString(R.string.input_scenic_name);
		break;
		case 4: mName = getResources().getString(R.string.input_project_name);
			break;
		default: mName = getResources().getString(R.string.input_photo_name);
		break;
		}
		mTextViewName.setHint(mName);
	}
	
	private void showTextType(Boolean isShow){
		//是否显示文字类别
		if(isShow){
			findViewById(R.id.tab1).setVisibility(View.VISIBLE);
			findViewById(R.id.tab2).setVisibility(View.VISIBLE);
			findViewById(R.id.tab3).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.tab1).setVisibility(View.GONE);
			findViewById(R.id.tab2).setVisibility(View.GONE);
			findViewById(R.id.tab3).setVisibility(View.GONE);
		}
	}
	
	/**
	 * type is main_classify - 1; each label array needs at least three entries.
	 */
	private void initTextViewType(int type){
		//初始化文字类别
		mTypes = mAllType.get(type);
		mTextView1.setText(mTypes[0]);
		mTextView2.setText(mTypes[1]);
		mTextView3.setText(mTypes[2]);
		
	}
	private void initTypes(int id){
		//初始化可选照片类别
		String []types = getResources().getStringArray(id);
		mAllType.add(types);
	}
	
	/**
	 * Also resets the rating to 0, so any rating to keep must be set after this call.
	 */
	private void showRating(Boolean show){
		//显示评分
		View v = findViewById(R.id.rating);
		mRatingBar.setRating(0);
		showView(v, show);
	}
	
	/**
	 * Hiding uses INVISIBLE, which keeps the view's space in the layout, unlike the GONE used in
	 * showTextType.
	 */
	private void showView(View v,Boolean show){
		//显示view
		if(show){
			v.setVisibility(View.VISIBLE);
		}else{
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Clears the entered price whether the view is shown or hidden, so switching category drops
	 * it.
	 */
	private void showPriceView(Boolean show){
		//显示输入价格
		View v = findViewById(R.id.input_price);
		mTextViewPrice.setText("");
		mTextViewPrice.setHint(getString(R.string.input_price));
		showView(v, show);
	}
	
	private void findView(){
		//初始化各种view
		mImageViewPhoto = (ImageView) findViewById(R.id.iamge);
		
		mTextViewName = (TextView) findViewById(R.id.input_foodname);
		// The activity is the listener for these views; onClick dispatches by view id.
		mTextViewName.setOnClickListener(this);
		
		mTextViewPrice = (TextView) findViewById(R.id.input_price);
		mTextViewPrice.setOnClickListener(this);
		
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
		
		mImageViewPlay = (ImageView) findViewById(R.id.play);
		
		mTextView1 = (TextView) findViewById(R.id.food);
		mTextView1.setOnClickListener(this);
		
		mTextView2 = (TextView) findViewById(R.id.environment);
		mTextView2.setOnClickListener(this);
		
		mTextView3 = (TextView) findViewById(R.id.price_list);
		mTextView3.setOnClickListener(this);
		
		findViewById(R.id.other).setOnClickListener(this);
		
		// Order matters: changeIndexTo maps list position to category, as described at mIndexView.
		initIndexView(R.id.index_1);
		initIndexView(R.id.index_2);
		initIndexView(R.id.index_4);//索引4在3之前
		initIndexView(R.id.index_3);
		
		//初始时为菜式
		changeIndexTo(1);
		
		// Returning false leaves the touch unconsumed, so the RatingBar still handles it.
		mRatingBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
	
	private void initIndexView(int id){
		//指示框
		mIndexView.add(findViewById(id));
	}
	
	private void initUI(){
		mTextViewName.setHint(mName);
		if(!mIsNew){
			// The stored type must be numeric. For categories 1..4 changeIndexTo runs first because
			// it clears the rating and price that are restored below.
			if(main_classify < 5){
				changeIndexTo(Integer.valueOf(mPhotoInfo.getmType()));
			}
			mTextViewName.setText(mPhotoInfo.getmName());
	
			// Type 1 restores price and rating, types 2 and 3 only the rating; other types stay
			// cleared.
			if(Integer.valueOf(mPhotoInfo.getmType()) == 1){
				mTextViewPrice.setText(mPhotoInfo.getmPrice());
				mRatingBar.setRating(Float.valueOf(mPhotoInfo.getmScore()));
			}
			if(Integer.valueOf(mPhotoInfo.getmType()) == 2||Integer.valueOf(mPhotoInfo.getmType()) == 3){
				mRatingBar.setRating(Float.valueOf(mPhotoInfo.getmScore()));
			}
		}
		if(mPhotoInfo.getmIsVideo()){
			// The thumbnail is also kept in mBmpThumb, because runUpload posts it before the
			// video.
			Bitmap bm = SystemUtils.getVideoThumbnail(mPhotoInfo.getmVideoPath());
			mImageViewPhoto.setImageBitmap(bm);
			mImageViewPlay.setVisibility(ImageView.VISIBLE);
			mBmpThumb = bm;
		}else{
			// Dropping FinalBitmap's memory cache for this path makes the image load again instead
			// of coming from cache.
			FinalBitmap.create(PhotoDetailActivity.this).clearMemoryCache(mPhotoInfo.getmPhotoPath());
			XHApplication.setBitmapEx(mImageViewPhoto, mPhotoInfo.getmPhotoPath(), R.drawable.default_pic_126);
			mImageViewPlay.setVisibility(ImageView.GONE);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		// Title shown for this screen.
		attribute.mTitleTextStringId = R.string.upload_photo;
	}

	/**
	 * An index outside 1 to 4 hides every marker, keeps the old mCurrentIndex and hides rating and
	 * price. Example: changeIndexTo(3) shows position 2 (index_4), sets mCurrentIndex to 3, shows
	 * the rating, hides and clears the price and sets the generic hint.
	 */
	private void changeIndexTo(int index){
		//切换照片分类
		for(int i=0;i<mIndexView.size();++i){
			if(i == index-1){
				mIndexView.get(i).setVisibility(View.VISIBLE);
				mCurrentIndex = i+1;
			}else{
				mIndexView.get(i).setVisibility(View.GONE);
			}
		}
		if(index == 1){
			showRating(true);
			showPriceView(true);
			initNameText();
		}else if(index == 2 || index == 3){
			showRating(true);
			showPriceView(false);
			resetNameText();
		}else{
			showRating(false);
			showPriceView(false);
			resetNameText();
		}
	}
	
	private void resetNameText(){
		mName = getString(R.string.input_photo_name);
		mTextViewName.setHint(mName);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.food:
			changeIndexTo(1);
			break;
		case R.id.environment:
			changeIndexTo(2);
			break;
		case R.id.price_list:
			changeIndexTo(3);
			break;
		case R.id.other:
			changeIndexTo(4);
			break;
		case R.id.input_foodname:
			// In upload mode, categories 1 to 3 get names from InputNameActivity, whose result
			// comes back as Get_UserInputName; category 4 and non-upload mode use the inline
			// dialog.
			if(getIntent().getBooleanExtra("upload", false)){
				if(mCurrentIndex == 4){
					showInputName();
				}else{
					launchInputNameActivity();
				}
			}else{
				showInputName();
			}
			break;
		case R.id.input_price:
			showInputPrice();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Digits-only input; an empty entry leaves the current price text as it is.
	 */
	private void showInputPrice(){
		//显示输入价格dialog
        final Dialog dialog = new Dialog(this, R.style.AlertDialog);  
        dialog.setContentView(R.layout.dialog_input);  
        final EditText mEditTextPrice = (EditText) dialog.findViewById(R.id.et);
        mEditTextPrice.setHint(getResources().getString(R.string.please_input_price));
        mEditTextPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String price = mEditTextPrice.getText().toString();
				if(!"".equals(price)){
					mTextViewPrice.setText(price);
				}
				dialog.dismiss();
			}
		});
        dialog.show();
	}
	
	private void showInputName(){
		//显示输入名称的dialog
        final Dialog dialog = new Dialog(this, R.style.AlertDialog);  
        dialog.setContentView(R.layout.dialog_input);  
        final EditText mEditTextPrice = (EditText) dialog.findViewById(R.id.et);
        mEditTextPrice.setHint(getResources().getString(R.string.please_input_name));
        mEditTextPrice.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text keeps the old name.
				String name = mEditTextPrice.getText().toString();
				if(!"".equals(name)){
					mTextViewName.setText(name);
				}
				dialog.dismiss();
			}
		});
        dialog.show();
	}
	
	/**
	 * All values go as strings; the chosen name returns through Get_UserInputName in onEventRun.
	 */
	private void launchInputNameActivity(){
		//进入名称输入页面
		Bundle bundle = new Bundle();
		bundle.putString("id", getIntent().getStringExtra("id"));
		bundle.putString("name", mTextViewName.getText().toString());
		bundle.putString("hintname", mName);
		bundle.putString("classify", main_classify+"");
		bundle.putString("type", mCurrentIndex+"");
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, InputNameActivity.class,bundle);
	}

	/**
	 * Sort is "1" for main_classify 5 and up. A name equal to the hint is skipped, so mPhotoInfo
	 * keeps any name it had. Score is the rating as text, e.g. 3.5 stars gives "3.5", or "0" when
	 * unrated.
	 */
	private void perpareData(){
		//从界面收集照片数据
		
		if(main_classify >= 5){
			mPhotoInfo.setmType("1");
		}else{
			mPhotoInfo.setmType(mCurrentIndex+"");			
		}
		
		String photoName = ""+mTextViewName.getText();
		if(!mName.equals(photoName)){
			mPhotoInfo.setmName(photoName);
		}	
		
		String price = ""+mTextViewPrice.getText();
		mPhotoInfo.setmPrice(price);
		
		if(mRatingBar.getRating()>0){
			mPhotoInfo.setmScore(mRatingBar.getRating()+"");
		}else{
			mPhotoInfo.setmScore("0");
		}
	}
	
	/**
	 * Rules follow mCurrentIndex: category 1 needs name, price and a nonzero score; 2 and 3 need
	 * name and score; any other only a name. Only the empty string is rejected, so a null name
	 * passes. On success it saves and finishes at once.
	 */
	private void checkBeforeSave(){
		perpareData();
		if("".equals(mPhotoInfo.getmName()) || "".equals(mPhotoInfo.getmType())){
			showNoticeDialog();
		}else{
			if(mCurrentIndex == 1){
				if("".equals(mPhotoInfo.getmPrice()) || "0".equals(mPhotoInfo.getmScore())){
					showNoticeDialog();
				}else{
					savePhoto();
					finish();
				}
			}else if(mCurrentIndex == 2 || mCurrentIndex == 3){
				if("0".equals(mPhotoInfo.getmScore())){
					showNoticeDialog();
				}else{
					savePhoto();
					finish();
				}
			}else{
				savePhoto();
				finish();
			}
			
		}
	}
	

	
	private void showNoticeDialog(){
		ToastManager.getInstance(this).show(R.string.disallow_save);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The "upload" extra chooses between posting to the server and saving through events.
		if(getIntent().getBooleanExtra("upload", false)){
			checkBeforeUpload();
		}else{
			checkBeforeSave();
		}	
	}
	
	/**
	 * Only the first step of the upload; the result reaches onEventRunEnd tagged "1". For a video
	 * the thumbnail is written to the picture-choose path and posted first.
	 */
	private void runUpload() {
		if(mPhotoInfo.getmIsVideo()){
			FileHelper.saveBitmapToFile(FilePaths.getPictureChooseFilePath(), mBmpThumb);
			pushEvent(XHEventCode.HTTP_PostFile, "1",FilePaths.getPictureChooseFilePath());
		}else{
			pushEvent(XHEventCode.HTTP_PostFile, "1",mPhotoInfo.getmPhotoPath());
		}
	}

	/**
	 * Same checks as checkBeforeSave, but it starts the upload and does not finish; the screen
	 * closes when HTTP_UploadMerchantPhoto succeeds.
	 */
	private void checkBeforeUpload(){
		//投稿检查
		perpareData();
		if("".equals(mPhotoInfo.getmName()) || "".equals(mPhotoInfo.getmType())){
			showNoticeDialog();
		}else{
			if(mCurrentIndex == 1){
				if("".equals(mPhotoInfo.getmPrice()) || "0".equals(mPhotoInfo.getmScore())){
					showNoticeDialog();
				}else{
					runUpload();
				}
			}else if(mCurrentIndex == 2 || mCurrentIndex == 3){
				if("0".equals(mPhotoInfo.getmScore())){
					showNoticeDialog();
				}else{
					runUpload();
				}
			}
			else{
				runUpload();
			}
			
		}
	}
	
	private void savePhoto(){
		//保存用户照片
		if(mIsNew){
			mEventManager.runEvent(XHEventCode.Request_AddPhotoInfo, mPhotoInfo);
		}else{
			mEventManager.runEvent(XHEventCode.Request_UpdatePhotoInfo, mPhotoInfo);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_PostFile){
			if(event.isSuccess()){
				String type = (String) event.getParamAtIndex(0);
				String url = (String) event.getReturnParamAtIndex(0);
				if("1".equals(type)){
					if(mPhotoInfo.getmIsVideo()){
						//缩略图已上传，再上传视频
						pushEvent(XHEventCode.HTTP_PostFile, "2",mPhotoInfo.getmVideoPath(),null, null,null,url);
					}else{
						String sort =String.valueOf(mCurrentIndex);
						if(main_classify >= 5){
							sort = "1";
						}
						String name = mTextViewName.getText().toString();
						String price = mTextViewPrice.getText().toString();
						// The server gets twice the rating: 3.5 stars is sent as 7.0.
						float star = mRatingBar.getRating()*2;
						pushEvent(XHEventCode.HTTP_UploadMerchantPhoto,getIntent().getStringExtra("id"), "1", sort,name,price,star,url);
					}
				}else if("2".equals(type)){
					// Reads back the thumbnail URL pushed at index 5 along with tag "2".
					String thumbUrl = (String) event.getParamAtIndex(5);
					String sort =String.valueOf(mCurrentIndex);
					if(main_classify >= 5){
						sort = "1";
					}
					String name = mTextViewName.getText().toString();
					String price = mTextViewPrice.getText().toString();
					float star = mRatingBar.getRating()*2;
					pushEvent(XHEventCode.HTTP_UploadMerchantPhoto, getIntent().getStringExtra("id"), "2", sort,name,price,star,thumbUrl,url);
				}
			}
		}else if(code == XHEventCode.HTTP_UploadMerchantPhoto){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_upload_success);
				// A successful upload started from a draft removes that draft.
				Draft d = (Draft) getIntent().getSerializableExtra("draft");
				if(d != null){
					Draft.deleteDraft(d);
				}
				finish();
			}
		}
	}
	
	@Override
    public void onBackPressed() {
		// Upload mode offers to keep the work as a draft; the other button just closes.
		if(getIntent().getBooleanExtra("upload", false)){
			showYesNoDialog(R.string.sure, 
					R.string.cancel,
					R.string.photo_savetodraft, //Message
					new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								Draft d = (Draft) getIntent().getSerializableExtra("draft");
								if(d == null){
									// The new draft ID is the current time in milliseconds and
									// also names the copied media file.
									d = new Draft(String.valueOf(System.currentTimeMillis()),true);
									d.setIsVideo(mPhotoInfo.getmIsVideo());
									if(d.isVideo()){
										// The chosen media is copied under the photodraft folder
										// with an extension matching its kind.
										d.setPhotopath(IMFilePathManager.getInstance().getMessageFolderPath()+File.separator+"photodraft"+File.separator+d.getID()+".mp4");
										FileHelper.copyFile(d.getPhotopath(), mPhotoInfo.getmVideoPath());
									}else{
										d.setPhotopath(IMFilePathManager.getInstance().getMessageFolderPath()+File.separator+"photodraft"+File.separator+d.getID()+".png");
										FileHelper.copyFile(d.getPhotopath(), mPhotoInfo.getmPhotoPath());
									}
									d.merchantId = getIntent().getStringExtra("id");
									d.merchantType = Integer.parseInt(mPhotoInfo.getmMainType());
								}
								// Written for new and existing drafts alike; merchantStar stores
								// the raw rating that onCreate passes back to setRating.
								d.merchantPhotoName = mTextViewName.getText().toString();
								d.merchantPhotoPrice = mTextViewPrice.getText().toString();
								d.merchantSort = mCurrentIndex;
								d.merchantStar = mRatingBar.getRating();
								Draft.saveDraft(d);
								finish();
							}else{
								finish();
							}
						}
					});
		}else{
			// The positive button only dismisses; the other button closes without saving.
			showYesNoDialog(R.string.cancel,
					R.string.ok,
					R.string.notice_nosave, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								dialog.dismiss();
							}else{
								dialog.dismiss();
								finish();
							}
						}
			
					});
		}

    }
	
	/**
	 * Reads the eight parameters in the order onEventRunEnd pushes them and posts them as a form.
	 * Media and star use toString because they are not all strings; star arrives as a Float.
	 * setSuccess runs only if doPost returns without throwing.
	 */
	private static class UploadRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String sid = (String) event.getParamAtIndex(0);
			String media = event.getParamAtIndex(1).toString();
			String sort = (String) event.getParamAtIndex(2);
			String name = (String) event.getParamAtIndex(3);
			String price = (String) event.getParamAtIndex(4);
			String star = event.getParamAtIndex(5).toString();
			String pic = (String) event.getParamAtIndex(6);
			String video = (String) event.getParamAtIndex(7);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("sid", sid);
			mapValues.put("media", media);
			mapValues.put("sort", sort);
			mapValues.put("name", name);
			mapValues.put("price", price);
			mapValues.put("star", star);
			mapValues.put("pic", pic);
			// Only the video upload passes a non-empty video URL.
			if(!TextUtils.isEmpty(video)){
				mapValues.put("video", video);
			}
			mapValues.put("phone", XHApplication.getPhoneCheckSet(false));
			doPost("http://admin.merchant-media.example/api/api.php?m=Media&a=upload", mapValues);
			event.setSuccess(true);
		}
		
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		if(event.getEventCode() == XHEventCode.Get_UserInputName){
			String foodName = (String) event.getParamAtIndex(0);
			mTextViewName.setText(foodName);
			mPhotoInfo.setmName(foodName);
		}
		if(event.getEventCode() == XHEventCode.Get_PhotoComment){
			float score = (Float) event.getParamAtIndex(0);
			mRatingBar.setRating(score);
		}
	}
}
