/*
 * Gives every screen a title bar, event pushing with progress, dialogs and media choosers.
 * onCreate asks onInitAttribute for a BaseAttribute, sets the layout and builds the title bar.
 * pushEventEx shows a counted progress view or a modal progress dialog and records it per Event,
 * and onEventRunEnd dismisses it when the manager reports the end. The photo, camera, crop and
 * video choosers share one picture file and a few request codes, and onActivityResult routes each
 * result to a hook that subclasses override.
 */
package com.garbenor.core;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garbenor.utils.FileHelper;
import com.garbenor.xiangyu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens. onCreate sets the layout and builds the title bar (R.id.viewTitle)
 * as onInitAttribute describes it; the screen pushes events with a progress view and is told of
 * their end, and it offers yes/no and progress dialogs, photo, camera and video choosers, and date
 * and time pickers, each answering through an overridable callback.
 */
public class BaseActivity extends FragmentActivity implements EventManager.OnEventListener {

	/** What onCreate builds; subclasses fill it in onInitAttribute. */
	public static class BaseAttribute {
		/** 0: the layout named activity_ + the class name without "Activity", lower-cased. */
		public int mActivityLayoutId;
		/**
		 * If both are set, the string id wins over mTitleText.
		 */
		public int mTitleTextStringId;
		public String mTitleText;
		/**
		 * This layout's root is the title view, and initTitle casts it to TextView.
		 */
		public int mTitleTextLayoutId = R.layout.textview_title;
		public boolean mAddBackButton;
		/**
		 * When false, the title bar is still built and only hidden, so title fields and right
		 * buttons still work.
		 */
		public boolean mHasTitle = true;
		/** false: the layout is inflated here and set as a view rather than by its id. */
		public boolean mSetContentView = true;
	}

	/**
	 * Slides a tab indicator under the current tab: tab i's indicator sits centred in
	 * [i * tabWidth, (i + 1) * tabWidth).
	 */
	public static class TabIndicatorMoveRunnable implements Runnable {
		private final View mIndicator;
		private final int mIndicatorWidth;
		private final int mTabWidth;
		private int mTargetX;

		public TabIndicatorMoveRunnable(View indicator, int indicatorWidth, int tabWidth) {
			mIndicator = indicator;
			mIndicatorWidth = indicatorWidth;
			mTabWidth = tabWidth;
		}

		public void onTabChanged(int tabIndex) {
			// With a tab width of 120 and an indicator width of 40, tab 2 gives 2 × 120 + 40 =
			// 280.
			mTargetX = tabIndex * mTabWidth + (mTabWidth - mIndicatorWidth) / 2;
			// Removing a queued run first keeps only one animation chain going when tabs change
			// quickly.
			mIndicator.removeCallbacks(this);
			mIndicator.post(this);
		}

		@Override
		public void run() {
			float x = mIndicator.getTranslationX();
			float distance = mTargetX - x;
			if (Math.abs(distance) <= 2) {
				mIndicator.setTranslationX(mTargetX);
			} else {
				// Each frame covers a third of the remaining distance. Moving from 0 to 280 gives
				// about 93, 156, 197 and so on, until the indicator snaps within 2 px.
				mIndicator.setTranslationX(x + distance / 3);
				mIndicator.postDelayed(this, 16);
			}
		}
	}

	/** The camera's request code; subclasses that start their own recorder use it too. */
	protected static final int REQUEST_CAMERA = 15000;
	/**
	 * onActivityResult routes results by these codes. REQUEST_CAMERA serves both photos and
	 * videos, which mIsCameraVideo tells apart.
	 */
	private static final int REQUEST_PICTURE = 15001;
	private static final int REQUEST_CROP = 15002;
	private static final int REQUEST_VIDEO = 15003;

	/**
	 * Which progress a pushed event showed, so that its end dismisses the same one.
	 */
	private static final int PROGRESS_NONE = 0;
	private static final int PROGRESS_X = 1;
	private static final int PROGRESS_BLOCK = 2;

	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	protected ToastManager mToastManager;
	protected SimpleBaseUIFactory mBaseUIFactory;

	protected RelativeLayout mRelativeLayoutTitle;
	protected TextView mTextViewTitle;
	protected View mButtonBack;

