/*
 * Wraps a horizontal merchant gallery as a single list row. getCount returns 1, and getView
 * inflates the gallery layout once, keeps it in a field and returns that same view whenever no
 * recycled view is given. The gallery shows the shared FMHeadImageAdapter, and update refills it
 * with an empty leading merchant followed by the given list. Touch and scroll listeners stop the
 * parent list from taking horizontal drags. They also slide the hot label off to the left while
 * the gallery scrolls and back in after the finger lifts.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.FMMerchant;

import it.sephiroth.android.library.widget.HorizontalVariableListView;

import java.util.List;

public class FMListViewGalleryitemAdapter extends BaseAdapter {

	/**
	 * The one inflated row, built on the first getView and reused afterwards; gallery and
	 * hotLayout point into it.
	 */
	private View view = null;

	private HorizontalVariableListView gallery = null;

	private LinearLayout hotLayout = null;

	private Context context = null;

	private FMHeadImageAdapter headImageAdapter = null;

	public FMListViewGalleryitemAdapter(Context context, FMHeadImageAdapter headImageAdapter) {
		this.context = context;
		this.headImageAdapter = headImageAdapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.adapter_fmlistviewgalleryitem, null);
				gallery = (HorizontalVariableListView) view.findViewById(R.id.gallery);
				hotLayout = (LinearLayout) view.findViewById(R.id.hot_layout);

				gallery.setAdapter(headImageAdapter);
				gallery.setFocusable(true);
				// slide the hot label out while the gallery scrolls
				gallery.setOnScrollListener(new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						// Each scroll change starts a new 500 ms slide from 0 to minus the label's
						// width, and the label becomes GONE when the slide ends.
						TranslateAnimation translateAnimation = new TranslateAnimation(0, 0 - hotLayout.getWidth(), 0, 0);
						translateAnimation.setDuration(500);
						translateAnimation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								hotLayout.setVisibility(View.GONE);
							}
						});
						hotLayout.startAnimation(translateAnimation);

					}
				});
				gallery.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
							ViewParent parent = v.getParent();
							if (parent != null) {
								// On touch down the parent is told not to intercept, so a list
								// holding this row lets the gallery keep the horizontal drag.
								parent.requestDisallowInterceptTouchEvent(true);
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// slide the hot label back in shortly after the touch ends
							TranslateAnimation translateAnimation = new TranslateAnimation(0 - hotLayout.getWidth(), 0, 0, 0);
							// The return slide waits 1000 ms, then runs 500 ms from minus the
							// width back to 0, and the label becomes VISIBLE at its end.
							translateAnimation.setStartOffset(1000);
							translateAnimation.setDuration(500);
							translateAnimation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									hotLayout.setVisibility(View.VISIBLE);
								}
							});
							hotLayout.startAnimation(translateAnimation);
						}
						// Returning false leaves the event to the gallery's own scrolling and
						// click handling.
						return false;
					}
				});
			}
			convertView = view;
		} 

		return convertView;
	}
	
	/**
	 * gallery is only assigned inside getView, so update must run after the row has been built.
	 */
	public void update(List<FMMerchant> lists){
		headImageAdapter.clear();
		
		// empty leading item, shown invisible by the head image adapter
		FMMerchant merchant = new FMMerchant();
		// The empty merchant added first becomes position 0, which FMHeadImageAdapter draws
		// invisible, so real merchants start at position 1.
		headImageAdapter.addItem(merchant);
		headImageAdapter.addAll(lists);
		
		// Setting the adapter again makes the gallery reload from the refilled data.
		gallery.setAdapter(headImageAdapter);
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
}
