/*
 * Shows a paged list of group purchases: either one merchant's groups, using the did from the
 * intent, or the current user's own groups when user_group is set. Pull-to-refresh and
 * scroll-to-bottom push HTTP events through the base activity. Their results come back to
 * onRefreshEventEnd and onBottomLoadEventEnd, which replace or append MakeGroup rows and store the
 * paging cursor in last. Each row's ViewHolder tags its buttons with the MakeGroup, so onClick can
 * leave, cancel, chat, apply or open details. A successful leave or cancel event either drops the
 * row or reloads the list from last = "0".
 */
package com.garbenor.xiangyu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.SimpleHttpRunner;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPurchaseListActivity extends BottomLoadActivity{
	
	/**
	 * Holds the MakeGroup rows. It is created once in onCreate and filled only by the refresh and
	 * bottom-load callbacks.
	 */
	Adapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Automatic refresh on create is off for a merchant's list and switched on only for the
		// user's own groups. Both cases are decided before super.onCreate runs.
		mIsCreateRefresh = false;
		did = getIntent().getStringExtra("did");
		userGroup = getIntent().getBooleanExtra("user_group", false);
		pic = getIntent().getStringExtra("pic");
		name = getIntent().getStringExtra("name");
		price = getIntent().getStringExtra("price");
		// A missing or empty did finishes the activity.
		if(TextUtils.isEmpty(did)){
			finish();
		}
		if(userGroup){
			mIsCreateRefresh = true;
		}
		super.onCreate(savedInstanceState);
		// Only a merchant's list gets the title-bar add button, which leads to
		// onTitleRightButtonClicked.
		if(!userGroup){
			addImageButtonInTitleRight(R.drawable.contast_navbar_icon_add);
		}
		adapter = new Adapter();
		mListView.setAdapter(adapter);
		setNoResultTextId(R.string.no_group);
		// Binds HTTP_GetUserGroupList to GetUserGroupListRunner, which turns each JSON group of
		// the user's own list into a MakeGroup.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetUserGroupList, new GetUserGroupListRunner());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posted to the list so the scroll listener and startRun happen after the view is laid
		// out. As a result, every resume restarts the list.
		mListView.post(new Runnable() {
			
			@Override
			public void run() {
				mListView.setOnScrollListener(GroupPurchaseListActivity.this);
				mListView.startRun();
			}
		});
	}

	/**
	 * One listener serves every row button and every row root. The clicked view's id picks the
	 * action, and its tag carries the MakeGroup set by ViewHolder.setValue.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.left){
			if(v.getTag() instanceof MakeGroup){
				final MakeGroup itemGroup = (MakeGroup)v.getTag();
				// ismine 4 (application under review) cancels straight away. ismine 1 (initiator)
				// must first confirm breaking up the group. Any other value, such as 2 for a
				// member, leaves without asking.
				if(itemGroup.ismine == 4){
					pushEvent(XHEventCode.HTTP_DiscountCancelGroup, itemGroup.gid);
				}else if(itemGroup.ismine == 1){
					showYesNoDialog(R.string.grouppurchaselist_ensurebreakgroup, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								pushEvent(XHEventCode.HTTP_LogoutGroup, itemGroup.gid);
							}
						}
					});
				} else{
					pushEvent(XHEventCode.HTTP_LogoutGroup, itemGroup.gid);
				}
			}
		} else if(id == R.id.right){
			if(v.getTag() instanceof MakeGroup){
				MakeGroup g = (MakeGroup)v.getTag();
				Bundle b = new Bundle();
				b.putString("id", g.gid);
				b.putString("name", g.gname);
				// Opens the group chat keyed by the group id, with the group name as its title
				// data.
				launchActivity(XHGroupChatActivity.class, b);
			}
		} else if(id == R.id.middle){
			if(v.getTag() instanceof MakeGroup){
				MakeGroup itemGroup = (MakeGroup)v.getTag();
				Bundle bundle = new Bundle();
				// In the user's own list the merchant did is taken from each row; otherwise the
				// did the activity was opened with is used.
				if(userGroup){
					bundle.putString("did", itemGroup.getDid());
				}else{
					bundle.putString("did", did);
				}
				bundle.putString("gid", itemGroup.gid);
				bundle.putString("sharePic", pic);
				bundle.putString("shareName", itemGroup.sname);
				bundle.putString("phone", itemGroup.phone);
				bundle.putString("address", itemGroup.address);
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
						ApplyToGroupPurchaseActivity.class, bundle, 0, false);
			}
		} else if(v instanceof LinearLayout){
			ViewHolder viewHolder = (ViewHolder)v.getTag();
			MakeGroup itemGroup = (MakeGroup)viewHolder.left.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("gid", itemGroup.gid);
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
					GroupPurchaseDetailActivity.class, bundle, 0, false);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.grouppurchaselist;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Forwards the merchant fields from the intent to the create-group screen; phone and
		// address are read straight from the intent because they are not kept in fields.
		Bundle bundle = new Bundle();
		bundle.putString("did", did);
		bundle.putString("pic", pic);
		bundle.putString("name", name);
		bundle.putString("price", price);
		bundle.putString("phone", getIntent().getStringExtra("phone"));
		bundle.putString("address", getIntent().getStringExtra("address"));
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				CreateGroupPurchaseActivity.class, bundle, 0, false);
	}
	
	/**
	 * Paging cursor sent with each load. "0" means starting from the first page; it is restored on
	 * refresh and after a leave or cancel in a merchant's list.
	 */
	private String last = "0";
	private String did = "";
	private String pic;
	private String name;
	private String price;
	/**
	 * True when listing the current user's groups rather than one merchant's; taken from the
	 * user_group extra, default false.
	 */
	private boolean userGroup;

	/**
	 * Uses convert-view reuse: a new row inflates the layout and stores a ViewHolder in its tag, a
	 * recycled row reuses that holder, and setValue rebinds it on every call.
	 */
	class Adapter extends SetBaseAdapter<MakeGroup>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_grouppurchaselist, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.setValue((MakeGroup)getItem(position));
			return convertView;
		}
	}

	/**
	 * Caches a row's views. It registers the activity as the click listener on the three buttons
	 * and on the row root once, when the row is created.
	 */
	class ViewHolder{
	
		public View parent;
		public TextView title;
		public TextView join;
		public TextView info;
		public TextView monitor;
		public TextView time;
		public Button left;
		public Button middle;
		public Button right;
		
		public ViewHolder(View view) {
			parent = view;
			title = (TextView)view.findViewById(R.id.title);
			join = (TextView)view.findViewById(R.id.join);
			info = (TextView)view.findViewById(R.id.info);
			monitor = (TextView)view.findViewById(R.id.monitor);
			time = (TextView)view.findViewById(R.id.time);
			left = (Button)view.findViewById(R.id.left);
			middle = (Button)view.findViewById(R.id.middle);
			right = (Button)view.findViewById(R.id.right);
			left.setOnClickListener(GroupPurchaseListActivity.this);
			middle.setOnClickListener(GroupPurchaseListActivity.this);
			right.setOnClickListener(GroupPurchaseListActivity.this);
			parent.setOnClickListener(GroupPurchaseListActivity.this);
		}
		
		/**
		 * Tags the buttons with the item and fills the texts. It then lays out the buttons from
		 * ismine and lets status override that layout.
		 */
		public void setValue(MakeGroup item){
			left.setTag(item);
			middle.setTag(item);
			right.setTag(item);
			title.setText(item.getGname());
			join.setText(getString(R.string.grouppurchaselist_join, item.getPeople()));
			info.setText(item.getInfo());
			monitor.setText(getString(R.string.grouppurchaselist_monitor, item.getName()));
			time.setText(item.getTime());
			
			//0不是团员   1是团的发起者  2是团员  3可以加入   4正在审核
			if(item.getIsmine() == 1){
				middle.setVisibility(View.INVISIBLE);
				left.setText(R.string.grouppurchaselist_breakgroup);
				left.setVisibility(View.VISIBLE);
			}else if(item.getIsmine() == 0){
				middle.setVisibility(View.INVISIBLE);
				left.setVisibility(View.INVISIBLE);
			}else if(item.getIsmine() == 2){
				middle.setVisibility(View.VISIBLE);
				middle.setBackgroundResource(R.drawable.contast_over_gray_btn);
				middle.setText(R.string.grouppurchaselist_joined);
				// Clearing the listener makes the grey button inert. Because rows are recycled,
				// case 3 must set the listener back.
				middle.setOnClickListener(null);
				left.setText(R.string.grouppurchaselist_exitgroup);
				left.setVisibility(View.VISIBLE);
			}else if(item.getIsmine() == 3){
				middle.setVisibility(View.VISIBLE);
				middle.setBackgroundResource(R.drawable.contast_shop_btn_green_60px);
				middle.setText(R.string.grouppurchaselist_applyjoin);
				// Restores the listener that a recycled row may have lost in cases 2 or 4 or in
				// the status overrides.
				middle.setOnClickListener(GroupPurchaseListActivity.this);
				left.setVisibility(View.INVISIBLE);
			} else if(item.getIsmine() == 4){
				middle.setVisibility(View.VISIBLE);
				middle.setBackgroundResource(R.drawable.contast_over_gray_btn);
				middle.setText(R.string.grouppurchaselist_verifing);
				middle.setOnClickListener(null);
				left.setVisibility(View.VISIBLE);
				left.setText(R.string.grouppurchaselist_canlegroup);
			}
			
			//1正常  2已完成，3过期
			if(item.getStatus() == 2){
				// Status is applied after ismine, so a completed or expired group shows a grey
				// inert button and a hidden left button whatever its membership. Status 1 keeps
				// the ismine layout.
				middle.setVisibility(View.VISIBLE);
				middle.setBackgroundResource(R.drawable.contast_over_gray_btn);
				middle.setText(R.string.grouppurchaselist_completegroup);
				middle.setOnClickListener(null);
				left.setVisibility(View.INVISIBLE);
			} else if(item.getStatus() == 3){
				middle.setVisibility(View.VISIBLE);
				middle.setBackgroundResource(R.drawable.contast_over_gray_btn);
				middle.setText(R.string.grouppurchaselist_groupouttime);
				middle.setOnClickListener(null);
				left.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		// The page parameter may be absent; in that case last keeps its previous value.
		HttpPageParam p = event.findReturnParam(HttpPageParam.class);
		if(p != null){
			last = p.getLast();
		}
		// Return parameter 0 is cast to the MakeGroup list and appended to the current rows.
		adapter.addAll((List<MakeGroup>) event.getReturnParamAtIndex(0));
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		HttpPageParam p = event.findReturnParam(HttpPageParam.class);
		if(p != null){
			last = p.getLast();
		}
		// A refresh replaces every row instead of appending.
		adapter.replaceAll((List<MakeGroup>) event.getReturnParamAtIndex(0));
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Leave and cancel are handled alike. In the user's list, the row with that group id is
		// removed locally. In a merchant's list, the cursor resets and the whole list reloads.
		if(event.getEventCode() == XHEventCode.HTTP_LogoutGroup){
			if(event.isSuccess()){
				if(userGroup){
					// Parameter 0 is the gid that onClick pushed with the event.
					String gid = (String)event.getParamAtIndex(0);
					adapter.removeItemById(gid);
				}else{
					last = "0";
					mListView.startRun();
				}
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_DiscountCancelGroup){
			if(event.isSuccess()){
				if(userGroup){
					String gid = (String)event.getParamAtIndex(0);
					adapter.removeItemById(gid);
				}else{
					last = "0";
					mListView.startRun();
				}
			}
		}
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Both lists page with did and the current cursor; only the event code differs.
		if(userGroup){
			pushEventLoad(XHEventCode.HTTP_GetUserGroupList, did, last);
		}else{
			pushEventLoad(XHEventCode.HTTP_GetGrouplist, did, last);
		}
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		last = "0";
		// The user-group refresh sends only did, while the merchant refresh also sends the
		// just-reset cursor "0".
		if(userGroup){
			pushEventRefresh(XHEventCode.HTTP_GetUserGroupList, did);
		}else{
			pushEventRefresh(XHEventCode.HTTP_GetGrouplist, did, last);
		}
	}
	
	/**
	 * One group parsed from a JSON object. Its IDObject id is the gid, the same value
	 * onEventRunEnd passes to removeItemById.
	 */
	public static class MakeGroup extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		private String did;//商家did
		private long time;//时间
		private String gname;//组名
		private int status;//1正常   2成功   3过期
		private String gid;//团id
		private String info;//团信息
		private String people;//团人数
		private String name;//团长名
		private int ismine;//0不是团员   1是团的发起者  2是团员  3可以加入   4正在审核
		private String address;//地址
		private String phone;//电话
		private String sname;//分享名称
		private SimpleDateFormat sdf = null;
		
		public MakeGroup(JSONObject jsonObject) throws JSONException{
			// gid is read first to give the IDObject its id, so a missing gid throws JSONException
			// before any other field is parsed.
			super(jsonObject.getString("gid"));
			JsonParseUtils.parse(jsonObject, this);
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		}
		
		public String getDid(){
			return did;
		}
		
		public String getGname(){
			return gname;
		}
		
		public String getGid(){
			return gid;
		}
		
		public String getInfo(){
			return info;
		}
		
		public String getPeople(){
			return people;
		}
		
		public String getName(){
			return name;
		}
		
		public String getTime(){
			// time holds seconds, so it is multiplied by 1000 to get milliseconds for Date; for
			// example, 90 becomes 90000. The result is formatted as yyyy/MM/dd HH:mm in the
			// default time zone.
			return sdf.format(new Date(time*1000));
		}
		
		public int getIsmine(){
			return ismine;
		}
		
		public int getStatus(){
			return status;
		}
	}
	
	/**
	 * Fetches the user's own group list, and createObject converts each JSON object of the
	 * response into a MakeGroup.
	 */
	private static class GetUserGroupListRunner extends SimpleHttpRunner<MakeGroup> {
		
		@Override
		protected String getUrl() {
			return "http://admin.example/api/api.php?m=User&a=grouplist";
		}
		
		@Override
		protected MakeGroup createObject(JSONObject jo) throws JSONException {
			return new MakeGroup(jo);
		}
	}
}
