/*
 * Reuses the MerchantPhotoActivity photo list to show a merchant's recommendations. Refresh and
 * load-more go through HTTP_GetMerchantRecommend, served by this class's GetRunner, using the mId
 * held by the parent. The title button opens a dialog to pick a photo or record a video. Video
 * capture runs in VideoRecordActivity, and crops are fixed to a square.
 */
package com.garbenor.xiangyu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.httprunner.SimpleHttpRunner;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantRecommendActivity extends MerchantPhotoActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsStartActivityForResultFromParent = false;
		addImageButtonInTitleRight(R.drawable.navbar_icon_photo);
		
		// Registered after super.onCreate, so this runner serves the recommendation event on top
		// of whatever the parent set up.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetMerchantRecommend,
				new GetRunner());
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.merchant_recommend;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh sends only the merchant id; a load-more adds the cursor from mHttpPagination.
		pushEventRefresh(XHEventCode.HTTP_GetMerchantRecommend,mId);
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		pushEventLoad(XHEventCode.HTTP_GetMerchantRecommend,mId,XHUtils.getHttpLast(mHttpPagination));
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		Context context = getDialogContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		MenuItemAdapter adapter = new MenuItemAdapter(context);
		// The dialog callback gets the list position, not these item ids, so position 0 is the
		// photo item and position 1 is the video item.
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.photo));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.video));
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						if (i == 0) {
							choosePhoto();
						} else if(i == 1){
							// The second entry, video, calls launchCamera(true).
							launchCamera(true);
						}
					}
				});
		builder.create().show();
	}
	
	@Override
	protected void onlaunchVideoCapture() {
		Intent i = new Intent(this, VideoRecordActivity.class);
		// Passes 0 as the standard MediaStore video-quality extra, which requests low quality.
		i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		// The recorded video comes back through onActivityResult.
		startActivityForResult(i, REQUEST_CAMERA);
	}
	
	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// Equal aspect values request a square 1:1 crop, on top of the parent's crop extras.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	}
	
	/**
	 * Produces Photo items, the parent list's item type, and sends the merchant id under "sid".
	 */
	private static class GetRunner extends SimpleHttpRunner<Photo>{

		@Override
		protected String getUrl() {
			return "http://admin.xiangyu.net/api/api.php?m=Store&a=recommend";
		}

		@Override
		protected Photo createObject(JSONObject json) throws JSONException {
			return new Photo(json);
		}
		
		@Override
		protected String getIdName() {
			return "sid";
		}
	}
}
