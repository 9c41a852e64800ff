/*
 * Shows one group purchase: a single header row with the deal and the group, followed by a paged
 * list of group members, both fed into one SectionAdapter. Each onResume calls startRun, which
 * reaches onStartRun; that resets the member cursor and asks for the detail and the first member
 * page together. onOneRefreshEventEnd replaces the content, while onBottomLoadEventEnd appends
 * further pages using the cursor held in lastid. Header buttons and member buttons all route to
 * the activity's onClick, which picks an action from the viewer's role code (getIsmine) or the
 * member's status. Successful leave or cancel closes the screen, and a successful kick or approval
 * reloads everything.
 */
package com.garbenor.xiangyu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.GroupParchase;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GroupPurchaseDetailActivity extends BottomLoadActivity{
	
	/**
	 * Group id taken from the launching intent and sent with every request and launch.
	 */
	private String gid;
	/**
	 * Paging cursor for members: reset to "0" on refresh, then replaced by the HttpPageParam
	 * "last" value after each page that returns one.
	 */
	private String lastid;
	
	private SectionAdapter sectionAdapter = null;
	private HeadAdapter headAdapter = null;
	private Adaper adaper = null;
	/**
	 * Detail returned by the detail request; the join flow (role 3) needs it for phone and address
	 * and does nothing while it is still null.
	 */
	private GroupParchase mDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class already sees it during its own creation;
		// loading is started from onResume instead.
		mIsCreateRefresh = false ;
		super.onCreate(savedInstanceState);
		gid = getIntent().getStringExtra("gid");
		sectionAdapter = new SectionAdapter();
		headAdapter = new HeadAdapter();
		adaper = new Adaper();
		// Section order matters: the header section is added first, so the single header row comes
		// before every member row.
		sectionAdapter.addSection(headAdapter);
		sectionAdapter.addSection(adaper);
		mListView.setAdapter(sectionAdapter);
	}
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Role codes from getIsmine drive this branch: 4 cancels at once, 1 dissolves after
		// confirmation, 2 leaves at once, 3 opens the join form. Taps are ignored until the detail
		// has arrived.
		if (id == R.id.left && headAdapter.item != null) {
			
			if(headAdapter.item.getIsmine() == 4){//取消组局
				pushEvent(XHEventCode.HTTP_DiscountCancelGroup, gid);
			}else if(headAdapter.item.getIsmine() == 1 || headAdapter.item.getIsmine() == 2){//解散和退出
				if(headAdapter.item.getIsmine() == 1){
					showYesNoDialog(R.string.grouppurchaselist_ensurebreakgroup, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the confirm button dissolves the group.
							if(which == DialogInterface.BUTTON_POSITIVE){
								pushEvent(XHEventCode.HTTP_LogoutGroup, gid);
							}
						}
					});
				}else{
					
					pushEvent(XHEventCode.HTTP_LogoutGroup, gid);
				}
			}else if(headAdapter.item.getIsmine() == 3){//申请加入
				if(mDetail != null){
					Bundle bundle = new Bundle();
					bundle.putString("did", headAdapter.item.getDid());
					bundle.putString("gid", gid);
					bundle.putString("phone", mDetail.getGPhone());
					bundle.putString("address", mDetail.getAddress());
					// The bundle carries the deal id, group id and the detail's phone and address
					// into the join form.
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, ApplyToGroupPurchaseActivity.class,bundle);
				}
			}
		}else if(id == R.id.right){
			// The group chat opens with the group id as chat id and the group name as title.
			if(headAdapter.item != null){
				Bundle b = new Bundle();
				b.putString("id", gid);
				b.putString("name", headAdapter.item.getGname());
				launchActivity(XHGroupChatActivity.class,b);
			}
		}else if(id == R.id.bottom && headAdapter.item != null){//订座
			Bundle bundle = new Bundle();
			bundle.putString("did", headAdapter.item.getDid());
			bundle.putString("gid", gid);
			// The reservation screen gets the current head count as "N", so a group of 6 opens it
			// with N = "6".
			bundle.putString("N",headAdapter.item.getGpeople());
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, OrderReserveActivity.class,bundle);
		}else if(id == R.id.button){//踢出或同意
			// Member rows put their GroupMember on the button tag in ViewHolder.setValue. Status
			// "1" marks a joined member who can be kicked out; any other status is treated as a
			// pending applicant.
			final GroupMember item = (GroupMember) v.getTag();
			if("1".equals(item.getStatus())){
				showYesNoDialog(R.string.toast_kitoutmember, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Kicking out needs confirmation, while approving a pending applicant in the
						// else branch does not.
						if(which == DialogInterface.BUTTON_POSITIVE){
							pushEvent(XHEventCode.HTTP_Kickout, gid,item.uid);
						}
					}
				});
			}else{
				pushEvent(XHEventCode.HTTP_Examine, gid,item.uid);
			}
		}else if(id == R.id.image){
			// Avatar taps open that member's home page, using the GroupMember that
			// ViewHolder.setValue stored on the image tag.
			GroupMember itemGroupMember = (GroupMember) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("id", itemGroupMember.uid);
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, OtherHomePageActivity.class,bundle);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.grouppurchasedetail;
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Uses whatever cursor the last page left in lastid, so pages follow on from each other
		// instead of repeating.
		pushEventLoad(XHEventCode.HTTP_GetGrouppeople,gid,lastid);
	}
	
	
	@Override
	public void onStartRun(PulldownableListView view) {
		// Both requests go out as one refresh; their results are handled one at a time in
		// onOneRefreshEventEnd, in whatever order they come back.
		lastid = "0";
		pushEventRefresh(XHEventCode.HTTP_GetDiscountDetail,gid);
		pushEventRefresh(XHEventCode.HTTP_GetGrouppeople,gid,lastid);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the scroll listener and starts a full reload on every resume, so the page shows
		// fresh data after returning from join, reserve or chat screens.
		mListView.setOnScrollListener(this);
		mListView.startRun();
	}
	
	
	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
	    if (event.getEventCode() == XHEventCode.HTTP_GetDiscountDetail && event.isSuccess()) {
	    	// The detail fills two places: mDetail for the join flow and the header adapter for
	    	// display. Both must be set before the header buttons act on the data.
	    	mDetail =  event.findReturnParam(GroupParchase.class);
			headAdapter.setGroupParchase((GroupParchase)event.getReturnParamAtIndex(0));
			sectionAdapter.notifyDataSetChanged();
		}else
		 if (event.getEventCode() == XHEventCode.HTTP_GetGrouppeople && event.isSuccess()) {
			 HttpPageParam p = event.findReturnParam(HttpPageParam.class);
			    if (p != null) {
			    	lastid = p.getLast();
			    }
				// A refresh replaces the member list instead of appending, so reloading after a
				// kick-out does not leave duplicate rows.
				adaper.replaceAll((List<GroupMember>)event.getReturnParamAtIndex(0));
				sectionAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		 if (event.getEventCode() == XHEventCode.HTTP_GetGrouppeople && event.isSuccess()) {
			    HttpPageParam p = event.findReturnParam(HttpPageParam.class);
			    if (p != null) {
			    	lastid = p.getLast();
			    }
				// Appends the next page; the cursor was already moved above, so the next bottom
				// load asks for the page after this one.
				adaper.addAll((List<GroupMember>)event.getReturnParamAtIndex(0));
				sectionAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		 // Leaving, dissolving or cancelling the group ends this screen only when the request
		 // succeeds; on failure the page stays as it is.
		 if (event.getEventCode() == XHEventCode.HTTP_LogoutGroup) {
			 if(event.isSuccess()){
				 finish();
			 }
		 }else
		 if (event.getEventCode() == XHEventCode.HTTP_DiscountCancelGroup ) {
			 if(event.isSuccess()){
				 finish();
			 }
		 }else
			 if (event.getEventCode() == XHEventCode.HTTP_Kickout || event.getEventCode() == XHEventCode.HTTP_Examine) {
				 if(event.isSuccess()){
					 // After a kick or approval, posting to the list queues the reload for after
					 // this event callback finishes, rather than starting it inside the callback.
					 mListView.post(new Runnable() {
						
						@Override
						public void run() {
							mListView.startRun();
							
						}
					});
				 }
			 }
		 
	}
	
	/**
	 * Header section with exactly one row. It inflates its view once and reuses that same view on
	 * every getView call, ignoring convertView.
	 */
	private class HeadAdapter extends BaseAdapter{
		
		private View view;
		/**
		 * Read directly by onClick and by ViewHolder, and null until the detail request succeeds;
		 * every reader checks for null first.
		 */
		public GroupParchase item;
		
		public void setGroupParchase(GroupParchase item){
			this.item = item;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeadViewHolder viewHolder;
			// Caching the view in a field keeps one header instance, so setValue rebinds the same
			// widgets on each redraw.
			if(view == null){
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_grouppurchasedetail, null);
				viewHolder = new HeadViewHolder(view);
				view.setTag(viewHolder);
			}else{
				viewHolder = (HeadViewHolder) view.getTag();
			}
			viewHolder.setValue(item);
			return view;
		}
	}
	
	/**
	 * Binds the header widgets. The action buttons go to the activity's onClick, while taps on the
	 * image, the deal texts or the ll container go to this holder's own onClick.
	 */
	private class HeadViewHolder implements View.OnClickListener{
		public TextView text_1,text_2_1,text_2_2,text_3_1,text_3_2,info,monitor,number,time,content;
		public  LinearLayout ll;
		public  Button left,right,bottom;
		public TextView memberlist;
		public ImageView image;
		
		public HeadViewHolder(View view){
			image = (ImageView) view.findViewById(R.id.image);
			ll = (LinearLayout) view.findViewById(R.id.ll);
			text_1 = (TextView) view.findViewById(R.id.text_1);
			text_2_1 = (TextView) view.findViewById(R.id.text_2_1);
			text_2_2 = (TextView) view.findViewById(R.id.text_2_2);
			text_3_1 = (TextView) view.findViewById(R.id.text_3_1);
			text_3_2 = (TextView) view.findViewById(R.id.text_3_2);
			info = (TextView) view.findViewById(R.id.info);
			monitor = (TextView) view.findViewById(R.id.monitor);
			number = (TextView) view.findViewById(R.id.number);
			time = (TextView) view.findViewById(R.id.time);
			content = (TextView) view.findViewById(R.id.content);
			memberlist = (TextView) view.findViewById(R.id.memberlist);
			left = (Button) view.findViewById(R.id.left);
			right = (Button) view.findViewById(R.id.right);
			bottom = (Button) view.findViewById(R.id.bottom);
			bottom.setOnClickListener(GroupPurchaseDetailActivity.this);
			right.setOnClickListener(GroupPurchaseDetailActivity.this);
			left.setOnClickListener(GroupPurchaseDetailActivity.this);
			image.setOnClickListener(this);
			ll.setOnClickListener(this);
			text_1.setOnClickListener(this);
			text_2_1.setOnClickListener(this);
			text_2_2.setOnClickListener(this);
			text_3_1.setOnClickListener(this);
			text_3_2.setOnClickListener(this);
		}
		
		public void setValue(GroupParchase item){
			if(item != null){
				bottom.setTag(item);
				right.setTag(item);
				left.setTag(item);
				if (!TextUtils.isEmpty(item.getDpic())) {
					XHApplication.setBitmapEx(image, item.getDpic(), R.drawable.default_group_100);
				}
				
				text_1.setText(item.getDname());
				// The deal value is shown with the R.string.zhe suffix, so a deal of "8.5" shows
				// as "8.5" followed by that suffix text.
				text_2_1.setText(item.getDdeal() + getString(R.string.zhe));
				text_2_2.setText(getString(R.string.grouppurchasedetail_reserving,item.getDdealnum()));
				text_3_1.setText(getString(R.string.grouppurchasedetail_upnumber, item.getDgroupnum(),item.getDgroup()));
				text_3_2.setText(item.getDistance());
				info.setText(item.getGname());
				// The phone number is shown beside the name only when it is non-empty and the
				// viewer is the leader (1) or a member (2).
				if(TextUtils.isEmpty(item.getPhone())){
					monitor.setText(item.getName());
				}else{
					if(item.getIsmine() == 1 || item.getIsmine() == 2){//队长或组员
						monitor.setText(item.getName()+"("+item.getPhone()+")");
					}else{
						monitor.setText(item.getName());
					}
				}
				number.setText(item.getGpeople() + getString(R.string.people));
				time.setText(item.getGtime());
				content.setText(item.getGinfo());
				// The reserve button starts hidden on each bind; only a leader whose deal has
				// getIsdeal() == 1 gets it back, and a finished group hides it again further down.
				bottom.setVisibility(View.GONE);
				//组织成员
				memberlist.setText(getString(
						R.string.grouppurchasedetail_memberlist,
						getString(R.string.grouppurchasedetail_join,
								item.getGpeople())));
				
				
				if(item.getIsmine() == 1){//队长
					if(item.getIsdeal() == 1){
						bottom.setVisibility(View.VISIBLE);
					}
					left.setBackgroundResource(R.drawable.contast_out_group_btn);
					left.setText(R.string.grouppurchaselist_breakgroup);
					// For the leader, the member heading also gives the waiting count, for example
					// joined count 5 and getWait() 2 produce both phrases joined by a comma.
					memberlist.setText(getString(
							R.string.grouppurchasedetail_memberlist, getString(
									R.string.grouppurchasedetail_join,
									item.getGpeople())
									+ ","
									+ getString(
											R.string.grouppurchasedetail_apply,
											item.getWait())));
				}else if(item.getIsmine() == 2){//组员界面
					left.setBackgroundResource(R.drawable.contast_out_group_btn);
					left.setText(R.string.grouppurchaselist_exitgroup);
				}else if(item.getIsmine() == 3) {
					left.setBackgroundResource(R.drawable.contast_shop_btn_green_60px);
					left.setText(R.string.grouppurchaselist_applyjoin);
				}else if(item.getIsmine() == 4){
					left.setBackgroundResource(R.drawable.contast_out_group_btn);
					left.setText(R.string.grouppurchaselist_canlegroup);
				}
				
				// The status check runs after the role check, so a finished (2) or expired (3)
				// group overrides the role label. It also removes the left button's click
				// listener, which disables leave and join.
				if(item.getStatus() == 1){//进行中

				}else if(item.getStatus() == 2){//已完成
					left.setBackgroundResource(R.drawable.contast_over_gray_btn);
					left.setText(R.string.grouppurchaselist_completegroup);
					left.setOnClickListener(null);
					bottom.setVisibility(View.GONE);
				}else if(item.getStatus() == 3){
					left.setBackgroundResource(R.drawable.contast_over_gray_btn);
					left.setText(R.string.grouppurchaselist_groupouttime);
					left.setOnClickListener(null);
					bottom.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Opens the merchant's offer page for the deal, but only after the detail has loaded.
			if(headAdapter.item == null){
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("did", headAdapter.item.getDid());
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantfreferentialActivity.class,bundle,0,false);
		}
	}
	
	private class Adaper extends SetBaseAdapter<GroupMember>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Under the SectionAdapter, a recycled view may be the header view; a HeadViewHolder
			// tag forces a fresh member layout instead of a wrong cast.
			if(convertView == null || convertView.getTag() instanceof HeadViewHolder){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_grouppurchasedetail, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.setValue((GroupMember)getItem(position));
			return convertView;
		}
	}
	
	private class ViewHolder{
		public ImageView imageView;
		public TextView text_1,text_2_2,text_3_2;
		public Button button;
		
		
		public ViewHolder(View view){
			imageView = (ImageView) view.findViewById(R.id.image);
			text_1 = (TextView) view.findViewById(R.id.text_1);
			text_2_2 = (TextView) view.findViewById(R.id.text_2_2);
			text_3_2 = (TextView) view.findViewById(R.id.text_3_2);
			button = (Button) view.findViewById(R.id.button);
			imageView.setOnClickListener(GroupPurchaseDetailActivity.this);
		}
		
		public void setValue(GroupMember item){
			XHApplication.setBitmapEx(imageView, item.getPic(), R.drawable.default_group_100);
			text_1.setText(item.getName());
			text_2_2.setText(item.getPeople());
			text_3_2.setText(item.getTime());
			button.setTag(item);
			imageView.setTag(item);
			button.setOnClickListener(GroupPurchaseDetailActivity.this);
			// The action button shows only for members with a non-empty status. It becomes
			// invisible on the viewer's own row, so nobody can kick out or approve themselves.
			if(!TextUtils.isEmpty(item.getStatus())){
				button.setVisibility(View.VISIBLE);
				if(item.getUid().equals(IMKernel.getLocalUser())){
					button.setVisibility(View.INVISIBLE);
				}else{
					if("1".equals(item.getStatus())){
						button.setText(R.string.grouppurchaselist_kickout);
						button.setBackgroundResource(R.drawable.contast_out_group_btn);
					}else{
						button.setText(R.string.grouppurchaselist_agree);
						button.setBackgroundResource(R.drawable.contast_shop_btn_green_60px);
					}
					if(headAdapter.item != null){
						// In a finished group (status 2) the member buttons stay visible but are
						// grayed out and stop responding to clicks.
						if(headAdapter.item.getStatus() == 2){//结束聚局
							button.setOnClickListener(null);
							button.setBackgroundResource(R.drawable.contast_over_gray_btn);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Member record filled by JsonParseUtils from the fields named here. The display helpers
	 * format time and wrap sex into a Sex value at construction.
	 */
	public static class GroupMember{
		private String uid;
		private String pic;
		private String name;
		private String people;
		private long time;
		private String status;
		private String age;
		private String sex;
		private long distance;
		private String sign;
		private long online;
		private Sex _sex;
		public GroupMember(JSONObject o) {
			JsonParseUtils.parse(o, this);
			// The pattern ends with a space, so dates render as, say, "2020/01/02 " with a
			// trailing blank.
			sdf = new SimpleDateFormat("yyyy/MM/dd ");
			// Converted once from the parsed string field after parsing, so getSex returns the
			// stored Sex value rather than the raw string.
			_sex = Sex.valueOf(sex);
		}
		
		SimpleDateFormat sdf ;
		public String getUid() {
			return uid;
		}
		public String getPic() {
			return pic;
		}
		public String getName() {
			return name;
		}
		public String getPeople() {
			return people;
		}
		public String getTime() {
			// time holds seconds, so it is multiplied by 1000 for Date; time 1000 becomes
			// 1,000,000 milliseconds and is formatted in the device's default time zone.
			return sdf.format(new Date(time*1000));
		}
		public String getStatus() {
			return status;
		}

		public String getAge() {
			return age;
		}
		public Sex getSex() {
			return _sex;
		}

		public long getDistance() {
			return distance;
		}

		public long getOnline() {
			return online;
		}

		public String getSign() {
			return sign;
		}
	}
}
