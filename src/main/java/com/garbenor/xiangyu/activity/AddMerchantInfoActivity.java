/*
 * Screen for creating or editing one merchant record: its text fields, business hours, main and
 * second type, child types, price rows, and a strip of photos and videos. onCreate registers the
 * event runners and asks for advertisements. When the DB_ReadMerchant event ends, initData either
 * loads the record named by the intent's "id" extra or starts a new one. Screens opened from here
 * (classify, more types, price editing, map, photo detail) report back through events that
 * onEventRun applies to both mMerchantInfo and the views. Saving copies the fields into the record
 * and fires an add or a refresh request, chosen by mIsNew.
 */
package com.garbenor.xiangyu.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.NormalListAdapter;
import com.garbenor.xiangyu.adapter.TextWheelViewAdapter;
import com.garbenor.xiangyu.model.FMAdvertisement;
import com.garbenor.xiangyu.model.MerchantInfo;
import com.garbenor.xiangyu.model.MerchantPhotoInfo;
import com.garbenor.xiangyu.model.SecondType;
import com.garbenor.xiangyu.model.SecondTypeBody;

import it.sephiroth.android.library.widget.HorizontalVariableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

/**
 * Implements OnEventRunner so that the event codes registered in onCreate are delivered to
 * onEventRun.
 */
public class AddMerchantInfoActivity extends MerchantDBActivity implements EventManager.OnEventRunner{
	
	private EditText mEditTextName;
	private TextView mTextViewType;
	private EditText mEditTextPhone;
	private EditText mEditTextAddress;
	private EditText mEditTextCloseTo;
	private EditText mEditTextFeature;
	private TextView mTextViewBusinessTime;

	private SectionAdapter mSectionAdapter;
	private NormalListAdapter mNormalListAdapter;
	private FooterViewAdapter mFooterViewAdapter;
	private HorizontalVariableListView mHListView;
	private MerchantInfo mMerchantInfo;
	private TextView mTextViewAddName;
	private View mAddChildView;
	private String[] mMerchantType;
	private View mChildType;
	
	/**
	 * Set by perpareData just before it calls onBackPressed, so that call goes straight back
	 * instead of showing the unsaved-changes dialog.
	 */
	private Boolean mIsSaved = false;
	private LinearLayout layout_container;
	
	/**
	 * Stays -1 until a main type is known. Tapping the add-photo tile is refused while it is
	 * negative. It is set from the loaded record, from showSecondType or from runEditMerchantType.
	 */
	private int mType = -1;
	/**
	 * True only for a record created in initData; perpareData uses it to choose between
	 * Requset_AddMerchant and Requset_RefreshMerchant.
	 */
	private Boolean mIsNew = false;
	private TextView mTvChilds;
	/**
	 * Last child-type list received through Add_ChildType.
	 */
	private ArrayList<SecondType> mSecondTypes;

	/**
	 * Bottom sheet built by showAddPhoto; closeDialog dismisses it once a capture source is
	 * picked.
	 */
	private Dialog mDialog;
	
	private ViewFlipper viewFlipper;
	private List<FMAdvertisement> advertisements;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each of these eight codes has a matching branch in onEventRun.
		mEventManager.registerEventRunner(XHEventCode.Run_CopyFile, this);
		mEventManager.registerEventRunner(XHEventCode.Request_AddPhotoInfo, this);
		mEventManager.registerEventRunner(XHEventCode.Request_UpdatePhotoInfo, this);
		mEventManager.registerEventRunner(XHEventCode.Request_DelPhotoInfo, this);
		mEventManager.registerEventRunner(XHEventCode.Edit_Classify, this);
		mEventManager.registerEventRunner(XHEventCode.Edit_Price, this);
		mEventManager.registerEventRunner(XHEventCode.Get_Address, this);
		mEventManager.registerEventRunner(XHEventCode.Add_ChildType, this);
		
		addTextButtonInTitleRight(R.string.save);
		// Views and adapters are built here, before any data arrives. initData and initUI run
		// later from onEventRunEnd and write into them, so they must already exist.
		findView();

