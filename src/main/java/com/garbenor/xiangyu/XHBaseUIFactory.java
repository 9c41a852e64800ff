/*
 * Gives the app its own look for the widgets that SimpleBaseUIFactory builds: title-bar back and
 * right buttons drawn with the navbar drawables, the loading-indicator view and its size, and the
 * yes/no dialog. Each create method builds a new view on the context passed to the constructor,
 * and every margin getter here returns 0.
 */
package com.garbenor.xiangyu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.SimpleBaseUIFactory;
import com.garbenor.utils.SystemUtils;

public class XHBaseUIFactory extends SimpleBaseUIFactory{

	public XHBaseUIFactory(Context context) {
		super(context);
	}
	
	@Override
	public View createTitleBackButton() {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setBackgroundResource(R.drawable.selector_navbtn_left);
		iv.setImageResource(R.drawable.navbar_icon_back);
		return iv;
	}
	
	@Override
	public int getTitleBackButtonLeftMargin() {
		return 0;
	}
	
	@Override
	public int getTitleBackButtonTopMargin() {
		return 0;
	}
	
	@Override
	public View createTitleRightTextButton(int text) {
		// The cast needs the superclass to return a TextView; anything else throws
		// ClassCastException here.
		TextView tv =  (TextView) super.createTitleRightTextButton(text);
		tv.setBackgroundResource(R.drawable.selector_navbtn_right);
		return tv;
	}
	
	@Override
	public int getTitleRightTextButtonRightMargin() {
		return 0;
	}
	
	@Override
	public int getTitleRightTextButtonTopMargin() {
		return 0;
	}
	
	@Override
	public View createTitleRightImageButton(int ico) {
		ImageView iv = new ImageView(mContext);
		iv.setBackgroundResource(R.drawable.selector_navbtn_right);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setImageResource(ico);
		return iv;
	}
	
	@Override
	public int getTitleRightImageButtonRightMargin() {
		return 0;
	}
	
	@Override
	public int getTitleRightImageButtonTopMargin() {
		return 0;
	}
	
	@Override
	public View createXProgressDialog(){
		Context context = mContext;
		FrameLayout view = new FrameLayout(context);
		view.setBackgroundResource(R.drawable.loading_bg);
		
		// With a null root the inflated XML's own layout params are dropped, so the explicit
		// 40dp-square params below set the spinner's size.
		ProgressBar pb = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.progress_loading, null);
		int size = SystemUtils.dipToPixel(context, 40);
		LayoutParams lpPb = new LayoutParams(size, size);
		lpPb.gravity = Gravity.CENTER;
		view.addView(pb, lpPb);
		
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setTextColor(context.getResources().getColor(R.color.white));
		LayoutParams lptv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The label sits bottom-centre under the centred spinner, and the 6dp bottom padding keeps
		// it off the background's lower edge.
		lptv.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
		tv.setPadding(0, 0, 0, SystemUtils.dipToPixel(context, 6));
		// The label starts with no text; callers can find it by R.id.tv to set the loading
		// message.
		tv.setId(R.id.tv);
		view.addView(tv, lptv);
		
		return view;
	}
	
	@Override
	public int getXProgressDialogSize() {
		// The 76dp size leaves room around the 40dp spinner for the label below it.
		return SystemUtils.dipToPixel(mContext, 76);
	}
	
	@Override
	public Dialog createYesNoDialog(Context context, String yesName, String NoName, String mes, int title_ico, String title, DialogInterface.OnClickListener listener) {
		// The dialog is built on the context argument, not the factory's mContext.
		XDialog d = new XDialog(context);
		d.setMessage(mes).setPositiveButton(yesName, listener);
		// A null NoName gives a dialog with only the positive button; when both buttons are
		// present, they share the one listener.
		if(NoName!=null) d.setNegativeButton(NoName, listener);
		return d;
	}
	
}
