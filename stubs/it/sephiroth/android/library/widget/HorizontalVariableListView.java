// Small working replacement of sephiroth's HorizontalVariableListView: own code written from the
// app's calls. An AdapterView laying out every item of its ListAdapter in one row (each at its own
// width), scrolled by a horizontal drag; a tap on an item calls the OnItemClickedListener, a tap
// on a clickable view inside the item goes to that view.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalVariableListView extends AdapterView<ListAdapter> {

	public interface OnItemClickedListener {
		/** Returns whether the click selects the item; this list keeps no selection. */
		boolean onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private ListAdapter mAdapter;
	private OnItemClickedListener mOnItemClickedListener;
	private ViewTreeObserver.OnScrollChangedListener mOnScrollListener;
	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	private int mContentWidth;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalVariableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		fillChildren();
	}

	public void setOnItemClickedListener(OnItemClickedListener listener) {
		mOnItemClickedListener = listener;
	}

	public void setOnScrollListener(ViewTreeObserver.OnScrollChangedListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** The app selects nothing. */
	@Override
	public void setSelection(int position) {
	}

	private void fillChildren() {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Every item's view is built at once, without a convertView, and kept even when off
			// screen, so no view is reused; sephiroth's list builds views only for the visible
			// cells and recycles them.
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vPadding = getPaddingTop() + getPaddingBottom();
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, vPadding, lp.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height + vPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x + getPaddingRight();
		scrollTo(getScrollX(), 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		int max = Math.max(0, mContentWidth - getWidth());
		super.scrollTo(Math.max(0, Math.min(max, x)), 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollChanged();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			// A touch on a cell is this list's own, even when the cell is clickable (the app's
			// are), so that a tap on it is an item click; only a clickable view inside the cell
			// (a delete icon) keeps its touch.
			return !clickableInCellAt((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY());
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				scrollTo(getScrollX() + (int) (mLastX - ev.getX()), 0);
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				clickItemAt((int) ev.getX() + getScrollX());
			}
			// Lifting the finger leaves the row where the drag left it: no fling follows, unlike
			// sephiroth's list, which flings on.
			mDragging = false;
			return true;
		default:
			mDragging = false;
			return true;
		}
	}

	private boolean clickableInCellAt(int x, int y) {
		int i = cellAt(x);
		return i >= 0 && clickableAt(getChildAt(i), x - getChildAt(i).getLeft(), y - getChildAt(i).getTop());
	}

	/** Whether a shown clickable view inside the view (not the view itself) lies at the point. */
	private static boolean clickableAt(View view, int x, int y) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + group.getScrollX() - child.getLeft();
				int cy = y + group.getScrollY() - child.getTop();
				if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
						&& cy < child.getHeight() && (child.isClickable() || clickableAt(child, cx, cy))) {
					return true;
				}
			}
		}
		return false;
	}

	private void clickItemAt(int x) {
		int i = cellAt(x);
		if (i >= 0 && mOnItemClickedListener != null) {
			mOnItemClickedListener.onItemClick(this, getChildAt(i), i, mAdapter.getItemId(i));
		}
	}

	/** The index of the cell at x (in the row's scrolled coordinates), or -1. */
	private int cellAt(int x) {
		for (int i = 0; i < getChildCount(); i++) {
			if (x >= getChildAt(i).getLeft() && x < getChildAt(i).getRight()) {
				return i;
			}
		}
		return -1;
	}
}
