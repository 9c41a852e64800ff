/*
 * Pages a user's visitors through HTTP_GetAllVisitors, sending the user id and, when loading more,
 * the cursor from the last page. The editing part is switched on by the first successful load for
 * the local user. That load adds the title button once and registers this activity as the
 * adapter's child-click listener. A delete click pushes HTTP_DeleteVisitor, and only a confirmed
 * delete removes the cell by id.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.SimplePullToRefreshActivity;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.VisitorAdapter;

/**
 * The visitors of the user in the "id" extra, as a grid of avatars; a tap opens the visitor's
 * home page. My own visitors, once loaded, can be edited: each then shows a delete button.
 */
public class MyVisitorActivity extends SimplePullToRefreshActivity<PicUrlObject> implements OnChildViewClickListener{
	
	/**
	 * Sent as the first parameter of every visitor request, and checked against the local user to
	 * choose the title and to allow editing.
	 */
	protected String mId;
	
	/**
	 * Null until the edit button is added; the null check in onRefreshEventEnd keeps a later
	 * refresh from adding a second button.
	 */
	private TextView mTextViewEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, whose onInitAttribute uses it.
		mId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		attribute.mAddBackButton = true;
		// Own visitors get a fixed title; another user's title is formatted with the name cached
		// for mId.
		if(IMKernel.isLocalUser(mId)){
			attribute.mTitleTextStringId = R.string.homepage_visitor;
		}else{
			attribute.mTitleText = getString(R.string.who_visitor, VCardProvider.getInstance().getCacheName(mId));
		}
	}
	
	@Override
	protected Context getDialogContext() {
		// Dialogs are shown from the parent activity, which hosts this one when it is embedded.
		return getParent();
	}

	@Override
	protected SetBaseAdapter<PicUrlObject> onCreateSetAdapter() {
		return new VisitorAdapter<PicUrlObject>();
	}
	
	@Override
	protected int onUseGrid() {
		// Four cells per grid row.
		return 4;
	}

	@Override
	public void onGridItemClicked(View v, int position) {
		super.onGridItemClicked(v, position);
		// The position indexes the adapter directly, and the item is cast to the adapter's element
		// type.
		onPicItemClicked((PicUrlObject) mSetAdapter.getItem(position));
	}
	
	/**
	 * Protected, so a subclass can choose another action for a tapped item.
	 */
	protected void onPicItemClicked(PicUrlObject item){
		XHUtils.launchHomePage(item);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull reloads from the start, so only the user id is sent and no cursor.
		pushEventRefresh(XHEventCode.HTTP_GetAllVisitors, mId);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// The cursor is derived from the last page's pagination, so the server returns the page
		// after it.
		pushEventLoad(XHEventCode.HTTP_GetAllVisitors, mId, XHUtils.getHttpLast(mHttpPagination));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Only after a successful visitor load for the local user, and only the first time.
		if(event.getEventCode() == XHEventCode.HTTP_GetAllVisitors && event.isSuccess()
				&& IMKernel.isLocalUser(mId) && mTextViewEdit == null){
			mTextViewEdit = (TextView)addTextButtonInTitleRight(R.string.edit);
			((VisitorAdapter<PicUrlObject>)mSetAdapter).setOnChildViewClickListener(this);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(v == mTextViewEdit){
			VisitorAdapter<?> adapter = (VisitorAdapter<?>)mSetAdapter;
			// The adapter holds the edit state; the button label follows it, reading finish while
			// editing and edit otherwise.
			adapter.setIsEdit(!adapter.isEdit());
			mTextViewEdit.setText(adapter.isEdit() ? R.string.finish : R.string.edit);
		}
	}
	
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v) {
		if(viewId == R.id.btnDelete){
			// The visitor id is the only parameter, so onEventRunEnd reads it back at index 0 to
			// remove the cell.
			pushEvent(XHEventCode.HTTP_DeleteVisitor, ((PicUrlObject)item).getId());
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_DeleteVisitor && event.isSuccess()){
			// The cell goes only after the server confirms; a failed delete leaves the grid
			// unchanged.
			mSetAdapter.removeItemById((String)event.getParamAtIndex(0));
		}
	}
}
