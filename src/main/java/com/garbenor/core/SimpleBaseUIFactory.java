/*
 * Builds plain views in code for the title bar, the loading overlay and the confirm dialog, and
 * every margin getter returns 0. BaseUIProvider creates the factory through a public constructor
 * taking a Context, so a subclass must keep one. Views are made with that context, while
 * createYesNoDialog uses the context passed to it.
 */
package com.garbenor.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;

/**
 * The default look of BaseActivity's title-bar buttons, loading view and yes/no dialog. An app
 * changes it by subclassing and naming the subclass to BaseUIProvider.
 */
public class SimpleBaseUIFactory {

	protected Context mContext;

	public SimpleBaseUIFactory(Context context) {
		mContext = context;
	}

	public View createTitleBackButton() {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		// A stock Android drawable, so the default needs no app resource.
		iv.setImageResource(android.R.drawable.ic_menu_revert);
		return iv;
	}

	/**
	 * All margin getters return 0, placing the buttons flush; a subclass overrides the ones it
	 * needs.
	 */
	public int getTitleBackButtonLeftMargin() {
		return 0;
	}

	public int getTitleBackButtonTopMargin() {
		return 0;
	}

	/** Always a TextView. */
	public View createTitleRightTextButton(int textResId) {
		TextView tv = new TextView(mContext);
		tv.setText(textResId);
		// White text for the title bar; 10 dp side padding and a 44 dp minimum height give a
		// usable touch area.
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setGravity(Gravity.CENTER);
		int padding = SystemUtils.dipToPixel(mContext, 10);
		tv.setPadding(padding, 0, padding, 0);
		tv.setMinHeight(SystemUtils.dipToPixel(mContext, 44));
		return tv;
	}

	public int getTitleRightTextButtonRightMargin() {
		return 0;
	}

	public int getTitleRightTextButtonTopMargin() {
		return 0;
	}

	public View createTitleRightImageButton(int iconResId) {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setImageResource(iconResId);
		return iv;
	}

	public int getTitleRightImageButtonRightMargin() {
		return 0;
	}

	public int getTitleRightImageButtonTopMargin() {
		return 0;
	}

	/** A spinner over a label; the label is the child with id R.id.tv. */
	public View createXProgressDialog() {
		FrameLayout view = new FrameLayout(mContext);
		// An ARGB colour: black at alpha 0xaa, so the content behind shows through dimly.
		view.setBackgroundColor(0xaa000000);
		ProgressBar pb = new ProgressBar(mContext);
		int size = SystemUtils.dipToPixel(mContext, 40);
		FrameLayout.LayoutParams lpPb = new FrameLayout.LayoutParams(size, size);
		lpPb.gravity = Gravity.CENTER;
		view.addView(pb, lpPb);

		TextView tv = new TextView(mContext);
		// A replacement view must give its label this same id.
		tv.setId(R.id.tv);
		tv.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams lpTv = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The spinner sits centered and the label at the bottom middle of the frame.
		lpTv.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		view.addView(tv, lpTv);
		return view;
	}

	public int getXProgressDialogSize() {
		// The size in pixels, converted from 80 dp.
		return SystemUtils.dipToPixel(mContext, 80);
	}

	/** A null no text leaves the dialog with the yes button only. */
	public Dialog createYesNoDialog(Context context, String yes, String no, String message, int titleIcon,
			String title, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Both buttons share one listener, which tells them apart by its which argument
		// (BUTTON_POSITIVE or BUTTON_NEGATIVE).
		builder.setMessage(message).setPositiveButton(yes, listener);
		if (no != null) {
			builder.setNegativeButton(no, listener);
		}
		// A null title and a zero icon id are left off the dialog.
		if (title != null) {
			builder.setTitle(title);
		}
		if (titleIcon != 0) {
			builder.setIcon(titleIcon);
		}
		return builder.create();
	}
}
