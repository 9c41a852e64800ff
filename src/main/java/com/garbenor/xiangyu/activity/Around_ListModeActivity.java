/*
 * Shows nearby users as one sectioned list: a gallery section filled by the HTTP_GetNeabyrShowList
 * event sits above a paged user list filled by HTTP_GetNearbyUserList. Sex and time filters come
 * from the shared preferences "gfp_sex" and "gfp_time". A pull-down refresh, or a filter change
 * seen in onResume, resets the page cursor lastid to "0". It then requests the first page with the
 * last known location, or asks XLocationManager for a fix and continues in onGetLocationFinished.
 * Refresh results replace the list, bottom-load results append to it, and both store the next
 * cursor; the title click toggles the shared tab visibility flag on Around_TabActivity.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.adapter.GroundHeadImageAdapter;
import com.garbenor.xiangyu.adapter.GroundListViewAdapter;
import com.garbenor.xiangyu.adapter.GroundListViewGalleryitemAdapter;
import com.garbenor.xiangyu.model.GroundUser;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.List;

/**添加底部加载更多*/
public class Around_ListModeActivity extends BottomLoadActivity implements XLocationManager.OnGetLocationListener,GroundListViewGalleryitemAdapter.GalleryItemClick,OnChildViewClickListener {
	
	private final int listModeActivity = 1;
	private GroundListViewAdapter listViewAdapter = null;
	private GroundListViewGalleryitemAdapter listViewGalleryitemAdapter = null;
	private GroundHeadImageAdapter headImageAdapter = null;
	private SectionAdapter sectionAdapter = null;
	
