/*
 * Shows a group's members in a pull-to-refresh list and lets the user leave the group. The group
 * id comes from the "id" intent extra and is sent with every member-list request (refresh, and
 * load-more with a pagination value) and with the leave request. Tapping a member opens that
 * member's home page by uid. The title-bar exit button asks for confirmation, then pushes the
 * leave event, which LeaveGroupRunner (registered in onCreate) handles; when that event ends
 * successfully the screen closes.
 */
package com.garbenor.xiangyu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.SimplePullToRefreshActivity;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.activity.GroupPurchaseDetailActivity.GroupMember;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class GroupMemberActivity extends SimplePullToRefreshActivity<GroupMember>{
	
	/**
	 * Group id read once in onCreate; if the extra is absent it stays null and is still passed to
	 * every request.
	 */
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.exit);
		mId = getIntent().getStringExtra("id");
		
		// The runner has to be registered before the exit dialog pushes HTTP_LeaveGroupChat, so
		// registration happens at creation.
		mEventManager.registerEventRunner(XHEventCode.HTTP_LeaveGroupChat, new LeaveGroupRunner());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		ba.mTitleTextStringId = R.string.member_list;
		ba.mAddBackButton = true;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pushEventRefresh(XHEventCode.HTTP_GetGrouppeople,mId);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// Load-more sends the same group id plus a second parameter that XHUtils.getHttpLast
		// derives from the current pagination state.
		pushEventLoad(XHEventCode.HTTP_GetGrouppeople,mId,XHUtils.getHttpLast(mHttpPagination));
	}

	@Override
	protected SetBaseAdapter<GroupMember> onCreateSetAdapter() {
		return new MemberAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Object obj = parent.getItemAtPosition(position);
		// Only GroupMember items open a profile; a null or other item at that position is ignored.
		if(obj != null && obj instanceof GroupMember){
			GroupMember gm = (GroupMember)obj;
			XHUtils.launchIDActivity(gm.getUid(), OtherHomePageActivity.class);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		showYesNoDialog(R.string.exit,R.string.member_list_dialog_exit,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button leaves; the negative button does nothing.
				if(which == DialogInterface.BUTTON_POSITIVE){
					pushEvent(XHEventCode.HTTP_LeaveGroupChat, mId);
				}
			}
		});
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only a successful leave closes the screen; a failed or rejected request leaves the list
		// open.
		if(event.getEventCode() == XHEventCode.HTTP_LeaveGroupChat){
			if(event.isSuccess()){
				finish();
			}
		}
	}

	private static class MemberAdapter extends SetBaseAdapter<GroupMember>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// View recycling: a new row is inflated and its views injected into a holder once, the
			// holder is cached in the tag, and reused rows just read it back.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_customer, null);
				vh = new ViewHolder();
				
				FinalActivity.initInjectedView(vh, convertView);
				
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			
			GroupMember c = (GroupMember)getItem(position);
			
			XApplication.setBitmapEx(vh.mImageViewAvatar, c.getPic(), R.drawable.avatar_user);
			vh.mTextViewName.setText(c.getName());
			vh.mTextViewAgeAndSex.setText(c.getAge());
			// The age text's background is picked by sex: FEMALE gets the girl tag, any other
			// value, including null, the man tag.
			if(Sex.FEMALE.equals(c.getSex())){
				vh.mTextViewAgeAndSex.setBackgroundResource(R.drawable.contast_tag_girl);
			}else{
				vh.mTextViewAgeAndSex.setBackgroundResource(R.drawable.contast_tag_man);
			}
			vh.mTextViewDistance.setText(XHUtils.getDistanceShow(c.getDistance()));
			vh.mTextViewStatus.setText(XHUtils.getOnlineStatusShow(c.getOnline()));
			vh.mTextViewContent.setText(c.getSign());
			
			return convertView;
		}
		
		private static class ViewHolder{
			@ViewInject(id=R.id.ivAvatar)
			ImageView mImageViewAvatar;
			@ViewInject(id=R.id.tvName)
			TextView mTextViewName;
			@ViewInject(id=R.id.tvAgeAndSex)
			TextView mTextViewAgeAndSex;
			@ViewInject(id=R.id.tvDistance)
			TextView mTextViewDistance;
			@ViewInject(id=R.id.tvStatus)
			TextView mTextViewStatus;
			@ViewInject(id=R.id.tvContent)
			TextView mTextViewContent;
		}
	}
	
	private static class LeaveGroupRunner extends HttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			// Parameter 0 is the group id pushed from the exit dialog.
			String gid = (String)event.getParamAtIndex(0);
			HashMap<String,String> mapValues = new HashMap<String, String>();
			mapValues.put("gid", gid);
			JSONObject jsonObject = doPost("http://admin.service.example/api/api.php?m=Discount&a=exitchat", mapValues);
			// Status 1 marks the event successful, status 2 ends it with a group-not-exist
			// message, and any other status does neither, so the event ends without success and
			// without a specific message.
			int status = jsonObject.getInt("status");
			// 1: left the group, 2: group no longer exists
			if(status == 1){
				event.setSuccess(true);
			}else if(status == 2){
				throw new StringIdException(R.string.toast_group_not_exist);
			}
		}

	}
}
