/*
 * Shows nearby users as a list with a gallery header section above a grid section, both fed
 * through one SectionAdapter. The gallery is filled by HTTP_GetNeabyrShowList and the grid by
 * HTTP_GetNearbyUserList. That request is paged with the lastid cursor and filtered by the sex and
 * time values read from the "gfp_sex" and "gfp_time" preferences. Pull-down refresh, bottom
 * loading and a filter change seen in onResume all send it with the last known location. Refresh
 * and the filter change fall back to a location request whose callback sends it. The title toggles
 * the shared tab bar, and the right button opens the filter page.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.adapter.GroundHeadImageAdapter;
import com.garbenor.xiangyu.adapter.GroundListViewGalleryitemAdapter;
import com.garbenor.xiangyu.adapter.GroundListViewGriditemAdapter;
import com.garbenor.xiangyu.model.GroundUser;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.List;

//网格模式的附近显示的mode
public class Around_GridModeActivity extends BottomLoadActivity implements XLocationManager.OnGetLocationListener,
		GroundListViewGalleryitemAdapter.GalleryItemClick,GroundListViewGriditemAdapter.GridViewItemClick,OnChildViewClickListener{	

	/**
	 * Request code passed when launching the filter page.
	 */
	private final int gridModeActivity = 2;
	private GroundListViewGriditemAdapter gridViewAdapter = null;
	private GroundListViewGalleryitemAdapter listViewGalleryitemAdapter = null;
	private GroundHeadImageAdapter headImageAdapter = null;
	private SectionAdapter sectionAdapter = null;
	/**
	 * Paging cursor for the user list; "0" starts from the first page and is replaced by the last
	 * id of each page received.
	 */
	private String lastid = "0";
	
	private Sex sex;
	private int time;
	boolean isfirst = true;//标记是否是第一次进入主页，第一次进入时不因过滤条件变化而刷新
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.filter);
		initControl();
		setNoResultTextId(R.string.no_around_user);
		addAndManageEventListener(XHEventCode.HTTP_GetNeabyrShowList);
		addAndManageEventListener(XHEventCode.EVENT_AroundTabChanged);
		
	}
	/**
	 * The result is only passed up; filter changes are picked up from the preferences in onResume
	 * instead.
	 */
	@Override
	public void onXActivityResult(int resultCode, int requestCode, Intent data) {
		super.onXActivityResult(resultCode, requestCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		boolean neadrefresh = false;
		// Compares the stored filter with the one this screen last used. For example, a stored sex
		// of 2 while sex is null, or a stored time different from the current one, marks a
		// refresh. The filter page writes the preferences on every tap, so changes are caught on
		// return however that page was closed.
		int sexvalue = XHSharedPreferenceDefine.getIntValue(this, "gfp_sex");
	    if(sexvalue==1){//男 
	    	if(sex==null||sex.getIntValue()!=Sex.MALE.getIntValue())
	    		neadrefresh = true;
	    	sex = Sex.MALE;
	    }else if(sexvalue==2){//女
	    	if(sex==null||sex.getIntValue()!=Sex.FEMALE.getIntValue())
	    		neadrefresh = true;
	    	sex = Sex.FEMALE;
	    }else{
	    	if(sex!=null)
	    		neadrefresh = true;
	    	sex = null;
	    }
	    int t = XHSharedPreferenceDefine.getIntValue(this, "gfp_time");
	    if(t!=time)
	    	neadrefresh=true;
	    time = t;
	    if(neadrefresh&&!isfirst){//如果发生了过滤条件变换，那么就重新刷新
	    	// Resetting the cursor makes the refresh fetch from the first page.
	    	lastid = "0";
			AMapLocation l = XLocationManager.getLastKnownLocation();
			if(l!=null){
				pushEventRefresh(XHEventCode.HTTP_GetNearbyUserList,lastid,l.getLatitude()+","+l.getLongitude(),0,null,null,sex!=null?sex.getIntValue():null,time);
				hideNoResultView();
			}else{
				// Without a known location, the request is sent from onGetLocationFinished once a
				// location arrives.
				XLocationManager.requestGetLocation(this);
			}
	    	
	    }
	    isfirst = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void initControl(){
		
		//设置listview分隔线和高度
		mListView.setDivider(null);
		mListView.setDividerHeight(SystemUtils.dipToPixel(this, 0));
		
		
		sectionAdapter = new SectionAdapter();
		//把adapter初始化
		gridViewAdapter = new GroundListViewGriditemAdapter(this);
		gridViewAdapter.setOnGridViewItemClickListener(this);
		headImageAdapter = new GroundHeadImageAdapter(this);
		headImageAdapter.setChildViewClickListener(this);
		
		listViewGalleryitemAdapter = new GroundListViewGalleryitemAdapter(this, headImageAdapter);
		listViewGalleryitemAdapter.setOnGalleryItemClickListener(this);
		
		// Adding the gallery section first puts it above the grid.
		sectionAdapter.addSection(listViewGalleryitemAdapter);
		sectionAdapter.addSection(gridViewAdapter);
		mListView.setAdapter(sectionAdapter);
		
		mTextViewTitle.setOnClickListener(this);
		mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.list_nav_arrow, 0);
		
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode()==XHEventCode.HTTP_GetNeabyrShowList){
			// Only events raised with parameters update the gallery here, and its list comes from
			// return slot 0. Detaching and reattaching the adapter makes the list view rebind all
			// sections after the gallery data changes.
			if(event.getParams().length!=0){
				List<GroundUser> groundUsers = (ArrayList<GroundUser>)event.getReturnParamAtIndex(0);
				mListView.setAdapter(null);
				listViewGalleryitemAdapter.update(groundUsers);
				mListView.setAdapter(sectionAdapter);
			}
			
		}else if(event.getEventCode()==XHEventCode.EVENT_AroundTabChanged){
    		String tabnameString = (String)event.getParamAtIndex(0);
    		
    		// When the event names this class, the tab bar is toggled the same way a title tap
    		// does it.
    		if(tabnameString.equals(Around_GridModeActivity.class.getName())){
    			onTitleClick();
    		}
    	}
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.around_usergrid;
		ba.mTitleTextLayoutId = R.layout.textview_title;
	}
	//设置title样式，居中显示
	@Override
	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
		RelativeLayout.LayoutParams rlLayout = new android.widget.RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        return rlLayout;
	}
	
	protected void onTitleClick() {
		// Flips the shared visibility flag of the tab bar, applies it, and points the title arrow
		// up while the bar is shown.
		Around_TabActivity.visible = !Around_TabActivity.visible;
		Around_TabActivity.setTabVisible();
		if (Around_TabActivity.visible)
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.list_nav_arrow_up, 0);
		else
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.list_nav_arrow, 0);
	}

	@Override
	public void onClick(View v) {
		if (v == mTextViewTitle) {
			onTitleClick();
		}
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Loading stops at 200 grid users: with 200 loaded the toast shows and further bottom
		// loads are switched off; below that the next page is requested from lastid.
		if(gridViewAdapter.getAllCount()>=200){//如果已经达到200人了，就不再加载了
			mToastManager.show(R.string.toast_around_user_more);
			mListView.hasMoreLoad(false);
		}else{
			AMapLocation l = XLocationManager.getLastKnownLocation();
			pushEventLoad(XHEventCode.HTTP_GetNearbyUserList,lastid,l.getLatitude()+","+l.getLongitude(),0,null,null,sex!=null?sex.getIntValue():null,time);
		}
	}
	
	@Override
	public void onStartRun(PulldownableListView view) {
		 //刷新了，获取一下滤镜的时间设置
	    int sexvalue = XHSharedPreferenceDefine.getIntValue(this, "gfp_sex");
	    if(sexvalue==1){//男 
	    	sex = Sex.MALE;
	    }else if(sexvalue==2){//女
	    	sex = Sex.FEMALE;
	    }else{
	    	sex = null;
	    }
	    time = XHSharedPreferenceDefine.getIntValue(this, "gfp_time");
	    
		// A pull-down always starts from the first page with the filter just read, and it also
		// reloads the gallery header whether or not a location is known.
		lastid = "0";
		AMapLocation l = XLocationManager.getLastKnownLocation();
		if(l!=null){
			//下拉刷新listview的时候，同时刷新galleryview
			pushEventRefresh(XHEventCode.HTTP_GetNearbyUserList,lastid,l.getLatitude()+","+l.getLongitude(),0,null,null,sex!=null?sex.getIntValue():null,time);
			hideNoResultView();
		}else{
			XLocationManager.requestGetLocation(this);
		}
		
		pushEventRefresh(XHEventCode.HTTP_GetNeabyrShowList);
	}
	
	
	@Override
	public void onGetLocationFinished(AMapLocation location, boolean bSuccess) {
		// Uses the current lastid and filter; on failure only a toast is shown and no request is
		// sent.
		if(bSuccess){
			pushEventRefresh(XHEventCode.HTTP_GetNearbyUserList,lastid,location.getLatitude()+","+location.getLongitude(),0,null,null,sex!=null?sex.getIntValue():null,time);
			hideNoResultView();
		}else{
			ToastManager.getInstance(this).show(R.string.toast_locate_fail);
		}
	}
	
	@Override
	protected void onOneRefreshEventEnd(Event event) {
		// 这里是listview进行下拉刷新的时候，刷新完成后会回调的动作
		if(event.getEventCode()==XHEventCode.HTTP_GetNeabyrShowList){
			if(event.isSuccess()){
				List<GroundUser> groundUsers = (ArrayList<GroundUser>)event.getReturnParamAtIndex(0);
				mListView.setAdapter(null);
				listViewGalleryitemAdapter.update(groundUsers);
				mListView.setAdapter(sectionAdapter);
			}
		}else if(event.getEventCode()==XHEventCode.HTTP_GetNearbyUserList){
			// A successful page replaces the whole grid, with its list in return slot 1. The
			// paging info is found by type and updates lastid and whether more pages exist; a
			// failure marks the list as failed to load.
			if(event.isSuccess()){
				List<GroundUser> groundUsers = (ArrayList<GroundUser>)event.getReturnParamAtIndex(1);
				gridViewAdapter.replaceAll(groundUsers);
				
				HttpPageParam p = event.findReturnParam(HttpPageParam.class);
				if(p!=null){
					lastid = p.getLast();
					mListView.hasMoreLoad(p.hasMore());
				}
				onCheckNoResult(event);
			}else{
				mListView.setLoadFail();
			}
		}
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.isSuccess()){
			List<GroundUser> groundUsers = (ArrayList<GroundUser>)event.getReturnParamAtIndex(1);
			// Bottom-load pages are appended to the grid and advance lastid; a failed load changes
			// nothing here.
			gridViewAdapter.addAll(groundUsers);
			HttpPageParam p = event.findReturnParam(HttpPageParam.class);
			if(p!=null){
				lastid = p.getLast();
			}
		}
	}
	
	//设置headitem的点击事件
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item,
			int viewId, View v) {
		// Gallery header items open the tapped user's home page.
		XHUtils.launchHomePage((GroundUser)item);
	}
	/**
	 * Tapping the advert in the header opens Around_ShowActivity inside the activity group.
	 */
	@Override
	public void addViewClick() {
		//点击广告事件处理
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, Around_ShowActivity.class, new Bundle(),0,false);
	}

	@Override
	public void onItemClickListener(GroundUser user) {
		XHUtils.launchHomePage(user);
	}
	
	//打开过滤设置页面
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
	
		// Opens the filter page in the group with request code 2; the new filter is then read from
		// the preferences in onResume.
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, Around_FilterActivity.class, new Bundle(),gridModeActivity,false);
	}
	
}
