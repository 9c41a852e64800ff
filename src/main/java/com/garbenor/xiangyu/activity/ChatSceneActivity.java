/*
 * Lists chat scenes and lets the user view, buy or apply one. The optional "id" extra, mId,
 * decides the mode. When it is set, choosing a bought scene or finishing a purchase immediately
 * applies the scene to that id through HTTP_UseChatScene, and success closes the screen. When it
 * is empty, tapping a scene opens its detail screen, and the adapter shows expiry times as in the
 * mall view. The list is loaded in one request, with no paging.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.UrlImageAdapter;
import com.garbenor.xiangyu.model.ChatScene;

import java.util.List;

public class ChatSceneActivity extends BottomLoadActivity {

	private ChatSceneAdapter mAdapter;
	private String mId;

	private boolean mCallFromPropsMall = false;  // if call from props mall.

	private static class ChatSceneAdapter extends UrlImageAdapter<ChatScene> {

		/**
		 * True when no target id was given (see onCreate). It lets expiry times show even for
		 * scenes that are not marked as bought.
		 */
		private boolean mIsFromPointsMall = false ;
		
		private static class ViewHolder {
			public ImageView mImageView;
			public TextView mTextViewName;
			public View mViewUse;
			public TextView mTextViewDeadTime;
			public View mViewArrow;
		}
		
		public ChatSceneAdapter(boolean isFromPointsMall){
			mIsFromPointsMall = isFromPointsMall;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chatscene, null);
				holder = new ViewHolder();
				holder.mImageView = (ImageView) convertView.findViewById(R.id.iv);
				holder.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
				holder.mViewUse = convertView.findViewById(R.id.viewUse);
				holder.mTextViewDeadTime = (TextView) convertView.findViewById(R.id.tvDeadTime);
				holder.mViewArrow = convertView.findViewById(R.id.ivArrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChatScene cs = (ChatScene) getItem(position);
			setBitmap(holder.mImageView, cs.getPic(), 0);
			holder.mTextViewName.setText(cs.getName());
			holder.mViewUse.setVisibility(cs.isUse() ? View.VISIBLE : View.GONE);

			// A scene in use shows neither the arrow nor expiry text. Otherwise the arrow stays,
			// unless a future expiry time is shown in its place.
			if (cs.isUse()) {
				holder.mViewArrow.setVisibility(View.GONE);
				holder.mTextViewDeadTime.setText(null);
			} else {
				holder.mViewArrow.setVisibility(View.VISIBLE);
				if (!cs.isBuy() && !mIsFromPointsMall) {
					holder.mTextViewDeadTime.setText(null);
				} else {
					// A dead time of 0 means no expiry to show. The time is in seconds, and the
					// 1000L keeps the multiplication in long arithmetic. A time already past shows
					// nothing.
					if (cs.getDeadTime() == 0) {
						holder.mTextViewDeadTime.setText(null);
					} else if (cs.getDeadTime() * 1000L - System.currentTimeMillis() <= 0) {
						holder.mTextViewDeadTime.setText(null);
					} else {
						holder.mViewArrow.setVisibility(View.GONE);
						holder.mTextViewDeadTime.setText(parent.getContext().getString(R.string.chatscene_deadtime,
								XHUtils.getTimeDistanceShow(cs.getDeadTime())));
					}
				}
			}
			return convertView;
		}

		@Override
		protected String getUrl(int position) {
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the help button that onTitleRightButtonClicked answers
		addTextButtonInTitleRight(R.string.explanation);

		mId = getIntent().getStringExtra("id");

		// When opened from the props mall, the bottom button is hidden and never wired to onClick.
		mCallFromPropsMall = getIntent().getBooleanExtra("from_propsamall", false);
		View bt = findViewById(R.id.btn);
		if (!mCallFromPropsMall) {
			bt.setOnClickListener(this);
		} else {
			bt.setVisibility(View.GONE);
		}

		// onBottomLoad does nothing, so the bottom loading view is hidden.
		mListView.hideBottomView();

		mAdapter = new ChatSceneAdapter(TextUtils.isEmpty(mId));
		mListView.setAdapter(mAdapter);

		addAndManageEventListener(XHEventCode.HTTP_BuyProps);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);

		requestOpenHelp(7);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);

		int code = event.getEventCode();
		if (code == XHEventCode.HTTP_GetChatSceneList) {
			if (event.isSuccess()) {
				@SuppressWarnings("unchecked")
				List<ChatScene> css = (List<ChatScene>) event.getReturnParamAtIndex(0);
				mAdapter.replaceAll(css);
			}
		} else if (code == XHEventCode.HTTP_BuyProps) {
			if (event.isSuccess()) {
				// The purchased prop's id is read from parameter index 1 and used to find the
				// matching scene in the adapter. A purchase for a scene not in the list is
				// ignored.
				String props_id = (String)event.getParamAtIndex(1);
				ChatScene cs = mAdapter.getItemById(props_id);
				if (cs == null)
					return;
				cs.setBuy();
				// With a target id, a successful purchase goes straight on to applying the scene;
				// without one, the scene is only marked as bought.
				if (!TextUtils.isEmpty(mId)) {
					pushEvent(XHEventCode.HTTP_UseChatScene, mId, cs.getId());
				}
			}
		} else if (code == XHEventCode.HTTP_UseChatScene) {
			if (event.isSuccess()) {
				finish();
			}
		}

	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);

		ba.mTitleTextStringId = R.string.chat_bg;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj == null || !(obj instanceof ChatScene)) {
			return;
		}

		ChatScene cs = (ChatScene) obj;
		// Only a bought scene with a target id is applied directly. Every other case opens the
		// detail screen for that scene.
		if (cs.isBuy()) {
			if (!TextUtils.isEmpty(mId)) {
				pushEvent(XHEventCode.HTTP_UseChatScene, mId, cs.getId());
			} else {

				Bundle b = new Bundle();
				b.putString("id", cs.getId());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, ChatSceneDetailActivity.class, b);
			}
		} else {
			Bundle b = new Bundle();
			b.putString("id", cs.getId());
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, ChatSceneDetailActivity.class, b);
		}
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {

	}

	@Override
	public void onStartRun(PulldownableListView view) {
		// mId is passed as it stands and may be null when no id extra was given.
		pushEventRefresh(XHEventCode.HTTP_GetChatSceneList, mId);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn) {
			// The button acts only when a target id is present; it sends an empty scene id and 1.
			if (!TextUtils.isEmpty(mId)) {
				pushEvent(XHEventCode.HTTP_UseChatScene, mId, "",1);
			}
		}
	}
}