		initHListView();
		
		// The result arrives in onEventRunEnd, which fills the ViewFlipper.
		pushEvent(XHEventCode.HTTP_FMGetAdvertisement);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applied on every resume so the layout shrinks, rather than being covered, when the
		// keyboard opens.
		mEventManager.runEvent(XHEventCode.Set_SoftInputMode,
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// initData runs when the DB_ReadMerchant event ends, whatever its success state, so the
		// record lookup waits for that event.
		if (event.getEventCode() == XHEventCode.DB_ReadMerchant) {
			initData();
		}
		if (event.getEventCode() == XHEventCode.HTTP_FMGetAdvertisement) {
			if (event.isSuccess()) {
				// Each advertisement becomes one single-line TextView. The advertisement is stored
				// as the view's tag so OnAdvertItemClcikListener can read it back. An empty list
				// adds nothing and leaves the flipper idle.
				advertisements = (List<FMAdvertisement>) event.getReturnParamAtIndex(0);
				if (advertisements.size() > 0) {
					for (FMAdvertisement advertisement : advertisements) {
						TextView tv = new TextView(this);
						tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_main_icon_ad, 0, 0, 0);
				        tv.setSingleLine();
				        tv.setEllipsize(TextUtils.TruncateAt.END);
				        tv.setText(advertisement.getInfo());
				        tv.setGravity(Gravity.CENTER_VERTICAL);
				        tv.setTextColor(getResources().getColor(R.color.normal_gray));
				        tv.setTextSize(15);
						tv.setPadding(20, 0, 20, 0);
				        tv.setCompoundDrawablePadding(10);
				        tv.setClickable(true);
				        tv.setTag(advertisement);
				        tv.setOnClickListener(new OnAdvertItemClcikListener());
				        viewFlipper.addView(tv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					}
					// Each advertisement stays on screen for 5000 ms before sliding up.
					// startFlipping is skipped if the flipper is already running.
					viewFlipper.setAutoStart(true);
					viewFlipper.setFlipInterval(5000);
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.drawable.push_up_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.drawable.push_up_out));
					if (viewFlipper.isAutoStart() && !viewFlipper.isFlipping()) {
						viewFlipper.startFlipping();
					}
				}
			}
		}
	}
	
	/**
	 * Looks up the record by the intent's "id" extra. If it is found, its numeric mType_id becomes
	 * mType and the form is filled. If not, a blank record is created, mType stays -1 and the
	 * record is marked new.
	 */
	private void initData() {
		mMerchantType = getResources().getStringArray(R.array.merchant_name);
		MerchantInfo merchantInfo = findInfoById(getIntent().getStringExtra("id"));
		if (merchantInfo != null) {
			mMerchantInfo = merchantInfo;
			mType = Integer.valueOf(mMerchantInfo.mType_id);
			initUI();
		} else {
			mMerchantInfo = new MerchantInfo();
			// A new merchant's id is built from the user id and the wall-clock time in
			// milliseconds.
			mMerchantInfo.mId = IMKernel.getInstance().getUserId()
					+ System.currentTimeMillis() + "";
			// Example: user id "u1" at time 1000 ms gives the id "u11000".
			mIsNew = true;
		}
	}
	
	/**
	 * Folder inside the cache directory where Run_CopyFile writes copies of chosen pictures,
	 * videos and video thumbnails.
	 */
	private String getDraftPhotoPathParent() {
		return getDefaultCacheDir() + "/photoinfo";
	}
	
	/**
	 * Built from external storage, "/Android/data/", the application's package name and "/cache".
	 */
	public String getDefaultCacheDir() {
		return Environment.getExternalStorageDirectory() + "/Android/data/"
				+ XHApplication.getApplication().getPackageName() + "/cache";
	}
	
	/**
	 * Copies the loaded record into the widgets. For main types 2, 3 and 4, which are the types
	 * that show the add-price view, the saved price rows are rebuilt one by one. Child types are
	 * shown only when the list is non-null and non-empty. Finally, the photo strip is replaced
	 * with the record's photos.
	 */
	private void initUI() {
		mEditTextName.setText(mMerchantInfo.mName);
		mEditTextPhone.setText(mMerchantInfo.mPhone);
		mEditTextAddress.setText(mMerchantInfo.mAddress);
		mEditTextCloseTo.setText(mMerchantInfo.mCloseTo);
		mTextViewBusinessTime.setText(mMerchantInfo.mBussinessTime);
		mEditTextFeature.setText(mMerchantInfo.mFeature);
		showSecondType(mType, mMerchantInfo.getSecondType());
		int type = Integer.valueOf(mMerchantInfo.mType_id);
		if (type == 2 || type == 3 || type == 4) {
			showSecondType(type, mMerchantInfo.getSecondType());
			ArrayList<SecondTypeBody> sorts = mMerchantInfo.getSorts();
			if(sorts.size() > 0){
				for (int i = 0; i < sorts.size(); i++) {
					// Each saved body's id is reused as its row index inside addSecondClassify.
					addSecondClassify(sorts.get(i));
				}
			}
		}
		if (mMerchantInfo.getChildTypes() != null && mMerchantInfo.getChildTypes().size() > 0) {
			addSecondTypes(mMerchantInfo.getChildTypes());
		}
		mNormalListAdapter.replaceAll(mMerchantInfo.getmPhotoInfos());
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.add_merchantinfo;
	}

	/**
	 * The type row, add-price view, child-type row, address button and business-time row all route
	 * their clicks to this activity's onClick. mTextViewAddName lives inside mAddChildView.
	 */
	private void findView() {
		mEditTextName = (EditText) findViewById(R.id.edit_merchantname);
		mTextViewType = (TextView) findViewById(R.id.type_text);
		mTvChilds = (TextView) findViewById(R.id.childs);
		mEditTextPhone = (EditText) findViewById(R.id.edit_merchantphone);
		mEditTextAddress = (EditText) findViewById(R.id.edit_merchantaddress);
		mEditTextCloseTo = (EditText) findViewById(R.id.edit_closeto);
		mEditTextFeature = (EditText) findViewById(R.id.edit_merchantfeature);
		mTextViewBusinessTime = (TextView) findViewById(R.id.businesstime);
		
		findViewById(R.id.edit_merchanttype).setOnClickListener(this);
		mAddChildView = findViewById(R.id.add_view);
		mAddChildView.setOnClickListener(this);
		mChildType = findViewById(R.id.childtype);
		mChildType.setOnClickListener(this);
		mTextViewAddName = (TextView) mAddChildView.findViewById(R.id.add_name);
		
		layout_container = (LinearLayout) findViewById(R.id.container);
		
		findViewById(R.id.getaddress).setOnClickListener(this);
		findViewById(R.id.edit_bussinesstime).setOnClickListener(this);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
	}

	/**
	 * The strip has two sections: the photos come first, then a footer with one item that draws
	 * the add-photo tile. This keeps the tile after the last photo.
	 */
	private void initHListView() {
		mHListView = (HorizontalVariableListView) findViewById(R.id.hlv);
		mSectionAdapter = new SectionAdapter();
		mNormalListAdapter = new NormalListAdapter();
		mFooterViewAdapter = new FooterViewAdapter();

		// getView never reads the Integer item; it only makes the footer count one.
		mFooterViewAdapter.addItem(R.drawable.add_photo_empty);
		mSectionAdapter.addSection(mNormalListAdapter);
		mSectionAdapter.addSection(mFooterViewAdapter);

		mHListView.setAdapter(mSectionAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_merchanttype:
			// Photos are stamped with the main type in Run_CopyFile. So when photos exist,
			// changing the type needs confirmation, and on confirmation every photo is removed
			// before ClassifyActivity opens.
			if (mNormalListAdapter.getCount() > 0) {
				showYesNoDialog(R.string.notice_when_change_type, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							dialog.dismiss();
							deleteAllPhoto();
							launchClassifyActivity();
						} else {
							dialog.dismiss();
						}
					}
				});
			} else {
				launchClassifyActivity();
			}
			break;
		case R.id.childtype:
			launchMoreTypeActivity();
			break;
		case R.id.add_view:
			launchEditPriceActivity(null);
			break;
		case R.id.getaddress:
			launchTouchMapActivity();
			break;
		case R.id.edit_bussinesstime:
			showChooseTime();
			break;
		// Each capture source starts its flow and then closes the bottom sheet.
		case R.id.request_camera:
			launchCamera(false);
			closeDialog();
			break;
		case R.id.request_vedio:
			launchCamera(true);
			closeDialog();
			break;
		case R.id.request_photoablum:
			launchPictureChoose();
			closeDialog();
			break;
		// Comes from the footer tile. Photos need a main type first.
		case R.id.add_merchant_photo:
			if (mType >= 0) {
				showAddPhoto();
			} else {
				ToastManager.getInstance(this).show(R.string.type_null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Passes mType as a string and the checked second type. The child list is added only when it
	 * is non-empty.
	 */
	private void launchMoreTypeActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("type", mType + "");
		bundle.putSerializable("checked", mMerchantInfo.getSecondType());
		if (mMerchantInfo.getChildTypes().size() > 0) {
			bundle.putSerializable("childs", mMerchantInfo.getChildTypes());
		}
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				MoreTypeActivity.class, bundle);
	}
	
	private void launchTouchMapActivity() {
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				TouchMapActivity.class);
	}

	/**
	 * A null body opens the price editor for a new row; a non-null body edits that row. The name
	 * passed is the add-button label set in showSecondType.
	 */
	private void launchEditPriceActivity(SecondTypeBody secondTypeBody) {
		Bundle bundle = new Bundle();
		bundle.putString("name", mTextViewAddName.getText().toString());
		if (secondTypeBody != null) {
			bundle.putSerializable("info", secondTypeBody);
		}
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,EditPriceActivity.class, bundle);
	}

	private void launchClassifyActivity() {
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,ClassifyActivity.class);
	}
	
	/**
	 * The body's id selects the row. An id inside 0..childCount-1 reuses that row. Any other id
	 * inflates a new row, appends it, and writes its index back into the body, so later edits of
	 * the same body update it in place. Example: with 2 rows, id -1 creates row 2 and sets the id
	 * to 2, while id 1 rewrites row 1.
	 */
	private void addSecondClassify(final SecondTypeBody secondTypeBody) {
		if (!layout_container.isShown()) {
			layout_container.setVisibility(View.VISIBLE);
		}
		int id = secondTypeBody.getId();
		View mViewAddPrice;
		if (id < layout_container.getChildCount() && id >= 0) {
			mViewAddPrice = layout_container.getChildAt(id);
		} else {
			mViewAddPrice = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.linear_add, null, false);
			layout_container.addView(mViewAddPrice);
			int pos = layout_container.indexOfChild(mViewAddPrice);
			secondTypeBody.setId(pos);
		}
		ViewHolder holder = new ViewHolder(
				mViewAddPrice);
		// The listener is replaced on every call, so a tap always reopens the editor with the
		// latest body for that row.
		mViewAddPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchEditPriceActivity(secondTypeBody);
			}
		});
		holder.mTextViewName.setText(secondTypeBody.getName());
		holder.mTextViewFavorable.setText(secondTypeBody.getCheap_price());
		holder.mTextViewOriginal.setText(secondTypeBody.getOriginal_price());
	}
	
	public void showClassify() {
	}

	/**
	 * Asks the crop step for a 1:1 aspect ratio.
	 */
	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	}

	/**
	 * Shows a list dialog and writes the chosen entry, plus a trailing space, into the tapped
	 * TextView. For the type label it then recomputes mType.
	 */
	public void runClick(View v, int titleID, final String[] menus) {
		final TextView view = (TextView) v;
		createListDialog(menus, titleID, new XHBaseActivity.CallBack() {

			@Override
			public void onItemClick(DialogInterface dialog, int position) {
				view.setText(menus[position] + " ");
				if (view.getId() == R.id.type_text) {
					runEditMerchantType(view);
				}
			}
		});
	}
	
	private void runEditMerchantType(View v) {
		String value = ((TextView) v).getText().toString().trim();
		// runEditMerchantType trims the text first, so the trailing space added by runClick is
		// removed before the lookup. mType is the index plus one; for example, the third entry
		// gives 3. Because a missing value yields index 0, an unknown text also gives 1.
		mType = getPositionInArray(mMerchantType, value) + 1;
		System.out.println("mtype is" + mType);
	}

	/**
	 * Linear search that returns the first equal entry. The fallback 0 cannot be told apart from a
	 * match on the first element.
	 */
	private int getPositionInArray(String[] array, String value) {
		int i;
		for (i = 0; i < array.length; i++) {
			if (array[i].equals(value)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Safe to call when no sheet was built or it is already hidden.
	 */
	private void closeDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	@Override
	protected void onlaunchVideoCapture() {
		Intent intent = new Intent(this,
				VideoRecordActivity.class);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onCameraResult(Intent data) {
		if (mIsCameraVideo) {
			String videoPath = data.getData().getPath();
			onVideoChoose(videoPath, 0);
		}else {
			super.onCameraResult(data);
		}
	}
	
	@Override
	protected void onVideoChoose(String videoPath, long duration) {
		super.onVideoChoose(videoPath, duration);
		// Both videos and pictures end in Run_CopyFile; the boolean tells onEventRun which kind it
		// is.
		mEventManager.runEvent(XHEventCode.Run_CopyFile, videoPath, true);
	}

	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		XHUtils.compressBitmap(filePath);
		mEventManager.runEvent(XHEventCode.Run_CopyFile, filePath, false);
	}

	@Override
	protected void onPictureChooseResult(Intent data) {
		super.onPictureChooseResult(data);
	}

	/**
	 * Renders the add-photo tile. The click listener is set again on every getView, so recycled
	 * views keep it.
	 */
	private class FooterViewAdapter extends SetBaseAdapter<Integer> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getViewByRes(R.layout.imageview);
			}
			convertView.findViewById(R.id.add_merchant_photo).setOnClickListener(
					AddMerchantInfoActivity.this);
			return convertView;
		}
	}

	/**
	 * addPhoto, updatePhoto and deletePhoto each change the adapter and mMerchantInfo together, so
	 * the saved record matches the strip shown.
	 */
	private void addPhoto(MerchantPhotoInfo photoInfo) {
		mNormalListAdapter.addItem(photoInfo);
		mMerchantInfo.addmPhotoInfo(photoInfo);
	}

	private void updatePhoto(MerchantPhotoInfo photoInfo) {
		mNormalListAdapter.replace(photoInfo);
		mMerchantInfo.updataPhotoInfo(photoInfo);
	}

	private void deletePhoto(MerchantPhotoInfo photoInfo) {
		mNormalListAdapter.removeItem(photoInfo);
		mMerchantInfo.removePhotoInfo(photoInfo);
	}
	
	/**
	 * Clears every photo through deletePhoto; this runs when the main type is about to change.
	 */
	private void deleteAllPhoto() {
		List<MerchantPhotoInfo> list_temp = mNormalListAdapter.getAllItem();
		ArrayList<MerchantPhotoInfo> list = (ArrayList<MerchantPhotoInfo>) list_temp;
		for (int i = 0; i < list.size(); i++) {
			deletePhoto(list.get(i));
		}
	}

	private View getViewByRes(int resid) {
		return LayoutInflater.from(XHApplication.getApplication().getApplicationContext()).inflate(resid, null);
	}

	/**
	 * The sheet spans the full display width and sits at the bottom. Camera, video and album go
	 * through onClick, which closes mDialog; cancel dismisses it directly.
	 */
	private void showAddPhoto() {
		 mDialog = new Dialog(this, R.style.AlertDialog);
		mDialog.setContentView(R.layout.dialog_addphoto);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		mDialog.getWindow().setAttributes(lp);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.findViewById(R.id.request_camera).setOnClickListener(this);
		mDialog.findViewById(R.id.request_vedio).setOnClickListener(this);
		mDialog.findViewById(R.id.request_photoablum).setOnClickListener(
				this);
		mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * Four wheels set start hour, start minute, end hour and end minute. Hour entries are "1" to
	 * "24", so index i shows i+1. The defaults are index 8 ("9") and index 23 ("24"), with minutes
	 * at entry 0. Confirming writes "start--end"; for example, with minute entry m0 it gives
	 * "9:m0--24:m0".
	 */
	private void showChooseTime() {
		final Dialog dialog = new Dialog(this, R.style.AlertDialog);
		dialog.setContentView(R.layout.dialog_time);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
		String[] hours = new String[24];
		for(int i = 0; i < hours.length ; i++){
			hours[i] = (i +1) + "";
		}
		final String[] mm = getResources().getStringArray(R.array.time_mm);
		
		final WheelView wheel_01 = initWheelView(dialog, R.id.wheel_01, hours);
		wheel_01.setCurrentItem(8);
		final WheelView wheel_02 = initWheelView(dialog, R.id.wheel_02, mm);
		wheel_02.setCurrentItem(0);
		
		final WheelView wheel_03 = initWheelView(dialog, R.id.wheel_03, hours);
		wheel_03.setCurrentItem(23);
		
		final WheelView wheel_04 = initWheelView(dialog, R.id.wheel_04, mm);
		wheel_04.setCurrentItem(0);
		
		dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String start_time = getWheelItem(wheel_01) + ":" + getWheelItem(wheel_02);
				String end_time = getWheelItem(wheel_03) + ":" + getWheelItem(wheel_04);
				String businessTime = start_time + "--" + end_time;
				mTextViewBusinessTime.setText(businessTime);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Asks the adapter to build the view for the current index and reads the text of its R.id.item
	 * child.
	 */
	private String getWheelItem(WheelView view) {
		View itemView = view.getViewAdapter().getItem(view.getCurrentItem(), null, null);
		return "" + ((TextView) itemView.findViewById(R.id.item)).getText();
	}

	/**
	 * Shows five items at a time and does not wrap from the last entry back to the first.
	 */
	private WheelView initWheelView(final Dialog dialog, int resId, String[] items) {
		WheelView wheelView = (WheelView) dialog.findViewById(resId);
		wheelView.setViewAdapter(new TextWheelViewAdapter(dialog.getContext(), items));
		wheelView.setEnabled(true);
		wheelView.setVisibleItems(5);
		wheelView.setCyclic(false);
		return wheelView;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		perpareData();
	}
	
	/**
	 * Copies every text field into the record and stamps mLastEditTime with the current
	 * milliseconds as a string. The record is then sent as an add or a refresh. mIsSaved is set
	 * before onBackPressed so the activity closes without asking again.
	 */
	private void perpareData() {
		mMerchantInfo.mName = mEditTextName.getText().toString();
		mMerchantInfo.mPhone = mEditTextPhone.getText().toString();
		mMerchantInfo.mAddress = mEditTextAddress.getText().toString();
		mMerchantInfo.mCloseTo = mEditTextCloseTo.getText().toString();
		mMerchantInfo.mFeature = mEditTextFeature.getText().toString();
		mMerchantInfo.mBussinessTime = mTextViewBusinessTime.getText().toString();
		mMerchantInfo.mLastEditTime = System.currentTimeMillis() + "";
		if (mIsNew) {
			mEventManager.runEvent(XHEventCode.Requset_AddMerchant, mMerchantInfo);
		} else {
			mEventManager.runEvent(XHEventCode.Requset_RefreshMerchant, mMerchantInfo);
		}
		mIsSaved = true;
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Holds the name, favorable-price and original-price labels of one linear_add row.
	 */
	private class ViewHolder {

		protected TextView mTextViewName;
		protected TextView mTextViewFavorable;
		protected TextView mTextViewOriginal;

		public ViewHolder(View v) {
			mTextViewName = (TextView) v.findViewById(R.id.name);
			mTextViewFavorable = (TextView) v.findViewById(R.id.favorable);
			mTextViewOriginal = (TextView) v.findViewById(R.id.original);
		}
		
	}
	
	/**
	 * Writes the type id and second type into the record, updates the label and mType, and reveals
	 * the child-type row. Types 1, 5 and 6 hide the add-price view. Type 3 labels it as a ticket
	 * type, and every other type labels it as a room type; for example, type 4 shows the view with
	 * add_roomtype.
	 */
	private void showSecondType(int type, SecondType secondType) {
		mMerchantInfo.mType_id = type + "";
		mMerchantInfo.setSecondType(secondType);
		mTextViewType.setText(secondType.getName());
		mType = type;
		showMoreType();
		String name = null;
		if(type == 1 || type == 5 || type == 6){
			showAddView(false);
		} else {
			showAddView(true);
			switch (type) {
			case 3:
				name = getString(R.string.add_tickettype);
				break;

			default:
				name = getString(R.string.add_roomtype);
				break;
			}
			mTextViewAddName.setText(name);
		}
	}
	
	/**
	 * Joins the names with commas; for example, [A, B, C] becomes "A,B,C". The list must hold at
	 * least one entry, because get(0) is read unconditionally.
	 */
	private void addSecondTypes(ArrayList<SecondType> secondTypes) {
		String s = secondTypes.get(0).getName();
		for (int i = 1; i < secondTypes.size(); i++) {
			s += "," + secondTypes.get(i).getName();
		}
		mTvChilds.setText(s);
	}

	/**
	 * Clears the price rows, the stored sorts, the child-type text and the child-type list.
	 * Edit_Classify calls it before showing the new type, because those entries belong to the old
	 * type.
	 */
	public void resetType() {
		layout_container.removeAllViews();
		mMerchantInfo.getSorts().clear();
		mTvChilds.setText("");
		mMerchantInfo.getChildTypes().clear();
	}
	
	private void showMoreType() {
		mChildType.setVisibility(View.VISIBLE);
	}
	
	private void showAddView(Boolean show){
		if (show) {
			mAddChildView.setVisibility(View.VISIBLE);
		} else {
			mAddChildView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each code carries its parameters at fixed positions, which are cast here without checks.
	 */
	@Override
	public void onEventRun(Event event) throws Exception {
		if (event.getEventCode() == XHEventCode.Request_AddPhotoInfo) {
			MerchantPhotoInfo photoInfo = (MerchantPhotoInfo) event.getParamAtIndex(0);
			addPhoto(photoInfo);
		}
		if (event.getEventCode() == XHEventCode.Request_UpdatePhotoInfo) {
			MerchantPhotoInfo photoInfo = (MerchantPhotoInfo) event.getParamAtIndex(0);
			updatePhoto(photoInfo);
		}
		if (event.getEventCode() == XHEventCode.Request_DelPhotoInfo) {
			MerchantPhotoInfo photoInfo = (MerchantPhotoInfo) event.getParamAtIndex(0);
			deletePhoto(photoInfo);
		}
		// Parameter 0 is the main type as an Integer and parameter 1 is the SecondType.
		if (event.getEventCode() == XHEventCode.Edit_Classify) {
			int main_type = (Integer)event.getParamAtIndex(0);
			SecondType secondType = (SecondType)event.getParamAtIndex(1);
			resetType();
			showSecondType(main_type, secondType);
		}
		if (event.getEventCode() == XHEventCode.Add_ChildType) {
			mSecondTypes = (ArrayList<SecondType>) event.getParamAtIndex(0);
			mMerchantInfo.setChildTypes(mSecondTypes);
			addSecondTypes(mSecondTypes);
		}
		if (event.getEventCode() == XHEventCode.Edit_Price) {
			SecondTypeBody secondTypeBody = (SecondTypeBody) event.getParamAtIndex(0);
			// The row is placed first because addSecondClassify may assign the body's row index.
			// The stored sort then carries that id, which initUI later reuses when restoring rows.
			addSecondClassify(secondTypeBody);
			if (mMerchantInfo.hasSort(secondTypeBody)) {
				mMerchantInfo.updateSort(secondTypeBody);
			} else {
				mMerchantInfo.addSort(secondTypeBody);
			}
		}
		if (event.getEventCode() == XHEventCode.Get_Address) {
			String address = (String)event.getParamAtIndex(0);
			String point = (String)event.getParamAtIndex(1);
			String city_name = (String)event.getParamAtIndex(2);
			// Point and city overwrite the record only when non-empty. The address text is always
			// replaced, even with an empty value.
			if (!TextUtils.isEmpty(point)) {
				mMerchantInfo.setPoint(point);
			}
			if (!TextUtils.isEmpty(city_name)) {
				mMerchantInfo.setCity_name(city_name);
			}
			mEditTextAddress.setText(address);
		}
		if (event.getEventCode() == XHEventCode.Run_CopyFile) {
			String resPath = (String) event.getParamAtIndex(0);
			Boolean isVideo = (Boolean) event.getParamAtIndex(1);
			
			// The current milliseconds serve as both the file base name and the photo id. For
			// example, 1000 gives 1000.png, plus 1000.mp4 for a video, and the id "1000".
			String filename = System.currentTimeMillis() + "";
			String photoPath;
			MerchantPhotoInfo photoInfo = new MerchantPhotoInfo();
			if (!isVideo) {
				// 信息草稿草稿路径
				photoPath = getDraftPhotoPathParent() + File.separator
						+ filename + ".png";
				FileHelper.copyFile(photoPath, resPath);
				photoInfo.setmIsVideo(false);
			} else {
				String videoPath = getDraftPhotoPathParent() + File.separator
						+ filename + ".mp4";
				FileHelper.copyFile(videoPath, resPath);
				photoPath = getDraftPhotoPathParent() + File.separator
						+ filename + ".png";
				// A video gets a thumbnail, taken from the source file, saved under the same base
				// name, so photoPath always points to an image.
				Bitmap bitmap = SystemUtils.getVideoThumbnail(resPath);
				FileHelper.saveBitmapToFile(photoPath, bitmap);
				photoInfo.setmVideoPath(videoPath);
				photoInfo.setmIsVideo(true);
			}
			photoInfo.setmId(filename);
			photoInfo.setmPhotoPath(photoPath);
			photoInfo.setmMainType(mType + "");
			Bundle data = new Bundle();
			data.putBoolean("isNew", true);
			data.putSerializable("info", photoInfo);
			// The new item opens in PhotoDetailActivity with isNew true; this branch does not add
			// it to the strip.
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
					PhotoDetailActivity.class, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mIsSaved) {
			super.onBackPressed();
		} else {
			showYesNoDialog(R.string.cancel,
					R.string.ok,R.string.nosave, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						dialog.dismiss();
						finish();
					} else {
						perpareData();
					}
				}
			});
		}
	}
	
	/**
	 * Reads the advertisement from the tapped view's tag. Type 1 opens WebViewActivity with text,
	 * info and true; any other type passes only the text.
	 */
	class OnAdvertItemClcikListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj != null && obj instanceof FMAdvertisement) {
				FMAdvertisement advertisement = (FMAdvertisement) obj;
				if (advertisement.getType() == 1) {
					WebViewActivity.launch(AddMerchantInfoActivity.this, advertisement.getText(), advertisement.getInfo(), true);
				} else {
					WebViewActivity.launch(AddMerchantInfoActivity.this, advertisement.getText());
				}
			}
		}
		
	}
	
}