	/**
	 * Set by every launcher before starting, and read when the result comes back.
	 */
	protected boolean mIsCameraVideo;

	/**
	 * The newest right-hand title view, which the next one is placed left of.
	 */
	private View mViewTitleRightLast;
	private final List<Integer> mManagedEventCodes = new ArrayList<Integer>();
	private final Map<Event, Integer> mMapPushedEventToProgress = new HashMap<Event, Integer>();

	private View mViewXProgressDialog;
	/**
	 * The number of shows still waiting for a dismiss. The same counting holds for
	 * mProgressDialogShowCount.
	 */
	private int mXProgressDialogShowCount;
	private ProgressDialog mProgressDialog;
	private int mProgressDialogShowCount;

	/**
	 * Set by each picture launcher, and read after the activity returns to decide whether to crop.
	 */
	private boolean mIsCrop;
	/**
	 * Kept across the round trip to the cropper, so onPictureChoosed still gets the original name.
	 */
	private String mPictureDisplayName;
	private Object mTag;
	private final List<EditText> mEditTextsHideIMM = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToastManager = ToastManager.getInstance(this);
		mBaseUIFactory = BaseUIProvider.createBaseUIFactory(this);

		BaseAttribute ba = new BaseAttribute();
		// The hook runs before any layout exists, so it can only fill the attribute.
		onInitAttribute(ba);

		int layoutId = ba.mActivityLayoutId;
		if (layoutId == 0) {
			// For example, LoginActivity looks up activity_login. A missing layout gives 0, and
			// then no content view is set.
			String name = getClass().getSimpleName();
			if (name.endsWith("Activity")) {
				name = name.substring(0, name.length() - "Activity".length());
			}
			layoutId = getResources().getIdentifier("activity_" + name.toLowerCase(), "layout", getPackageName());
		}
		if (layoutId != 0) {
			if (ba.mSetContentView) {
				setContentView(layoutId);
			} else {
				// Inflated with no parent, so the root's layout_ attributes are not applied.
				setContentView(LayoutInflater.from(this).inflate(layoutId, null));
			}
		}

