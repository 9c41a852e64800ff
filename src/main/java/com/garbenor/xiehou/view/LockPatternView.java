/*
 * Turns a drag over a 3x3 grid into an ordered list of cells. onTouchEvent maps each touch point
 * to a cell through hitCell, and addCell appends it, fills a skipped middle cell and notifies the
 * listener. onDraw then paints lines between the chosen cells and each dot in its chosen or plain
 * state. mPattern and mSelected always hold the same cells and are reset together by clearPattern.
 * A touch down always starts a fresh pattern, and lifting the finger reports it.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garbenor.xiangyu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws an unlock pattern by dragging through the dots.
 */
public class LockPatternView extends View {
	
	/**
	 * A dot of the grid.
	 */
	public static class Cell{
		final int row;
		final int column;
		
		/**
		 * Package-private, so code outside this package cannot build cells and only receives them
		 * through the listener.
		 */
		Cell(int row, int column){
			this.row = row;
			this.column = column;
		}
	}
	
	/**
	 * Order within one gesture: onPatternCleared on touch down, onPatternStart once the first dot
	 * is hit, onPatternCellAdded for each new cell, and onPatternDetected on lift if any cell was
	 * chosen.
	 */
	public static interface OnPatternListener{
		void onPatternStart();
		
		void onPatternCleared();
		
		void onPatternCellAdded(List<Cell> pattern);
		
		void onPatternDetected(List<Cell> pattern);
	}
	
	/**
	 * The pattern as the dots' indexes (row * 3 + column) in drawing order, e.g. "0124".
	 */
	public static String patternToString(List<Cell> pattern){
		// Both null and an empty list give "". For example, the cells (0,0), (1,1), (2,2) give
		// "048".
		if(pattern == null){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(Cell cell : pattern){
			sb.append(cell.row * 3 + cell.column);
		}
		return sb.toString();
	}
	
	private OnPatternListener mOnPatternListener;
	
	private ArrayList<Cell> mPattern = new ArrayList<Cell>();
	/**
	 * Marks the cells already in mPattern, so each dot is used at most once per pattern.
	 */
	private boolean[][] mSelected = new boolean[3][3];
	/**
	 * The latest touch point, from which onDraw draws the trailing line while the finger is still
	 * down.
	 */
	private float mTouchX = -1;
	private float mTouchY = -1;
	/**
	 * True from a touch down until its lift. Moves and lifts are ignored while it is false, and
	 * onDraw draws the trailing line only while it is true.
	 */
	private boolean mDrawing;
	
	private Drawable mDrawableNormal;
	private Drawable mDrawableSelected;
	private Paint mPaintLine = new Paint();

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDrawableNormal = getResources().getDrawable(R.drawable.setting_lock_n);
		mDrawableSelected = getResources().getDrawable(R.drawable.setting_lock_s);
		mPaintLine.setAntiAlias(true);
		mPaintLine.setColor(0xa0ffffff);
		mPaintLine.setStrokeCap(Paint.Cap.ROUND);
	}
	
	public void setOnPatternListener(OnPatternListener listener) {
		mOnPatternListener = listener;
	}
	
	public void clearPattern(){
		mPattern.clear();
		mSelected = new boolean[3][3];
		mDrawing = false;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces a square using the smaller side. If one side measured zero, the larger side is
		// used instead, so 600x0 becomes 600x600 rather than 0x0.
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		if(size == 0){
			size = Math.max(getMeasuredWidth(), getMeasuredHeight());
		}
		setMeasuredDimension(size, size);
	}
	
