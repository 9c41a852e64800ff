/*
 * Adds a footer row that shows the load state and drives paging: onScrollStateChanged starts a
 * load through startLoad when scrolling settles on the last row, and a click on the footer starts
 * one again after a failure. Three flags hold the state. mHasMore gates every load. mIsLoading
 * blocks a second load until endLoad or setLoadFail. mIsLoadFail stops automatic loads, so that
 * only a tap retries. hasMoreLoad clears the failure and shows the footer, so it is the call that
 * re-arms paging after each page.
 */
package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garbenor.library.R;

/**
 * A pull-down list with a footer that loads more: when scrolling stops at the bottom while there
 * is more (hasMoreLoad(true)) and no load is on, the OnScrollBottomListener is told to load; the
 * caller ends the load with endLoad() or setLoadFail(), after which tapping the footer retries.
 * The list is its own scroll listener; whoever replaces it passes onScrollStateChanged on (with
 * the list that scrolls, which may be an outer one).
 */
public class ScrollBottomLoadListView extends PulldownableListView implements AbsListView.OnScrollListener{

	public static interface OnScrollBottomListener{
		public void onBottomLoad(ScrollBottomLoadListView listView);
	}

	private OnScrollBottomListener 	mOnScrollBottomListener;
	private View 					mBottomView;
	private View 					mProgressBar;
	private TextView 				mTextView;
	/**
	 * mHasMore starts false, so no load begins until hasMoreLoad(true) is called; no method sets
	 * mIsLoading and mIsLoadFail both to true.
	 */
	private boolean 				mHasMore;
	private boolean 				mIsLoading;
	private boolean 				mIsLoadFail;

	public ScrollBottomLoadListView(Context context) {
		super(context);
		init();
	}

	public ScrollBottomLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		// The clickable part that gets hidden is the inner R.id.view, not the footer root, so
		// hiding it leaves the footer row itself in the list.
		View footer = LayoutInflater.from(getContext()).inflate(R.layout.library_bottomload_footer, null);
		mBottomView = footer.findViewById(R.id.view);
		mProgressBar = footer.findViewById(R.id.libraryBottomLoadProgress);
		mTextView = (TextView) footer.findViewById(R.id.libraryBottomLoadText);
		mBottomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a failed load retries on tap; while a load runs, or when there is no more,
				// tapping does nothing.
				if(mIsLoadFail){
					startLoad();
				}
			}
		});
		// Passing false makes the footer unselectable, so it gets no list item click or selection;
		// the click listener set above on its inner view still works.
		addFooterView(footer, null, false);
		hideBottomView();
		setOnScrollListener(this);
	}

	/**
	 * Inside another list (a home page's row, which the outer list scrolls) it is as tall as all
	 * its rows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A scrolling parent measures with UNSPECIFIED, and a ListView measured that way is only
		// one row tall; a large AT_MOST bound makes it measure every row. Shifting by 2 keeps the
		// size inside the bits MeasureSpec leaves for the size.
		if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED){
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnScrollBottomListener(OnScrollBottomListener listener){
		mOnScrollBottomListener = listener;
	}

	public void hasMoreLoad(boolean bHasMore){
		mHasMore = bHasMore;
		// A new page answer clears an earlier failure, so automatic loading resumes.
		mIsLoadFail = false;
		showBottomView();
		if(bHasMore){
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.library_bottomload_more);
		}else{
			mProgressBar.setVisibility(View.GONE);
			mTextView.setText(R.string.library_bottomload_nomore);
		}
	}

	public boolean hasMore(){
		return mHasMore;
	}

	public void endLoad(){
		// Leaves the footer text and progress as they are; the next hasMoreLoad call sets them.
		mIsLoading = false;
	}

	public void setLoadFail(){
		mIsLoading = false;
		mIsLoadFail = true;
		showBottomView();
		mProgressBar.setVisibility(View.GONE);
		mTextView.setText(R.string.library_bottomload_fail);
	}

	/**
	 * Sets the footer's text.
	 */
	public void setText(CharSequence text){
		mTextView.setText(text);
	}

	public void hideBottomView(){
		mBottomView.setVisibility(View.GONE);
	}

	public void showBottomView(){
		mBottomView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only once scrolling has stopped, there is more, no load runs or has failed, and
		// the last position is on screen; getCount includes the footer. Example: with a count of
		// 21, the last visible position must reach 20.
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && mHasMore && !mIsLoading && !mIsLoadFail
				&& view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1){
			startLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startLoad(){
		// The flags are set before the listener runs, so a listener that calls endLoad or
		// setLoadFail at once is not overwritten.
		mIsLoading = true;
		mIsLoadFail = false;
		showBottomView();
		mProgressBar.setVisibility(View.VISIBLE);
		mTextView.setText(R.string.library_bottomload_loading);
		if(mOnScrollBottomListener != null){
			mOnScrollBottomListener.onBottomLoad(this);
		}
	}
}