		// Only a layout with R.id.viewTitle gets a title bar. Without one, the title and
		// right-button methods do nothing.
		mRelativeLayoutTitle = (RelativeLayout) findViewById(R.id.viewTitle);
		if (mRelativeLayoutTitle != null) {
			initTitle(ba);
			// The title bar is also hidden when the starting intent carries "hastitle" set to
			// false.
			if (!ba.mHasTitle || !getIntent().getBooleanExtra("hastitle", true)) {
				mRelativeLayoutTitle.setVisibility(View.GONE);
			}
		}
	}

	private void initTitle(BaseAttribute ba) {
		// Inflated with no parent. Its placement comes from onCreateTitleTextViewLayoutParams,
		// which subclasses may override.
		mTextViewTitle = (TextView) LayoutInflater.from(this).inflate(ba.mTitleTextLayoutId, null);
		if (ba.mTitleTextStringId != 0) {
			mTextViewTitle.setText(ba.mTitleTextStringId);
		} else if (ba.mTitleText != null) {
			mTextViewTitle.setText(ba.mTitleText);
		}
		mRelativeLayoutTitle.addView(mTextViewTitle, onCreateTitleTextViewLayoutParams());

		if (ba.mAddBackButton) {
			mButtonBack = onCreateBackButton();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.leftMargin = mBaseUIFactory.getTitleBackButtonLeftMargin();
			lp.topMargin = mBaseUIFactory.getTitleBackButtonTopMargin();
			mRelativeLayoutTitle.addView(mButtonBack, lp);
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is a singleton that would otherwise keep calling this destroyed screen for
		// each managed code.
		for (Integer code : mManagedEventCodes) {
			mEventManager.removeEventListener(code, this);
		}
		mManagedEventCodes.clear();
		// Dismissed here whatever its count.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	protected void onInitAttribute(BaseAttribute ba) {
	}

	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return lp;
	}

	protected View onCreateBackButton() {
		return mBaseUIFactory.createTitleBackButton();
	}

	/** The context dialogs are shown in; an activity embedded in a group returns its parent. */
	protected Context getDialogContext() {
		return this;
	}

	// ---- title bar ----

	protected void onTitleRightButtonClicked(View v) {
	}

	public View addTextButtonInTitleRight(int textResId) {
		return addViewInTitleRight(mBaseUIFactory.createTitleRightTextButton(textResId),
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
				mBaseUIFactory.getTitleRightTextButtonTopMargin(), mBaseUIFactory.getTitleRightTextButtonRightMargin());
	}

	public View addImageButtonInTitleRight(int drawableResId) {
		return addViewInTitleRight(mBaseUIFactory.createTitleRightImageButton(drawableResId),
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
				mBaseUIFactory.getTitleRightImageButtonTopMargin(), mBaseUIFactory.getTitleRightImageButtonRightMargin());
	}

	/**
	 * Adds v at the right of the title bar, left of any right view added before; a tap on it calls
	 * onTitleRightButtonClicked. Without a title bar nothing is added and null returned.
	 */
	public View addViewInTitleRight(View v, int width, int height, int topMargin, int rightMargin) {
		if (mRelativeLayoutTitle == null) {
			return null;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.topMargin = topMargin;
		lp.rightMargin = rightMargin;
		// The first view sits at the right edge, and each later one sits left of the previous. So
		// a text button and then an image button end up in the order image, text.
		if (mViewTitleRightLast == null) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			// LEFT_OF refers to the anchor by its id, so an anchor without an id is given a
			// generated one.
			if (mViewTitleRightLast.getId() == View.NO_ID) {
				mViewTitleRightLast.setId(View.generateViewId());
			}
			lp.addRule(RelativeLayout.LEFT_OF, mViewTitleRightLast.getId());
		}
		mRelativeLayoutTitle.addView(v, lp);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTitleRightButtonClicked(view);
			}
		});
		mViewTitleRightLast = v;
		return v;
	}

	// ---- events ----

	/** This screen hears every end of the code until it is destroyed. */
	protected void addAndManageEventListener(int eventCode) {
		// Each code is registered once, without once, so this screen hears every end of the code
		// until onDestroy removes it.
		if (!mManagedEventCodes.contains(eventCode)) {
			mManagedEventCodes.add(eventCode);
			mEventManager.addEventListener(eventCode, this, false);
		}
	}

	/** Pushes the event with the progress view shown until it ends. */
	public void pushEvent(int eventCode, Object... params) {
		pushEventEx(eventCode, true, false, null, params);
	}

	public void pushEventNoProgress(int eventCode, Object... params) {
		pushEventEx(eventCode, false, false, null, params);
	}

	/** Pushes the event with a modal progress dialog shown until it ends. */
	public void pushEventBlock(int eventCode, Object... params) {
		pushEventEx(eventCode, true, true, null, params);
	}

	/**
	 * Pushes the event with this screen as its listener. With showProgress, a progress (the modal
	 * dialog when block is set, else the progress view) shows progressText until the event ends.
	 */
	public void pushEventEx(int eventCode, boolean showProgress, boolean block, String progressText, Object... params) {
		int progress = PROGRESS_NONE;
		if (showProgress) {
			if (block) {
				// Showing creates the dialog and, on the first show, clears its message. The text
				// must therefore be set after showing, and the same holds for the progress view
				// below.
				showProgressDialog();
				if (progressText != null) {
					mProgressDialog.setMessage(progressText);
				}
				progress = PROGRESS_BLOCK;
			} else {
				showXProgressDialog();
				if (progressText != null) {
					setXProgressText(progressText);
				}
				progress = PROGRESS_X;
			}
		}
		// Passing this screen as the event's listener makes it hear the end without registering
		// for the code.
		Event event = mEventManager.pushEventEx(eventCode, this, params);
		// The end is delivered in a later main-thread message. So when this runs on the main
		// thread, the entry exists before onEventRunEnd reads it.
		mMapPushedEventToProgress.put(event, progress);
	}

	/**
	 * Ends the progress of an event this screen pushed, and hands a StringIdException that failed
	 * it to onHandleStringIdException. Subclasses call super first.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		Integer progress = mMapPushedEventToProgress.remove(event);
		// Ends heard only through managed codes have no entry, so they change no progress and
		// their failures are not handled here. A PROGRESS_NONE entry still has its failure
		// handled.
		if (progress != null) {
			if (progress == PROGRESS_X) {
				dismissXProgressDialog();
			} else if (progress == PROGRESS_BLOCK) {
				dismissProgressDialog();
			}
			if (!event.isSuccess() && event.getFailException() instanceof StringIdException) {
				onHandleStringIdException((StringIdException) event.getFailException());
			}
		}
	}

	protected void onHandleStringIdException(StringIdException e) {
		mToastManager.show(e.getStringId());
	}

	// ---- progress and dialogs ----

	/** Counted: the view hides when every show has had its dismiss. */
	public void showXProgressDialog() {
		if (mViewXProgressDialog == null) {
			// Built once, added over the content centred at the factory's size, and kept hidden
			// until the first show.
			mViewXProgressDialog = mBaseUIFactory.createXProgressDialog();
			int size = mBaseUIFactory.getXProgressDialogSize();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
			lp.gravity = Gravity.CENTER;
			addContentView(mViewXProgressDialog, lp);
			mViewXProgressDialog.setVisibility(View.GONE);
		}
		// Only the first of nested shows makes the view visible and clears its text. With two
		// pushes the count goes 1, 2, then 1 after the first end with the view still up, then 0
		// and hidden.
		if (mXProgressDialogShowCount++ == 0) {
			setXProgressText(null);
			mViewXProgressDialog.setVisibility(View.VISIBLE);
		}
	}

	public void dismissXProgressDialog() {
		// A dismiss at count 0 does nothing, so extra dismisses never go negative or reach a view
		// that was never made.
		if (mXProgressDialogShowCount > 0 && --mXProgressDialogShowCount == 0) {
			mViewXProgressDialog.setVisibility(View.GONE);
		}
	}

	public void setXProgressText(String text) {
		if (mViewXProgressDialog != null) {
			// Layouts without an R.id.tv view leave the text unset.
			TextView tv = (TextView) mViewXProgressDialog.findViewById(R.id.tv);
			if (tv != null) {
				tv.setText(text);
			}
		}
	}

	/** Counted like showXProgressDialog; the dialog can't be cancelled by the user. */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getDialogContext());
			// Because the dialog can't be cancelled, it stays up until the matching dismiss, which
			// keeps the count right.
			mProgressDialog.setCancelable(false);
		}
		if (mProgressDialogShowCount++ == 0) {
			mProgressDialog.setMessage(null);
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialogShowCount > 0 && --mProgressDialogShowCount == 0) {
			mProgressDialog.dismiss();
		}
	}

	/** A noTextId of 0 leaves the dialog with the yes button only. */
	public void showYesNoDialog(int yesTextId, int noTextId, int messageId, DialogInterface.OnClickListener listener) {
		Dialog dialog = mBaseUIFactory.createYesNoDialog(getDialogContext(), getString(yesTextId),
				noTextId == 0 ? null : getString(noTextId), getString(messageId), 0, null, listener);
		dialog.show();
	}

	public void showYesNoDialog(int yesTextId, int messageId, DialogInterface.OnClickListener listener) {
		// The no button shows R.string.cancel.
		showYesNoDialog(yesTextId, R.string.cancel, messageId, listener);
	}

	public void showYesNoDialog(int messageId, DialogInterface.OnClickListener listener) {
		showYesNoDialog(R.string.yes, R.string.no, messageId, listener);
	}

	// ---- pictures, camera and video ----

	/** Lets the user pick a picture or take one; it is cropped before onPictureChoosed. */
	public void choosePhoto() {
		choosePhoto(true, null);
	}

	/** The same, titled dialogTitle, cropping only with crop set. */
	public void choosePhoto(boolean crop, String dialogTitle) {
		mIsCrop = crop;
		mIsCameraVideo = false;
		// The chooser lists the gallery with the camera capture added. Both answer with
		// REQUEST_PICTURE, so onPictureChooseResult handles a camera photo as well.
		Intent chooser = Intent.createChooser(createPictureChooseIntent(), dialogTitle);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { createImageCaptureIntent() });
		startActivityForResultSafely(chooser, REQUEST_PICTURE);
	}

	/** With video, onlaunchVideoCapture starts the recorder; else the camera takes a picture. */
	public void launchCamera(boolean video) {
		mIsCameraVideo = video;
		if (video) {
			onlaunchVideoCapture();
		} else {
			// Camera photos are always cropped, as are pictures from launchPictureChoose.
			mIsCrop = true;
			startActivityForResultSafely(createImageCaptureIntent(), REQUEST_CAMERA);
		}
	}

	public void launchPictureChoose() {
		mIsCrop = true;
		startActivityForResultSafely(createPictureChooseIntent(), REQUEST_PICTURE);
	}

	public void launchVideoChoose() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		startActivityForResultSafely(intent, REQUEST_VIDEO);
	}

	protected void onlaunchVideoCapture() {
		// Overriders must use REQUEST_CAMERA so that the result reaches onCameraResult.
		startActivityForResultSafely(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CAMERA);
	}

	private Intent createPictureChooseIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	private Intent createImageCaptureIntent() {
		File file = new File(FilePaths.getPictureChooseFilePath());
		FileHelper.checkOrCreateDirectory(file.getPath());
		// Deleting the old picture makes handlePicture's exists check mean a new picture was
		// written.
		file.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	private void startActivityForResultSafely(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// Any missing handler shows this toast, including a missing gallery or video picker.
			mToastManager.show(R.string.toast_no_camera);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed activity calls no hook at all.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			onCameraResult(data);
		} else if (requestCode == REQUEST_PICTURE) {
			onPictureChooseResult(data);
		} else if (requestCode == REQUEST_CROP) {
			String path = FilePaths.getPictureChooseFilePath();
			// A cropper may return a Bitmap in the "data" extra instead of writing the file, and
			// then it is saved over the picture file. onPictureChoosed gets the path in both
			// cases.
			Parcelable bmp = data == null ? null : data.getParcelableExtra("data");
			if (bmp instanceof Bitmap) {
				FileHelper.saveBitmapToFile(path, (Bitmap) bmp);
			}
			onPictureChoosed(path, mPictureDisplayName);
		} else if (requestCode == REQUEST_VIDEO) {
			if (data != null && data.getData() != null) {
				onVideoChooseResult(data.getData());
			}
		}
	}

	/** A picture from the gallery, or from the camera when the chooser started it. */
	protected void onPictureChooseResult(Intent data) {
		String path = FilePaths.getPictureChooseFilePath();
		Uri uri = data == null ? null : data.getData();
		// No uri means the camera in the chooser wrote the picture file itself.
		if (uri == null) {
			handlePicture(new File(path).getName());
			return;
		}
		// A uri that already points at the picture file needs no copy. Any other uri is copied
		// into the file, and a failed copy ends with no callback.
		if (!path.equals(uri.getPath())) {
			FileHelper.checkOrCreateDirectory(path);
			if (!copyUriToFile(uri, path)) {
				return;
			}
		}
		// The name shown by the content provider, or else the uri's last segment.
		handlePicture(queryDisplayName(uri));
	}

	/** mIsCameraVideo tells a recorded video (its file in data) from a photo. */
	protected void onCameraResult(Intent data) {
		if (mIsCameraVideo) {
			if (data != null && data.getData() != null) {
				onVideoChooseResult(data.getData());
			}
		} else {
			// The photo is in the picture file, named by the file's own name.
			handlePicture(new File(FilePaths.getPictureChooseFilePath()).getName());
		}
	}

	/** The picture is in FilePaths.getPictureChooseFilePath(): crop it there or hand it on. */
	private void handlePicture(String displayName) {
		mPictureDisplayName = displayName;
		File file = new File(FilePaths.getPictureChooseFilePath());
		if (!file.exists()) {
			return;
		}
		if (mIsCrop) {
			// The cropper reads the picture file and writes its result back into the same file.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			onSetCropExtra(intent);
			try {
				startActivityForResult(intent, REQUEST_CROP);
				return;
			} catch (ActivityNotFoundException e) {
				// no cropper on the device: the picture goes on uncropped
			}
		}
		onPictureChoosed(file.getPath(), displayName);
	}

	protected void onSetCropExtra(Intent cropIntent) {
		cropIntent.putExtra("crop", "true");
	}

	protected void onPictureChoosed(String filePath, String displayName) {
	}

	private void onVideoChooseResult(Uri uri) {
		String path = null;
		long duration = 0;
		// A file uri is used directly, with a duration of 0.
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			Cursor c = null;
			try {
				c = getContentResolver().query(uri,
						new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION }, null, null, null);
				// Otherwise the media store gives the path and the duration, with the duration
				// left at 0 when the query finds nothing.
				if (c != null && c.moveToFirst()) {
					path = c.getString(0);
					duration = c.getLong(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			if (path == null) {
				// Without a path, the content is copied to a cache path that FilePaths derives
				// from the uri string. A failed copy ends with no callback.
				path = FilePaths.getUrlFileCachePath(uri.toString());
				FileHelper.checkOrCreateDirectory(path);
				if (!copyUriToFile(uri, path)) {
					return;
				}
			}
		}
		onVideoChoose(path, duration);
	}

	protected void onVideoChoose(String videoPath, long duration) {
	}

	private boolean copyUriToFile(Uri uri, String path) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			OutputStream out = new FileOutputStream(path);
			try {
				byte[] buf = new byte[8192];
				int n;
				// Copies in 8 KB blocks until read returns -1, then closes both streams. Any
				// exception gives false.
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private String queryDisplayName(Uri uri) {
		String name = uri.getLastPathSegment();
		Cursor c = null;
		try {
			c = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (c != null && c.moveToFirst() && c.getString(0) != null) {
				name = c.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return name;
	}

	// ---- date and time ----

	/** Opens on the given day; maxDateMillis is the last day that can be chosen. */
	public void showDatePicker(int year, int month, int day, long maxDateMillis) {
		DatePickerDialog d = createDatePickerDialog(year, month, day);
		// The month is zero-based, as in Calendar.
		d.getDatePicker().setMaxDate(maxDateMillis);
		d.show();
	}

	/** Opens on today; a bound of 0 is no bound. */
	public void showDatePicker(long maxDateMillis, long minDateMillis) {
		Calendar cal = Calendar.getInstance();
		DatePickerDialog d = createDatePickerDialog(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		// Bounds of zero or below leave that side of the picker open.
		if (maxDateMillis > 0) {
			d.getDatePicker().setMaxDate(maxDateMillis);
		}
		if (minDateMillis > 0) {
			// the picker bounds days: the first day is the minimum's, from its start (the day
			// shown, today, may begin before the minimum)
			Calendar min = Calendar.getInstance();
			min.setTimeInMillis(minDateMillis);
			min.set(Calendar.HOUR_OF_DAY, 0);
			min.set(Calendar.MINUTE, 0);
			min.set(Calendar.SECOND, 0);
			min.set(Calendar.MILLISECOND, 0);
			d.getDatePicker().setMinDate(min.getTimeInMillis());
		}
		d.show();
	}

	private DatePickerDialog createDatePickerDialog(int year, int month, int day) {
		return new DatePickerDialog(getDialogContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int y, int m, int d) {
				Calendar cal = Calendar.getInstance();
				// clear zeroes every field before the date is set, so the time fields stay at
				// zero.
				cal.clear();
				cal.set(y, m, d);
				onDateChooseResult(cal);
			}
		}, year, month, day);
	}

	/** The chosen day, at midnight. */
	protected void onDateChooseResult(Calendar calendar) {
	}

	/** Opens on the current time, 24-hour. */
	public void showTimePicker() {
		Calendar cal = Calendar.getInstance();
		new TimePickerDialog(getDialogContext(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				onTimeChooseResult(hourOfDay, minute);
			}
		}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
	}

	protected void onTimeChooseResult(int hourOfDay, int minute) {
	}

	// ---- other ----

	public void setTag(Object tag) {
		// An arbitrary object the screen holds for callers. Nothing here reads it.
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	/** A touch outside the EditText, while it has the focus, hides the soft keyboard. */
	public void registerEditTextForClickOutSideHideIMM(EditText editText) {
		mEditTextsHideIMM.add(editText);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the start of a touch is checked. A focused registered EditText whose visible
		// rectangle does not hold the raw touch point loses the keyboard.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			for (EditText et : mEditTextsHideIMM) {
				if (et.hasFocus()) {
					Rect r = new Rect();
					et.getGlobalVisibleRect(r);
					if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					}
				}
			}
		}
		// The touch is always passed on, so the view that was tapped still gets it.
		return super.dispatchTouchEvent(ev);
	}
}
