/*
 * Shows a cover drawable that the user scratches away by dragging a finger, and reports how much
 * has been scratched. Strokes are drawn in opaque black onto a mask bitmap the size of the view,
 * which is made lazily on the first draw that has a nonzero width. onDraw draws the cover and XORs
 * the mask over it in a separate layer, so each stroked area cuts a hole in the cover. Touches
 * draw only while canEraser is set; otherwise the first move of a gesture calls onWantEraser
 * instead. After each move while erasing, the mask's opaque pixels are counted and onEraserOver is
 * called once they exceed a third.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;

/**
 * 橡皮擦图片效果的自定义控件
 */
public class ImageEraser extends View {

	/**
	 * Transparent mask pixels leave the cover shown, opaque ones cut it away. Stays null until the
	 * view has a width.
	 */
	private Bitmap mEraseMaskBitmap = null;
	private Rect mRectTemp = new Rect();
	private Paint mPaintTemp = new Paint();
	/**
	 * Minimum move in pixels on either axis before a stroke segment is added; smaller jitters are
	 * ignored.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private Path mErasePath = new Path();

	private Paint mErasePaint = null;
	/**
	 * Last touch point, used as the curve control point for the next segment.
	 */
	private float mX, mY;
	/**
	 * Canvas over the mask bitmap; strokes go here, not to the screen.
	 */
	private Canvas mCanvas = null;
	private boolean canEraser = false;
	private Xfermode xfermode_xor = new PorterDuffXfermode(PorterDuff.Mode.XOR);
	private Drawable mImgDrawable ;

	public ImageEraser(Context context) {
		super(context);
		mImgDrawable = context.getResources().getDrawable(R.drawable.game_item_cover);
		initErasePaint();
	}

	public ImageEraser(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImgDrawable = context.getResources().getDrawable(R.drawable.game_item_cover);
		initErasePaint();
	}

	public ImageEraser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mImgDrawable = context.getResources().getDrawable(R.drawable.game_item_cover);
		initErasePaint();
	}

	public void setImgDrawable(){
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mImgDrawable != null) {
			initBmpMask();
			// The offscreen layer limits the XOR to the cover and the mask, so whatever lies
			// behind the view is not cut.
			int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			mPaintTemp.setXfermode(xfermode_xor);
			mRectTemp.set(0, 0, getWidth(), getHeight());
			mImgDrawable.setBounds(mRectTemp);
			mImgDrawable.draw(canvas);
			// Where the mask and the cover are both opaque, XOR leaves the pixel transparent;
			// where the mask is clear, the cover shows unchanged.
			canvas.drawBitmap(mEraseMaskBitmap, null, mRectTemp, mPaintTemp);
			mPaintTemp.setXfermode(null);
			canvas.restoreToCount(sc);

		}

	}
	/**
	 * Set on touch down and cleared after onWantEraser fires or on touch up, so that callback runs
	 * at most once per gesture.
	 */
	private boolean wantEraserPending;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		
		case MotionEvent.ACTION_DOWN:
			wantEraserPending = true;
			if (canEraser ) {
				ViewParent vp = getParent();
				if (vp != null) {
					// Stops a scrolling parent from taking over the gesture while erasing.
					vp.requestDisallowInterceptTouchEvent(true);
				}
				mErasePath.reset();
				float x = event.getX();
				float y = event.getY();
				mErasePath.moveTo(x, y);
				mX = x;
				mY = y;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (canEraser ) {
				float x = event.getX();
				float y = event.getY();
				float dx = Math.abs(x - mX);
				float dy = Math.abs(y - mY);

				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					// The segment ends at the midpoint between the last and current points, with
					// the last point as control, which smooths the stroke; the whole path since
					// touch down is drawn onto the mask again.
					mErasePath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
					mX = x;
					mY = y;
					mCanvas.drawPath(mErasePath, mErasePaint);
				}

				// count erased (non-transparent) mask pixels; report once over a third
				int[] ps = new int[mEraseMaskBitmap.getWidth()
						* mEraseMaskBitmap.getHeight()];
				mEraseMaskBitmap.getPixels(ps, 0, mEraseMaskBitmap.getWidth(),
						0, 0, mEraseMaskBitmap.getWidth(),
						mEraseMaskBitmap.getHeight());
				// Example: a 300 x 300 mask has 90000 pixels, so the threshold is passed at the
				// 30001st opaque one. The scan runs on every move while erasing, even one under
				// the tolerance, so onEraserOver fires again on each later move.
				int erasedCount = 0;
				for (int p : ps) {
					if ((p & 0xff000000) != 0) {
						erasedCount++;
						if (erasedCount > ps.length / 3) {
							if (m_eraserListener != null) {
								m_eraserListener.onEraserOver(this);
								break;
							}
						}
					}
				}
				invalidate();
			}else if (m_eraserListener != null&&wantEraserPending ) {
				m_eraserListener.onWantEraser(this);
				wantEraserPending = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			wantEraserPending = false;
			if (canEraser ) {
				// Extends the stroke to the last touch point, which the midpoint curves never
				// reach, then clears the path for the next gesture.
				mErasePath.lineTo(mX, mY);
				mCanvas.drawPath(mErasePath, mErasePaint);
				mErasePath.reset();
				invalidate();
			}
			break;

		}
		// Every event is consumed, so the view keeps getting the gesture even while erasing is
		// off.
		return true;
	}

	private void initBmpMask() {
		if (mEraseMaskBitmap == null) {
			if (getWidth() != 0) {
				mEraseMaskBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
						Bitmap.Config.ARGB_8888);
				// A new mask is fully transparent, so the whole cover shows.
				mEraseMaskBitmap.eraseColor(0);
				mCanvas = new Canvas(mEraseMaskBitmap);
			}
		}
	}

	public interface EraserListener {
		void onEraserOver(ImageEraser eraser);
		void onWantEraser(ImageEraser eraser);
	}

	public boolean isCanEraser() {
		return canEraser;
	}

	public void setCanEraser(boolean canEraser) {
		this.canEraser = canEraser;
	}
	
	public void hide(){
		// Clears the mask, so the cover is drawn in full again.
		if (mEraseMaskBitmap != null) {
			mEraseMaskBitmap.eraseColor(0);
		}
	}
	
	public void show(){
		// Filling the mask opaque cuts the cover away wherever it is opaque, and erasing is turned
		// off. Like hide, it does nothing before the mask exists.
		if (mEraseMaskBitmap != null) {
			mEraseMaskBitmap.eraseColor(0xffffffff);
			canEraser = false;
		}
		
	}

	private void initErasePaint() {

		mErasePaint = new Paint();
		mErasePaint.setAntiAlias(true);
		mErasePaint.setDither(true);
		// Opaque, since the pixel count and the XOR depend on the stroke's alpha.
		mErasePaint.setColor(0xff000000);
		mErasePaint.setStyle(Paint.Style.STROKE);
		mErasePaint.setStrokeJoin(Paint.Join.ROUND);
		mErasePaint.setStrokeCap(Paint.Cap.ROUND);
		// Stroke 10 dp wide with round caps and joins.
		mErasePaint.setStrokeWidth(SystemUtils.dipToPixel(getContext(), 10));

	}
	private EraserListener m_eraserListener;
	public void seteraserListener(EraserListener listener){
		m_eraserListener = listener;
	}

}
