/*
 * Keeps the drafts in mInfos, the adapter and the database of MerchantDBActivity in step. Form
 * changes arrive as Requset_AddMerchant and Requset_RefreshMerchant events. A submit builds a
 * MulFileUpload with a progress runnable and a main-looper handler, then starts it. The upload
 * answers through onUploadEnd or onUploadBreak.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.HttpUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.NoSubmitAdapter;
import com.garbenor.xiangyu.httprunner.UploadMerchantInfoRunner;
import com.garbenor.xiangyu.model.MerchantInfo;
import com.garbenor.xiangyu.utils.MulFileUpload;

/**
 * The merchant drafts not submitted yet (the tab of AddMerchantActivityEx). It keeps the drafts
 * that AddMerchantInfoActivity adds or changes, opens a draft for editing on a tap, and submits
 * one with its photos and videos (MulFileUpload), showing the progress in its row; a submitted
 * draft is deleted.
 */
public class NoSubmitActivity extends MerchantDBActivity implements AdapterView.OnItemClickListener,
		NoSubmitAdapter.OnSubmitClickedListener,MulFileUpload.OnUploadStatusListener{
	
	/**
	 * Posts the upload progress of one draft, as a percentage of all its files, to its row.
	 */
	public class XProgressRunnable extends HttpUtils.ProgressRunnable{
		private MulFileUpload mUpload;
		private MerchantInfo mInfo;
		
		public XProgressRunnable(MulFileUpload upload, MerchantInfo info){
			mUpload = upload;
			mInfo = info;
		}

		@Override
		public void run() {
			// Percent is the bytes of files already uploaded plus mSentSize from ProgressRunnable,
			// over the total. For example, 3000 done plus 1000 sent of 8000 gives 4000 * 100 /
			// 8000 = 50.
			float all = mUpload.getAllFileSize();
			// Skipped when the total is zero, so no percent is computed from a zero divisor.
			if(all > 0){
				// Capped at 100 in case the counted bytes exceed the total.
				mInfo.setPercent((int) Math.min(100, (mUpload.getHasUploadFileSize() + mSentSize) * 100 / all));
				mAdapter.refresh(mInfo);
			}
		}
	}
	
	/**
	 * Runs the progress on the main thread.
	 */
	public static class MyHandler extends Handler{
		public MyHandler(){
			// Bound to the main looper whichever thread creates it, so the posted progress can
			// touch the adapter.
			super(Looper.getMainLooper());
		}
	}
	
	private NoSubmitAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered at creation, so Http_UploadMerchantInfo events pushed through this manager
		// have a runner.
		mEventManager.registerEventRunner(XHEventCode.Http_UploadMerchantInfo, new UploadMerchantInfoRunner());
		// These two events carry the draft the form added or changed as their first parameter.
		addAndManageEventListener(XHEventCode.Requset_AddMerchant);
		addAndManageEventListener(XHEventCode.Requset_RefreshMerchant);
		
		mAdapter = new NoSubmitAdapter();
		mAdapter.setOnSubmitClickedListener(this);
		ListView listView = (ListView) findViewById(R.id.lv);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.merchant_list;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The drafts added or changed while the form covered this screen (and its list was out of
		// the window) are laid out when it shows again.
		findViewById(R.id.lv).requestLayout();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.DB_ReadMerchant){
			if(event.isSuccess()){
				// A successful database read shows the whole of mInfos.
				mAdapter.refresh(mInfos);
			}
		}else if(code == XHEventCode.Requset_AddMerchant){
			MerchantInfo info = (MerchantInfo) event.getParamAtIndex(0);
			// A new draft goes into mInfos, the adapter and the database.
			mInfos.add(info);
			mAdapter.addItem(info);
			saveInfoToDB(info);
		}else if(code == XHEventCode.Requset_RefreshMerchant){
			MerchantInfo info = (MerchantInfo) event.getParamAtIndex(0);
			// A changed draft is redrawn and saved, but mInfos is not touched.
			mAdapter.refresh(info);
			saveInfoToDB(info);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(item instanceof MerchantInfo){
			Bundle b = new Bundle();
			// Only the draft's id is passed to the form, which is launched inside the activity
			// group.
			b.putString("id", ((MerchantInfo) item).mId);
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, AddMerchantInfoActivity.class, b);
		}
	}

	@Override
	public void onSubmitClick(View view, int position, MerchantInfo info) {
		// A draft missing required fields is not sent; a toast asks for them instead.
		if(info.getIsCanUpload()){
			MulFileUpload upload = new MulFileUpload();
			upload.create(info, new XProgressRunnable(upload, info), new MyHandler());
			upload.setUploadStatusListener(this);
			// Status 1 and percent 0 are set and drawn before the upload starts, so the row shows
			// progress from zero.
			info.setStatus(1);
			info.setPercent(0);
			mAdapter.refresh(info);
			upload.startUpload();
		}else{
			mToastManager.show(R.string.toast_please_fill_full);
		}
	}

	@Override
	public void onUploadEnd(MerchantInfo info) {
		mToastManager.show(R.string.toast_upload_success);
		// A finished draft is dropped from the list, the adapter and the database.
		mInfos.remove(info);
		mAdapter.removeItem(info);
		deleteInfoFromDB(info);
	}

	@Override
	public void onUploadBreak(MerchantInfo info) {
		// The row is redrawn with whatever status the upload left on the draft, and the draft
		// stays for another try.
		mAdapter.refresh(info);
	}
}