	/**
	 * Paging cursor sent with each user-list request; "0" asks for the first page, and after each
	 * successful page it holds HttpPageParam.getLast() so the next bottom load continues from
	 * there.
	 */
	private String lastid = "0";
	/**
	 * Time filter value last sent to the server; onResume compares it with the stored preference
	 * to decide whether to reload.
	 */
	private int time = 0;
	/**
	 * Null means no sex filter, and null is then passed as the sex argument of the request.
	 */
	private Sex sex;
	/**
	 * Stays true until the first onResume finishes, so that first resume only records the filter
	 * values and sends no request.
	 */
	private boolean isfirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.filter);
		initControl();
		setNoResultTextId(R.string.no_around_user);
		addAndManageEventListener(XHEventCode.HTTP_GetNeabyrShowList);
		addAndManageEventListener(XHEventCode.EVENT_AroundTabChanged);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		boolean neadrefresh = false;
		
		// Stored value 1 maps to MALE, 2 to FEMALE and anything else to no filter; for example, a
		// stored 2 while sex is MALE sets neadrefresh and switches sex to FEMALE.
		int sexInt = XHSharedPreferenceDefine.getIntValue(this, "gfp_sex");
		if(sexInt == 1) {
			if(sex == null) {
				neadrefresh = true;
			} else {
				neadrefresh = sex.getIntValue() != Sex.MALE.getIntValue();
			}
			sex = Sex.MALE;
		} else if(sexInt == 2) {
			if(sex == null) {
				neadrefresh = true;
			} else {
				neadrefresh = sex.getIntValue() != Sex.FEMALE.getIntValue();
			}
			sex = Sex.FEMALE;
		}  else {
			if(sex != null) {
				neadrefresh = true;
			}
			sex = null;
		}
		
		// A changed time filter forces a reload on its own, even when the sex filter is unchanged.
		int t = XHSharedPreferenceDefine.getIntValue(this, "gfp_time");
		if(t != time) {
			neadrefresh = true;
		}
		time = t;
		
		if(neadrefresh && !isfirst) {
			lastid = "0";
			AMapLocation l = XLocationManager.getLastKnownLocation();
			if(l != null) {
				// Arguments are cursor, location as "lat,lng" (latitude 31.2 and longitude 121.5
				// give "31.2,121.5"), 0 for list mode, two nulls where map mode sends its bounding
				// corners, then sex and time.
				pushEventRefresh(XHEventCode.HTTP_GetNearbyUserList, lastid,
						new StringBuilder().append(l.getLatitude()).append(",").append(l.getLongitude()).toString(),0, null,null
						,sex != null ? sex.getIntValue() : null,time);
				hideNoResultView();
			} else {
				// Without a cached location the request is deferred; onGetLocationFinished sends
				// it with the current lastid and filters once a fix arrives.
				XLocationManager.requestGetLocation(this);
			}
		}
		isfirst = false;
	}
	@Override
	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
		RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		return rlLayout;
	}
	
	/**
	 * The gallery section is added before the list section, so gallery rows come first in the
	 * list. Clicks on head images reach onChildViewClicked and gallery clicks reach this activity
	 * through the listener interfaces.
	 */
	private void initControl() {
		sectionAdapter = new SectionAdapter();
		
		listViewAdapter = new GroundListViewAdapter(this);
		headImageAdapter = new GroundHeadImageAdapter(this);
		headImageAdapter.setChildViewClickListener(this);
		listViewGalleryitemAdapter = new GroundListViewGalleryitemAdapter(this, headImageAdapter);
		listViewGalleryitemAdapter.setOnGalleryItemClickListener(this);
		
		sectionAdapter.addSection(listViewGalleryitemAdapter);
		sectionAdapter.addSection(listViewAdapter);
		
		mListView.setAdapter(sectionAdapter);
		mTextViewTitle.setOnClickListener(this);
		// The arrow drawable mirrors the static visibility flag shared with the tab activity: up
		// when visible, down otherwise.
		if(Around_TabActivity.visible) {
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_nav_arrow_up, 0);
		} else {
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_nav_arrow, 0);
		}
	}
	/**
	 * Pull-down refresh re-reads the sex filter and requests the gallery first. It then resets the
	 * cursor, reloads the time filter and requests the first user page.
	 */
	@Override
	public void onStartRun(PulldownableListView listView) {
		int sexInt = XHSharedPreferenceDefine.getIntValue(this, "gfp_sex");
		if(sexInt == 1) {
			sex = Sex.MALE;
		} else if(sexInt == 2) {
			sex = Sex.FEMALE;
		} else {
			sex = null;
		}
		pushEventRefresh(XHEventCode.HTTP_GetNeabyrShowList);
		lastid = "0";
		time = XHSharedPreferenceDefine.getIntValue(this, "gfp_time");
		AMapLocation l = XLocationManager.getLastKnownLocation();
		if(l != null) {
			pushEventRefresh(XHEventCode.HTTP_GetNearbyUserList, lastid, 
					new StringBuilder().append(l.getLatitude()).append(",").append(l.getLongitude()).toString(),0, null,null,sex != null ? sex.getIntValue() : null,time);
			hideNoResultView();
		} else {
			XLocationManager.requestGetLocation(this);
		}
	}
	/**
	 * On success this reuses lastid, which is "0" after a refresh or a filter reset; on failure
	 * only a toast is shown and no request is sent.
	 */
	@Override
	public void onGetLocationFinished(AMapLocation location, boolean bSuccess) {
		if(bSuccess) {
			pushEventRefresh(XHEventCode.HTTP_GetNearbyUserList, lastid, 
					new StringBuilder().append(location.getLatitude()).append(",").append(location.getLongitude()).toString(),0,null,null,sex != null ? sex.getIntValue() : null,time);
			hideNoResultView();
		} else {
			ToastManager.getInstance(this).show(R.string.toast_locate_fail);
		}
	}
	@Override
	public void onBottomLoad(ScrollBottomLoadListView ListView) {
		// The list is capped at 200 users: once it holds 200 or more, further bottom loading is
		// switched off instead of requesting more.
		if(listViewAdapter.getCount() >= 200) {
			mToastManager.show(R.string.toast_around_user_more);
			mListView.hasMoreLoad(false);
		} else {
			AMapLocation l = XLocationManager.getLastKnownLocation();
			// The next page uses the same filters and list mode as the refresh, with lastid as the
			// cursor taken from the previous page.
			pushEventLoad(XHEventCode.HTTP_GetNearbyUserList, lastid, 
					new StringBuilder().append(l.getLatitude()).append(",").append(l.getLongitude()).toString(),0,null,null,sex != null ? sex.getIntValue() : null,time);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The item can come from either section; only GroundUser items open a home page.
		Object item = parent.getItemAtPosition(position);
		if(item != null) {
			if(item instanceof GroundUser) {
				GroundUser u = (GroundUser)item;
				XHUtils.launchHomePage(u);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// The gallery result is also handled here, returning early for an event with no params.
		// The adapter is detached while the gallery section updates and reattached afterwards, so
		// the list rebuilds with the new section contents.
		if(event.getEventCode() == XHEventCode.HTTP_GetNeabyrShowList) {
			if(event.getParams().length == 0) {
				return;
			}
			
			List<GroundUser> groundUsers = (ArrayList<GroundUser>) event.getReturnParamAtIndex(0);
			mListView.setAdapter(null);
			listViewGalleryitemAdapter.update(groundUsers);
			mListView.setAdapter(sectionAdapter);
		} else if(event.getEventCode() == XHEventCode.EVENT_AroundTabChanged) {
			String tabnameString = (String) event.getParamAtIndex(0);
			// The tab change event carries the target class name; only an event naming this class
			// toggles the title.
			if(tabnameString.equals(Around_ListModeActivity.class.getName())) {
				onTitleClick();
			}
		}
	}
	
	@Override
	protected void onOneRefreshEventEnd(Event event) {
		if(event.getEventCode() == XHEventCode.HTTP_GetNeabyrShowList) {
			if(event.isSuccess()) {
				List<GroundUser> groundUsers = (ArrayList<GroundUser>) event.getReturnParamAtIndex(0);
				mListView.setAdapter(null);
				listViewGalleryitemAdapter.update(groundUsers);
				mListView.setAdapter(sectionAdapter);
			}
		} else if(event.getEventCode() == XHEventCode.HTTP_GetNearbyUserList) {
			if(event.isSuccess()) {
				// The user list is at return index 1; a refresh replaces the whole list, while
				// onBottomLoadEventEnd appends.
				List<GroundUser> groundUsers = (ArrayList<GroundUser>) event.getReturnParamAtIndex(1);
				listViewAdapter.replaceAll(groundUsers);
				HttpPageParam p = event.findReturnParam(HttpPageParam.class);
				if(p != null) {
					// The page info gives both the has-more flag for bottom loading and the cursor
					// for the next page.
					mListView.hasMoreLoad(p.hasMore());
					lastid = p.getLast();
				}
				onCheckNoResult(event);
			} else {
				mListView.setLoadFail();
			}
		}
	}
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		// A successful bottom load appends users and advances the cursor; the has-more flag is
		// left as the last refresh set it.
		if(event.isSuccess()) {
			List<GroundUser> groundUsers = (ArrayList<GroundUser>) event.getReturnParamAtIndex(1);
			listViewAdapter.addAll(groundUsers);
			HttpPageParam p = event.findReturnParam(HttpPageParam.class);
			if(p != null) {
				lastid = p.getLast();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.around_userlist;
		ba.mTitleTextLayoutId = R.layout.textview_title;
	}
	
	/**
	 * Flips the shared static flag, asks Around_TabActivity to apply it, and points the title
	 * arrow up when the tabs are visible.
	 */
	protected void onTitleClick() {
		Around_TabActivity.visible = !Around_TabActivity.visible;
		Around_TabActivity.setTabVisible();
		if(Around_TabActivity.visible) {
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_nav_arrow_up, 0);
		} else {
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_nav_arrow, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mTextViewTitle) {
			onTitleClick();
		}
	}
	@Override
	public void addViewClick() {
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, Around_ShowActivity.class, new Bundle(), 0,false);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Opens the filter screen in the group with request code 1; filter values it stores are
		// picked up by the comparison in onResume.
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, Around_FilterActivity.class, new Bundle(), 1,false);
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item,int viewId, View v) {
		GroundUser user = (GroundUser)item;
		XHUtils.launchHomePage(user);
	}
}