	private float getCellSize(){
		// Uses only the inner width and relies on onMeasure having made the view square.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}
	
	private float getCenterX(int column){
		return getPaddingLeft() + getCellSize() * (column + 0.5f);
	}
	
	private float getCenterY(int row){
		return getPaddingTop() + getCellSize() * (row + 0.5f);
	}
	
	/**
	 * The dot under the point, or null: a point counts when it lies within a third of a cell of
	 * the dot's centre.
	 */
	private Cell hitCell(float x, float y){
		float size = getCellSize();
		// The cast truncates toward zero, so a point slightly left of the padding still gets
		// column 0. The distance check below then rejects it.
		int column = (int) ((x - getPaddingLeft()) / size);
		int row = (int) ((y - getPaddingTop()) / size);
		if(row < 0 || row > 2 || column < 0 || column > 2){
			return null;
		}
		float dx = x - getCenterX(column);
		float dy = y - getCenterY(row);
		// Compares squared distances to avoid a square root; size*size/9 is (size/3)^2. With size
		// 90 the radius is 30, so dx 20 and dy 25 give 400+625=1025 > 900, which is a miss.
		if(dx * dx + dy * dy > size * size / 9){
			return null;
		}
		return new Cell(row, column);
	}
	
	private void addCell(Cell cell){
		// Passing over an already chosen dot adds nothing and sends no notification.
		if(cell == null || mSelected[cell.row][cell.column]){
			return;
		}
		if(!mPattern.isEmpty()){
			// A straight stroke over a dot between two others takes the dot in between too.
			Cell last = mPattern.get(mPattern.size() - 1);
			int dr = cell.row - last.row;
			int dc = cell.column - last.column;
			// Applies only to a jump of two in the row, the column or both, as long as neither
			// difference is 1. (0,0) to (2,2) takes (1,1), and (0,0) to (0,2) takes (0,1). (0,0)
			// to (2,1) has a column difference of 1 and takes nothing.
			if(Math.abs(dr) != 1 && Math.abs(dc) != 1){
				int row = last.row + dr / 2;
				int column = last.column + dc / 2;
				if(!mSelected[row][column]){
					mSelected[row][column] = true;
					mPattern.add(new Cell(row, column));
				}
			}
		}
		mSelected[cell.row][cell.column] = true;
		mPattern.add(cell);
		if(mOnPatternListener != null){
			// The listener gets a copy, so keeping or changing it leaves mPattern untouched.
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view consumes no touches, and its pattern stays as it is.
		if(!isEnabled()){
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			if(mOnPatternListener != null){
				mOnPatternListener.onPatternCleared();
			}
			mDrawing = true;
			mTouchX = x;
			mTouchY = y;
			Cell cell = hitCell(x, y);
			// onPatternStart fires here only if the touch down lands on a dot. Otherwise the first
			// move that hits a dot sends it, after that dot's onPatternCellAdded.
			if(cell != null && mOnPatternListener != null){
				mOnPatternListener.onPatternStart();
			}
			addCell(cell);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if(mDrawing){
				boolean wasEmpty = mPattern.isEmpty();
				// A move event batches the samples taken since the previous one. Checking each of
				// them keeps a fast stroke from skipping dots.
				for(int i = 0; i < event.getHistorySize(); i++){
					addCell(hitCell(event.getHistoricalX(i), event.getHistoricalY(i)));
				}
				addCell(hitCell(x, y));
				if(wasEmpty && !mPattern.isEmpty() && mOnPatternListener != null){
					mOnPatternListener.onPatternStart();
				}
				mTouchX = x;
				mTouchY = y;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if(mDrawing){
				mDrawing = false;
				invalidate();
				// A gesture that never hit a dot ends without onPatternDetected.
				if(!mPattern.isEmpty() && mOnPatternListener != null){
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if(mOnPatternListener != null){
				mOnPatternListener.onPatternCleared();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = getCellSize();
		// The drawn dot radius matches the hit radius in hitCell, so a touch counts exactly over
		// the drawn dot.
		int radius = (int) (size / 3);
		mPaintLine.setStrokeWidth(size / 10);
		// Lines are drawn before the dots so that the dots cover the line ends.
		for(int i = 1; i < mPattern.size(); i++){
			Cell a = mPattern.get(i - 1);
			Cell b = mPattern.get(i);
			canvas.drawLine(getCenterX(a.column), getCenterY(a.row), getCenterX(b.column), getCenterY(b.row), mPaintLine);
		}
		if(mDrawing && !mPattern.isEmpty()){
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(getCenterX(last.column), getCenterY(last.row), mTouchX, mTouchY, mPaintLine);
		}
		for(int row = 0; row < 3; row++){
			for(int column = 0; column < 3; column++){
				Drawable d = mSelected[row][column] ? mDrawableSelected : mDrawableNormal;
				int cx = (int) getCenterX(column);
				int cy = (int) getCenterY(row);
				d.setBounds(cx - radius, cy - radius, cx + radius, cy + radius);
				d.draw(canvas);
			}
		}
	}
}
