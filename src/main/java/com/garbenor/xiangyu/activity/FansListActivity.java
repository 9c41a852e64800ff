/*
 * Shows a paged list of the fans of the user whose id arrives in the "id" extra, using the list,
 * paging and empty-text machinery of BaseMyFriendActivity. A pull-down refresh and each bottom
 * load push HTTP_GetFansList with mId, and the bottom load also passes the last paging value from
 * mHttpPageParam. The adapter calls back into headViewClicked when an avatar is tapped, which
 * opens that person's home page. A row tap opens the home page for the local user and a single
 * chat for anyone else.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.IDObject;
import com.garbenor.core.NameObject;
import com.garbenor.im.IMKernel;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.MyFriendAdapter;
import com.garbenor.xiangyu.model.MyFriend;

public class FansListActivity extends BaseMyFriendActivity<MyFriend> implements MyFriendAdapter.onHeadViewClicked{

	private String mId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "showedit" defaults to true, so only an explicit false hides the subtitle and the right
		// title view.
		if(!getIntent().getBooleanExtra("showedit", true)){
			hideSubTitle();
			hideTitleRightView();
		}
		// getStringExtra gives null when the extra is absent, and that null is then passed to
		// every fans-list request.
		mId = getIntent().getStringExtra("id");
		setNoResultTextId(R.string.no_fans);
		// The new fans shown on the friends' plugin are seen now.
		mEventManager.runEvent(XHEventCode.ChangeAppPluginStatus, MyFriendTabActivity.class.getName(), 0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.fans;
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_GetFansList, mHttpPageParam.getLast(), mId);
	}
	
	@Override
	public void onStartRun(PulldownableListView listView) {
		// Passes null in the page slot where onBottomLoad passes mHttpPageParam.getLast().
		pushEventRefresh(XHEventCode.HTTP_GetFansList,null,mId);
	}
	@Override
	public void headViewClicked(MyFriend f) {
		Bundle bundle = new Bundle();
		bundle.putString("id", f.getId());
		launchActivity(OtherHomePageActivity.class, bundle);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		// The instanceof test alone already excludes null. The cast that follows relies on the
		// item also being a NameObject.
		if(obj != null && obj instanceof IDObject){
			NameObject no = (NameObject) obj;
			// The local user opens their own home page through XHUtils. Anyone else gets a single
			// chat launched inside the activity group, with their id and name in the bundle.
			if(IMKernel.isLocalUser(no.getId())){
				XHUtils.launchIDActivity(no.getId(), OtherHomePageActivity.class);
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("id", no.getId());
				bundle.putString("name", no.getName());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
						XHSingleChatActivity.class, bundle);
			}
		}
	}
	@Override
	protected SetBaseAdapter<MyFriend> onCreateAdapter() {
		MyFriendAdapter adapter = new MyFriendAdapter();
		// Registers this activity as the adapter's avatar-tap listener, so headViewClicked
		// receives those taps.
		adapter.setmHeadViewClicked(this);
		return adapter;
	}
}
