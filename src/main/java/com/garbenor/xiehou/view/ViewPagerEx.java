/*
 * Puts the same guard around both of ViewPager's touch entry points.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for pages of zoomable photos: a multi-touch gesture that a page ends while the pager
 * is intercepting can leave a pointer index the pager no longer has, which is ignored here.
 */
public class ViewPagerEx extends ViewPager {

	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Returning false after the exception means this event is not intercepted, so it goes
			// on to the child page.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false here reports the event as not handled instead of letting the
			// exception escape.
			return false;
		}
	}
}
