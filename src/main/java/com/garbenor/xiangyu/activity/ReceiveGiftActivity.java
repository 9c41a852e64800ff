/*
 * Shows a paged list of received gifts and, when a gift row's child view is tapped, shows a small
 * popup with the sender, charm and time next to the finger. A refresh (onStartRun) pushes
 * HTTP_GetReceiveGift with only mId; a bottom load adds the last value of mHttpPageParam so the
 * next page follows on. dispatchTouchEvent records each ACTION_DOWN point, and onChildViewClicked
 * reads it later to place the popup. The popup's views are injected into this activity's
 * @ViewInject fields, so those fields point into the popup, not the list layout.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.GiftAdapter;
import com.garbenor.xiangyu.model.Gift;
import com.garbenor.xiangyu.utils.DateFormatUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveGiftActivity extends SimpleBottomLoadActivity<Gift> implements OnChildViewClickListener{
	
	private String mId;
	
	private PopupWindow mPopupWindow;
	@ViewInject(id=R.id.ivAvatar)
	ImageView mImageViewAvatar;
	@ViewInject(id=R.id.tvName)
	TextView mTextViewName;
	@ViewInject(id=R.id.tvCharm)
	TextView mTextViewCharm;
	@ViewInject(id=R.id.tvTime)
	TextView mTextViewTime;
	
	private int mTouchX,mTouchY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mId is assigned before super.onCreate, so any load the base class starts during creation
		// already sees the final value; for the local user the requests are sent with a null id.
		mId = getIntent().getStringExtra("id");
		if (IMKernel.isLocalUser(mId)) {
			mId = null;
		}
		super.onCreate(savedInstanceState);
		
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		
		setNoResultTextId(R.string.no_receive_gift);
		
		View rootView = LayoutInflater.from(this).inflate(R.layout.popup_receivegift, null);
		// Binds the @ViewInject fields above to views inside the popup layout, which is why they
		// are filled from rootView rather than from the activity's content view.
		FinalActivity.initInjectedView(this, rootView);
		// The popup has a fixed size of 194 by 66 dp, whatever its text length.
		mPopupWindow = new PopupWindow(rootView, 
				SystemUtils.dipToPixel(this, 194),
				SystemUtils.dipToPixel(this, 66));
		rootView.setOnClickListener(this);
		// A fully transparent drawable, so only the background resource that onChildViewClicked
		// later puts on the content view shows.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindow.setFocusable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed on destroy so the popup's window does not stay attached after the activity is
		// gone.
		mPopupWindow.dismiss();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.gift_receive;
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_GetReceiveGift,mId,mHttpPageParam.getLast());
	}

	@Override
	public void onStartRun(PulldownableListView listView) {
		pushEventRefresh(XHEventCode.HTTP_GetReceiveGift,mId);
	}

	@Override
	protected SetBaseAdapter<Gift> onCreateAdapter() {
		GiftAdapter adapter = new GiftAdapter();
		adapter.setOnChildViewClickListenr(this);
		return adapter;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the down point is kept: the child click that reads it fires after the finger lifts,
		// when the up event's coordinates are no longer available here.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			mTouchX = (int) ev.getX();
			mTouchY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object object,
			int viewId, View view) {
		// The adapter holds Gift items, but this cast requires every clicked item to be a
		// ReceiveGift.
		ReceiveGift gift = (ReceiveGift) object;
		
		XApplication.setBitmapEx(mImageViewAvatar, gift.upic, R.drawable.avatar_user);
		mTextViewName.setText(getString(R.string.gift_sender_with_colon) + gift.uname);
		mTextViewCharm.setText(getString(R.string.charm_with_colon) + "+" + gift.getCharm());
		mTextViewTime.setText(getString(R.string.time) + ":" + 
				DateFormatUtils.format(gift.time, DateFormatUtils.dfSlash));
		
		// place the popup near the touch point, on the side with more room
		int onX = 0,onY = 0;
		// Worked example on a 1080x1920 screen: a touch at (300, 400) is in the left and top
		// halves, so x moves left by 18 dp, y moves down by 50 dp, and the top-arrow background
		// store_gift_info1 is used with top padding. A touch at (800, 1500) instead moves x left
		// by 540 px, y up by 60 dp, and uses store_gift_info4 with bottom padding.
		if(mTouchX < XApplication.getScreenWidth()/2){
			
			onX =  - SystemUtils.dipToPixel(this, 18);
			if(mTouchY < XApplication.getScreenHeight()/2){
				onY = SystemUtils.dipToPixel(this, 50);
				mPopupWindow.getContentView().setBackgroundResource(R.drawable.store_gift_info1);
				mPopupWindow.getContentView().setPadding(0, SystemUtils.dipToPixel(this, 10), 0, 0);
				
			}else{
				onY =  - SystemUtils.dipToPixel(this, 60);
				mPopupWindow.getContentView().setBackgroundResource(R.drawable.store_gift_info3);
				mPopupWindow.getContentView().setPadding(0, 0, 0, SystemUtils.dipToPixel(this, 10));
			}
		}else{
			onX = - XApplication.getScreenWidth()/2;
			if(mTouchY < XApplication.getScreenHeight()/2){
				onY = SystemUtils.dipToPixel(this, 50);
				mPopupWindow.getContentView().setBackgroundResource(R.drawable.store_gift_info2);
				mPopupWindow.getContentView().setPadding(0, SystemUtils.dipToPixel(this, 10), 0, 0);
				
			}else{
				onY =  - SystemUtils.dipToPixel(this, 60);
				mPopupWindow.getContentView().setBackgroundResource(R.drawable.store_gift_info4);
				mPopupWindow.getContentView().setPadding(0, 0, 0, SystemUtils.dipToPixel(this, 10));
			}
		}
		// The shifted point is clamped so the popup never starts left of the screen edge or lower
		// than 80 dp above the bottom.
		mTouchX += onX;
		if(mTouchX < 0){
			mTouchX = 0;
		}
		mTouchY += onY;
		if(mTouchY > XApplication.getScreenHeight() - SystemUtils.dipToPixel(this, 80)){
			mTouchY = XApplication.getScreenHeight() - SystemUtils.dipToPixel(this, 80);
		}
		
		mPopupWindow.getContentView().setTag(gift);
		// The list view only supplies the window token; with LEFT|TOP gravity the coordinates are
		// measured from the window's top-left corner.
		mPopupWindow.showAtLocation(mListView, Gravity.LEFT|Gravity.TOP, mTouchX, mTouchY);
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * A gift entry that also carries its sender's picture and name and a time in epoch units
	 * passed to DateFormatUtils.
	 */
	public static class ReceiveGift extends Gift{

		private static final long serialVersionUID = 1L;
		
		public String upic;
		public String uname;
		
		public long time;

		/**
		 * Gift's constructor parses first, then mName is overwritten from "gname"; getString
		 * throws JSONException if "gname" or "name" is missing, so the entry is not built.
		 */
		public ReceiveGift(JSONObject jo) throws JSONException {
			super(jo);
			mName = jo.getString("gname");
			uname = jo.getString("name");
			JsonParseUtils.parse(jo, this);
		}
	}

}
