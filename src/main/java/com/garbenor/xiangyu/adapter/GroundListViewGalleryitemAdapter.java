/*
 * Supplies a single list row that hosts a horizontal avatar gallery and an add button that slides
 * out of view while the gallery scrolls. The row is inflated once and cached, and the gallery is
 * bound to the GroundHeadImageAdapter passed in. Scrolling starts the hide animation, a finger
 * lift starts the show animation, and onAnimationEnd records which one finished. Two flags,
 * showandhide and animationfinished, are shared by the scroll listener, the touch listener, the
 * delayed handler and onAnimationEnd, and stop a new slide from starting while one is running.
 * update refills the gallery and needs getView to have run first.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.GroundUser;

import it.sephiroth.android.library.widget.HorizontalVariableListView;

import java.util.List;

public class GroundListViewGalleryitemAdapter extends BaseAdapter implements OnClickListener, AnimationListener{
	/**
	 * The one row view, built once and handed back on every getView call.
	 */
	private View view = null;
	private LinearLayout addButton = null;
	private HorizontalVariableListView gallery = null;
	private Context context = null;
	private GroundHeadImageAdapter headImageAdapter = null;
	/**
	 * True while the add button is in its shown position, false after the hide animation ends.
	 */
	private boolean showandhide;
	private GalleryItemClick galleryItemClick;
	/**
	 * False from the moment an animation starts until onAnimationEnd runs; the listeners start a
	 * new slide only when it is true.
	 */
	private boolean animationfinished;
	// Brings the add button back after a delay
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			animationfinished=false;
			addButton.startAnimation(show);
		}

	};
	private TranslateAnimation hide;
	private TranslateAnimation show;
	public void setOnGalleryItemClickListener(GalleryItemClick galleryItemClick) {
		this.galleryItemClick = galleryItemClick;
	}
	@Override
	public int getCount() {
		// The adapter always supplies exactly one row, the gallery row.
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
	
	public GroundListViewGalleryitemAdapter(Context context,GroundHeadImageAdapter headImageAdapter) {
		super();
		this.context = context;
		this.headImageAdapter=headImageAdapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Building the row only when view is null means later calls with no convertView get
			// the same instance, so the gallery and its listeners are set up once.
			if(view == null){
				showandhide = true;
				animationfinished=true;
				Context context = GroundListViewGalleryitemAdapter.this.context;
				view = LayoutInflater.from(context).inflate(R.layout.adapter_ground_listviewgalleryitem, null);
				addButton = (LinearLayout) view.findViewById(R.id.add);
				
				gallery=(HorizontalVariableListView) view.findViewById(R.id.gallery);
				gallery.setAdapter(headImageAdapter);
				gallery.setFocusable(true);
				gallery.setOnScrollListener(new ViewTreeObserver.OnScrollChangedListener() {
					
					@Override
					public void onScrollChanged() {
						// Hides the button only when it is shown and no slide is running, so
						// continuous scroll events start a single hide.
						if(showandhide&&animationfinished){
							animationfinished=false;
							addButton.startAnimation(hide);
						}
					}
				});
				gallery.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {  
							ViewParent vp = v.getParent();
							if (vp != null) {
								// Stops the parent list from taking over the touch, so horizontal
								// drags stay with the gallery.
								vp.requestDisallowInterceptTouchEvent(true);
							}
						} else if (action == MotionEvent.ACTION_UP) {
							// On lift, a hidden and idle button slides back at once; if the hide
							// slide is still running, the handler brings the button back 500 ms
							// later.
							if (!showandhide&&animationfinished) {
								animationfinished=false;
								addButton.startAnimation(show);
							}else if(showandhide&&!animationfinished){
								handler.sendEmptyMessageDelayed(0, 500);
							}
						}
						// Returning false leaves the event to the gallery's own scrolling and
						// clicks.
						return false;
					}
				});
				addButton.setOnClickListener(this);
				
				// Both slides move the button 200 px along x over 600 ms, and fillAfter keeps it
				// where the slide ends.
				hide = new TranslateAnimation(0, -200, 0, 0);
				hide.setDuration(600);
				hide.setFillAfter(true);
				hide.setAnimationListener(this);
				show = new TranslateAnimation(-200, 0, 0, 0);
				show.setDuration(600);
				show.setFillAfter(true);
				show.setAnimationListener(this);
			}
			convertView=view;
		}
		
		return convertView;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		// Animations are told apart by identity, so hide and show must stay the same two
		// instances.
		if (animation == hide) {
			showandhide = false;
		} else if (animation == show) {
			showandhide = true;
		}
		animationfinished = true;
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	public interface GalleryItemClick{
		void addViewClick();
	}
	@Override
	public void onClick(View v) {
		if (v == addButton) {
			if (galleryItemClick != null) {
				galleryItemClick.addViewClick();
			}
		}
	}
	/**
	 * Needs getView to have run, since gallery is assigned there.
	 */
	public void update(List<GroundUser> groundUsers){
		headImageAdapter.clear();
		// An entry with an empty id goes first, so the head adapter draws it without an avatar and
		// without a tag.
		headImageAdapter.addItem(new GroundUser(""));
		headImageAdapter.addAll(groundUsers);
		// Setting the adapter again makes the gallery rebuild from the refilled list.
		gallery.setAdapter(headImageAdapter);
	}
}
