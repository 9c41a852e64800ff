/*
 * Keeps a stack of embedded screens in mScreens; each is started through the LocalActivityManager
 * under an increasing string id, and only the top one's window shows in mViewContent. Screens
 * arrive from the menu's plugins (openAppPlugin, which clears the stack) and from
 * Launch_Activity_IN_GROUP events. They leave through finishFromChild, onBackPressed and
 * closeTopScreen, which hands the result to the screen below and shows it. The menu is a
 * SectionAdapter with one GroupAdapter name row and one AppPluginAdapter per group. The event
 * listeners registered in onCreate are removed in onDestroy.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.IMKernel;
import com.garbenor.xiangyu.AppPlugin;
import com.garbenor.xiangyu.AppPluginGroup;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.ShareUtils;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.AppPluginAdapter;
import com.garbenor.xiangyu.model.UnreadStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen after login. Its menu lists the plugin groups; a plugin opens as a top screen
 * ("istop"). It hosts the screens that the app opens in-group (Launch_Activity_IN_GROUP) as
 * embedded activities, one over another: a screen that finishes gives its result
 * (XHBaseActivity.setXResult) to the one below through onXActivityResult, and that one shows
 * again. Back on the top screen opens the menu.
 */
public class MainActivity extends ActivityGroup implements EventManager.OnEventListener,
		AdapterView.OnItemClickListener{
	
	/**
	 * Moves a tab indicator under the current tab.
	 */
	public static class TabIndicatorMoveRunnable extends BaseActivity.TabIndicatorMoveRunnable{
		public TabIndicatorMoveRunnable(View indicator, int indicatorWidth, int tabWidth) {
			super(indicator, indicatorWidth, tabWidth);
		}
	}
	
	/**
	 * An embedded screen: its id in the LocalActivityManager, its intent and the request code
	 * its result goes back with.
	 */
	private static class Screen{
		String mId;
		Intent mIntent;
		int mRequestCode;
	}
	
	private AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	private FrameLayout mViewContent;
	private ListView mListViewMenu;
	/**
	 * One adapter per plugin group, kept so that a selection can be set in every group at once.
	 */
	private List<AppPluginAdapter> mPluginAdapters = new ArrayList<AppPluginAdapter>();
	private SectionAdapter mMenuAdapter = new SectionAdapter();
	private List<Screen> mScreens = new ArrayList<Screen>();
	/**
	 * Only ever increases, so a new screen never gets the id of one destroyed earlier.
	 */
	private int mNextScreenId;
	
	public static void launch(Activity activity){
		activity.startActivity(new Intent(activity, MainActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mViewContent = (FrameLayout) findViewById(R.id.viewContent);
		mListViewMenu = (ListView) findViewById(R.id.lv);
		
		for(AppPluginGroup group : XHApplication.getAllAppPluginGroups()){
			// The name row comes first, then the group's plugins, so the menu rows follow group
			// order.
			mMenuAdapter.addSection(new GroupAdapter(group));
			AppPluginAdapter adapter = new AppPluginAdapter(this);
			adapter.replaceAll(group.getAppPlugins());
			mPluginAdapters.add(adapter);
			mMenuAdapter.addSection(adapter);
		}
		mListViewMenu.setAdapter(mMenuAdapter);
		mListViewMenu.setOnItemClickListener(this);
		
		mEventManager.addEventListener(XHEventCode.Launch_Activity_IN_GROUP, this, false);
		mEventManager.addEventListener(XHEventCode.Set_SoftInputMode, this, false);
		mEventManager.addEventListener(XHEventCode.ChangeAppPluginStatus, this, false);
		mEventManager.addEventListener(XHEventCode.AddAppPluginStatus, this, false);
		mEventManager.addEventListener(EventCode.LoginActivityLaunched, this, false);
		mEventManager.addEventListener(XHEventCode.HTTP_GetUnreadStatus, this, false);
		
		// The share platforms, now with ShareUtils' listener (the login screen set its own), and
		// the runner telling the server of a share.
		ShareUtils.init(this);
		
		// After an auto-login nothing has logged in to IM yet.
		if(IMKernel.getInstance().getLoginInfo() == null){
			XHApplication.imStart();
		}
		// 0: Baidu's login type "API key", the key being the manifest's meta-data "api_key".
		PushManager.startWork(getApplicationContext(), 0, XHUtils.getMetaValue(this, "api_key"));
		
		List<AppPluginGroup> groups = XHApplication.getAllAppPluginGroups();
		// The first plugin of the first group opens at start; with no groups, or an empty first
		// group, no screen opens.
		if(groups.size() > 0 && groups.get(0).getAppPlugins().size() > 0){
			openAppPlugin(groups.get(0).getAppPlugins().get(0));
		}
		
		mEventManager.runEvent(XHEventCode.MainActivityLaunched);
		// What waits for the user shows on the menu.
		mEventManager.pushEvent(XHEventCode.HTTP_GetUnreadStatus);
		
		if(LockActivity.isLockSet()){
			LockActivity.launch(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes exactly the six listeners added in onCreate; a code added there must be removed
		// here as well.
		mEventManager.removeEventListener(XHEventCode.Launch_Activity_IN_GROUP, this);
		mEventManager.removeEventListener(XHEventCode.Set_SoftInputMode, this);
		mEventManager.removeEventListener(XHEventCode.ChangeAppPluginStatus, this);
		mEventManager.removeEventListener(XHEventCode.AddAppPluginStatus, this);
		mEventManager.removeEventListener(EventCode.LoginActivityLaunched, this);
		mEventManager.removeEventListener(XHEventCode.HTTP_GetUnreadStatus, this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		int code = event.getEventCode();
		if(code == XHEventCode.Launch_Activity_IN_GROUP){
			// (class, [extras, [request code, [as a top screen]]])
			Intent intent = new Intent(this, (Class<?>) event.getParamAtIndex(0));
			Bundle extras = (Bundle) event.getParamAtIndex(1);
			if(extras != null){
				intent.putExtras(extras);
			}
			// A missing request code becomes 0; a true fourth parameter empties the stack first
			// and marks the new screen as a top one.
			Integer requestCode = (Integer) event.getParamAtIndex(2);
			if(Boolean.TRUE.equals(event.getParamAtIndex(3))){
				clearScreens();
				intent.putExtra("istop", true);
			}
			startScreen(intent, requestCode == null ? 0 : requestCode);
		}else if(code == XHEventCode.Set_SoftInputMode){
			// Applied to this activity's window, the one actually on screen, which holds the
			// embedded screens' views.
			getWindow().setSoftInputMode((Integer) event.getParamAtIndex(0));
		}else if(code == XHEventCode.ChangeAppPluginStatus || code == XHEventCode.AddAppPluginStatus){
			// Only the menu is redrawn; the status itself is not read here.
			mMenuAdapter.notifyDataSetChanged();
		}else if(code == EventCode.LoginActivityLaunched){
			// A shown login screen ends the main screen.
			finish();
		}else if(code == XHEventCode.HTTP_GetUnreadStatus && event.isSuccess()){
			// The physical gifts waiting for the user's address show on the points mall's row, a
			// fan not followed back on the friends' row.
			UnreadStatus status = (UnreadStatus) event.getReturnParamAtIndex(0);
			// A count of zero or less passes null instead of the count; likewise the friends' row
			// gets null when isFollow is false.
			int shop = status.getShop();
			mEventManager.runEvent(XHEventCode.ChangeAppPluginStatus, PointsMallTabActivity.class.getName(),
					shop > 0 ? shop : null);
			mEventManager.runEvent(XHEventCode.ChangeAppPluginStatus, MyFriendTabActivity.class.getName(),
					status.isFollow() ? "new" : null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Group name rows are disabled in GroupAdapter and are not AppPlugins, so only plugin rows
		// open a screen.
		if(item instanceof AppPlugin){
			openAppPlugin((AppPlugin) item);
		}
	}
	
	/**
	 * Opens the plugin's screen (its id is the activity class name) as the only screen.
	 */
	private void openAppPlugin(AppPlugin ap){
		Intent intent;
		try {
			// The plugin id must be a fully qualified activity class name; an unknown one crashes
			// with a RuntimeException.
			intent = new Intent(this, Class.forName(ap.getId()));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		intent.putExtra("istop", true);
		clearScreens();
		startScreen(intent, 0);
		// Every group's adapter gets the same plugin, since it may be in any of them.
		for(AppPluginAdapter adapter : mPluginAdapters){
			adapter.setSelectItem(ap);
		}
	}
	
	private void startScreen(Intent intent, int requestCode){
		Screen screen = new Screen();
		// Example: the first screen gets id "0" and the next "1", also after clearScreens.
		screen.mId = String.valueOf(mNextScreenId++);
		screen.mIntent = intent;
		screen.mRequestCode = requestCode;
		mScreens.add(screen);
		showScreen(screen);
	}
	
	private void showScreen(Screen screen){
		// Starting an id that is still running reuses its activity, which is how closeTopScreen
		// brings the screen below back.
		View v = getLocalActivityManager().startActivity(screen.mId, screen.mIntent).getDecorView();
		// The screens below stay attached, hidden, as an activity's window stays behind the one
		// on top: their lists hear of the data that comes meanwhile.
		for(int i = 0; i < mViewContent.getChildCount(); ++i){
			mViewContent.getChildAt(i).setVisibility(View.GONE);
		}
		// A reused window is already a child and is only made visible; a new one is taken from any
		// other parent and added at full size.
		if(v.getParent() != mViewContent){
			if(v.getParent() != null){
				((ViewGroup) v.getParent()).removeView(v);
			}
			mViewContent.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		v.setVisibility(View.VISIBLE);
		// Showing any screen hides the menu.
		mListViewMenu.setVisibility(View.GONE);
	}
	
	private void destroyScreen(Screen screen){
		// true finishes the activity as well; the returned window, when there is one, holds the
		// view to drop from the container.
		Window w = getLocalActivityManager().destroyActivity(screen.mId, true);
		if(w != null){
			mViewContent.removeView(w.getDecorView());
		}
	}
	
	private void clearScreens(){
		for(Screen screen : mScreens){
			// Destroys every screen, then empties the container in one step instead of removing
			// each window.
			getLocalActivityManager().destroyActivity(screen.mId, true);
		}
		mScreens.clear();
		mViewContent.removeAllViews();
	}
	
	private Activity getScreenActivity(Screen screen){
		return getLocalActivityManager().getActivity(screen.mId);
	}
	
	/**
	 * An embedded screen that finishes closes; the top screen opens the menu instead.
	 */
	@Override
	public void finishFromChild(Activity child) {
		// Example: with screens 0, 1 and 2 and the child being screen 1, the index stops at 1;
		// that screen is destroyed, and screen 2 stays shown on top.
		int index = mScreens.size() - 1;
		while(index >= 0 && getScreenActivity(mScreens.get(index)) != child){
			--index;
		}
		// A child that is not in the stack, such as one already removed, is ignored.
		if(index < 0){
			return;
		}
		// The last screen never closes; its finishing acts as Back on the top screen.
		if(mScreens.size() == 1){
			onTopScreenBack();
		}else if(index == mScreens.size() - 1){
			closeTopScreen();
		}else{
			destroyScreen(mScreens.remove(index));
		}
	}
	
	private void closeTopScreen(){
		Screen screen = mScreens.remove(mScreens.size() - 1);
		Activity child = getScreenActivity(screen);
		// A screen that is not an XHBaseActivity gives result code 0 and no data.
		int resultCode = 0;
		Intent data = null;
		if(child instanceof XHBaseActivity){
			resultCode = ((XHBaseActivity) child).getXResultCode();
			data = ((XHBaseActivity) child).getXResultData();
		}
		// The result is read before destroyScreen, while the activity can still be reached through
		// the LocalActivityManager.
		destroyScreen(screen);
		
		// Only called with at least two screens in the stack, so a screen always remains below.
		Screen below = mScreens.get(mScreens.size() - 1);
		Activity launcher = getScreenActivity(below);
		// The result goes back with the closed screen's request code; a screen below of any other
		// type gets nothing.
		if(launcher instanceof XHBaseActivity){
			((XHBaseActivity) launcher).onXActivityResult(resultCode, screen.mRequestCode, data);
		}else if(launcher instanceof AlbumActivity){
			((AlbumActivity) launcher).onXActivityResult(resultCode, screen.mRequestCode, data);
		}
		showScreen(below);
	}

	@Override
	public void onBackPressed() {
		// As the key does on a device, Back goes to the shown screen first; one that just
		// finishes comes back here through finishFromChild.
		Activity screen = getLocalActivityManager().getCurrentActivity();
		// A finishing screen or an open menu skips the child, so this Back press is handled here.
		if(screen != null && !screen.isFinishing() && mListViewMenu.getVisibility() != View.VISIBLE){
			screen.onBackPressed();
		}else if(mScreens.size() > 1){
			closeTopScreen();
		}else{
			onTopScreenBack();
		}
	}
	
	/**
	 * Back on the top screen opens the menu; back with the menu open leaves the app.
	 */
	private void onTopScreenBack(){
		if(mListViewMenu.getVisibility() == View.VISIBLE){
			finish();
		}else{
			mListViewMenu.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The name row of a plugin group in the menu.
	 */
	private class GroupAdapter extends BaseAdapter{
		private AppPluginGroup mGroup;
		
		GroupAdapter(AppPluginGroup group){
			mGroup = group;
		}

		@Override
		public int getCount() {
			// One row: the group's name.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return mGroup;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Disabled, so the name row can't be clicked or selected.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.adapter_appplugin_group, null);
			}
			((TextView) convertView.findViewById(R.id.tvName)).setText(mGroup.getId());
			return convertView;
		}
	}
}
