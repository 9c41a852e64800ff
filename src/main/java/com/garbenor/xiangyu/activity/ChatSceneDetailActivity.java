/*
 * Shows one chat scene's picture, name, description and price options, and lets the user buy one
 * of the options. onCreate reads the scene id from the "id" intent extra and closes the screen if
 * it is empty. A pull-to-refresh start pushes HTTP_GetChatSceneDetail with that id, and
 * onEventRunEnd fills the photo, the texts and the price list from the result. Each price row's
 * button carries its Price as a tag and sends clicks to onClick, which asks for confirmation
 * before pushing HTTP_BuyProps. A successful purchase shows a toast and closes the screen.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.view.PulldownableListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.ChatSceneDetail;
import com.garbenor.xiehou.view.ChatScenePullToRefreshListView;

public class ChatSceneDetailActivity extends PullDownloadRefreshActivity{
	
	private String mSceneId;
	private ImageView mPhoto;
	private ChatSceneDetail mChatSceneDetail;
	private PriceAdapter mPriceAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSceneId = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(mSceneId)){
			finish();
			return;
		}
		mPhoto = (ImageView) findViewById(R.id.photo);
		mPriceAdapter = new PriceAdapter();
		mListView.setAdapter(mPriceAdapter);
		
		// The list view must be a ChatScenePullToRefreshListView, because onEventRunEnd writes the
		// scene name and info into its name and detail views.
		view = (ChatScenePullToRefreshListView)mListView;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.chat_bg;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_GetChatSceneDetail){
			if(event.isSuccess()){
				ChatSceneDetail cs = (ChatSceneDetail)event.getReturnParamAtIndex(0);
				// Kept so that onClick offers a purchase only after the detail has loaded
				// successfully.
				mChatSceneDetail = cs;
				mPriceAdapter.replaceAll(cs.getPrices());
				XApplication.setBitmapEx(mPhoto, cs.getPicUrl(), R.drawable.pic_default);
				view.name.setText(cs.getName());
				view.detail.setText(cs.getInfo());
			}
		}else if(XHEventCode.HTTP_BuyProps == code){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_buy_success);
				finish();
			}
		}
	}

	ChatScenePullToRefreshListView view;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnPrice){
			final ChatSceneDetail.Price p = (ChatSceneDetail.Price) v.getTag();
			if(mChatSceneDetail != null){
				showYesNoDialog(R.string.props_buy_ensure,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							// The purchase request carries the chosen price's id together with the
							// scene id from the intent.
							pushEvent(XHEventCode.HTTP_BuyProps,p.getId(),mSceneId);
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onStartRun(PulldownableListView lv) {
		pushEventRefresh(XHEventCode.HTTP_GetChatSceneDetail,mSceneId);
	}
	
	private class PriceAdapter extends SetBaseAdapter<ChatSceneDetail.Price>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_chatscene_price,null);
				Button btn = (Button) convertView.findViewById(R.id.btnPrice);
				// The listener is attached only when a row is first inflated, so recycled rows
				// keep it. The tag is set again on every call, so the button always refers to the
				// current price.
				btn.setOnClickListener(ChatSceneDetailActivity.this);
			}
			ChatSceneDetail.Price p = (ChatSceneDetail.Price) getItem(position);
			
			Button btn = (Button) convertView.findViewById(R.id.btnPrice);
			btn.setTag(p);
			// A price with score 100 and day 30 reads as "100" followed by the gold label, then
			// "(30", the day label and ")".
			btn.setText(new StringBuilder().append(p.getScore()).append(context.getString(R.string.gold)).append("(")
					.append(p.getDay()).append(context.getString(R.string.day)).append(")").toString());
			return convertView;
		}
		
	}
}
