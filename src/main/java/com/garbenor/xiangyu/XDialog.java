/*
 * Builds a dialog without a title from R.layout.xdialog with three button slots, all hidden until
 * a button is set. The left and centre slots both carry the positive button and the right slot the
 * negative one. showButtons shows the centre alone, or left and right together, according to
 * mHasNegative, so the two setters may be called in either order. Every click goes to onClick,
 * which calls the matching listener and then dismisses.
 */
package com.garbenor.xiangyu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The app's yes/no dialog: a message and one or two buttons. A button tells its listener
 * BUTTON_POSITIVE or BUTTON_NEGATIVE, then closes the dialog. With a positive button alone, it
 * sits in the middle.
 */
public class XDialog extends Dialog implements View.OnClickListener{
	
	private TextView mTextViewMessage;
	private TextView mButtonLeft;
	private TextView mButtonCenter;
	private TextView mButtonRight;
	private DialogInterface.OnClickListener mPositiveListener;
	private DialogInterface.OnClickListener mNegativeListener;
	private boolean mHasNegative;

	public XDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xdialog);
		mTextViewMessage = (TextView) findViewById(R.id.message);
		mButtonLeft = (TextView) findViewById(R.id.btn_left);
		mButtonCenter = (TextView) findViewById(R.id.btn_centener);
		mButtonRight = (TextView) findViewById(R.id.btn_right);
		mButtonLeft.setOnClickListener(this);
		mButtonCenter.setOnClickListener(this);
		mButtonRight.setOnClickListener(this);
		mButtonLeft.setVisibility(View.GONE);
		mButtonCenter.setVisibility(View.GONE);
		mButtonRight.setVisibility(View.GONE);
	}
	
	public XDialog setMessage(String message){
		mTextViewMessage.setText(message);
		return this;
	}
	
	public XDialog setMessage(int resId){
		mTextViewMessage.setText(resId);
		return this;
	}
	
	public XDialog setPositiveButton(String name, DialogInterface.OnClickListener listener){
		mPositiveListener = listener;
		mButtonLeft.setText(name);
		// Both positive slots get the text, since which of them shows depends on whether a
		// negative button is set, now or later.
		mButtonCenter.setText(name);
		showButtons();
		return this;
	}
	
	public XDialog setNegativeButton(String name, DialogInterface.OnClickListener listener){
		mNegativeListener = listener;
		mButtonRight.setText(name);
		mHasNegative = true;
		showButtons();
		return this;
	}
	
	private void showButtons(){
		mButtonCenter.setVisibility(mHasNegative ? View.GONE : View.VISIBLE);
		mButtonLeft.setVisibility(mHasNegative ? View.VISIBLE : View.GONE);
		mButtonRight.setVisibility(mHasNegative ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v == mButtonRight){
			if(mNegativeListener != null){
				mNegativeListener.onClick(this, BUTTON_NEGATIVE);
			}
		}else if(mPositiveListener != null){
			mPositiveListener.onClick(this, BUTTON_POSITIVE);
		}
		// Dismisses after the listener has run, and also when there is no listener.
		dismiss();
	}
}
