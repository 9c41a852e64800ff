// Small working replacement of android-wheel's WheelView: own code written from the app's calls.
// A vertical picker: shows the adapter's items around the current one (the others dimmed); a
// vertical drag moves the current item by one per item height.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private float mLastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != mCurrentItem) {
			mCurrentItem = index;
			rebuild();
		}
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		int half = mVisibleItems / 2;
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			int index = mCyclic ? ((i % count) + count) % count : i;
			View item;
			if (index >= 0 && index < count) {
				item = mAdapter.getItem(index, null, this);
				item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
			} else {
				// a blank row of an item's height keeps the current item in the middle
				item = mAdapter.getItem(mCurrentItem, null, this);
				item.setVisibility(INVISIBLE);
			}
			addView(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getChildCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int itemHeight = getHeight() / getChildCount();
			if (itemHeight > 0) {
				// The current item follows the drag only in whole steps of one item height, with
				// no fling, no smooth scroll between items and no scroll or change listeners
				// called; android-wheel's WheelView animates and flings.
				int steps = (int) ((mLastY - event.getY()) / itemHeight);
				if (steps != 0) {
					mLastY -= steps * itemHeight;
					int count = mAdapter.getItemsCount();
					int target = mCurrentItem + steps;
					if (!mCyclic) {
						target = Math.max(0, Math.min(count - 1, target));
					}
					setCurrentItem(target);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
