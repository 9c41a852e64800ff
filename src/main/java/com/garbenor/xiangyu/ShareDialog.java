/*
 * Shows a share sheet at the bottom of the screen, reports the tapped target to a listener as one
 * of the TYPE constants, then closes. The flag set by showFriendAndShortMessage is read only in
 * onCreate, so it must be set before the first show to hide the friend and short-message entries.
 * Width is set on each show, after super.show.
 */
package com.garbenor.xiangyu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener {

	private TextView sinaTextView,qqTextView,qqzoneTextView,friendTextView,messageTextView;
	private Button cancelButton;
	private OnShareDialogClickListener dialogClickListener;
	/**
	 * Defaults to true, so both entries appear unless turned off.
	 */
	private boolean mShowFriendAndShortMessage = true;
	public static final int TYPE_SINA = 1;
	public static final int TYPE_TENCENT = 2;
	public static final int TYPE_QZONE = 3;
	public static final int TYPE_FRIEND = 4;
	public static final int TYPE_SHORTMSG = 5;
	public interface OnShareDialogClickListener
	{
		void OnClick(int type);
	}
	
	/**
	 * Uses the dialog style resource. The listener is stored as given and is called on every
	 * target click.
	 */
	public ShareDialog(Context context,OnShareDialogClickListener listener) {
		super(context,R.style.dialog);
		dialogClickListener = listener;
	}
	
	public void showFriendAndShortMessage(boolean show){
		mShowFriendAndShortMessage = show;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		sinaTextView 		= (TextView)findViewById(R.id.dialog_share_sina);
		qqTextView	 		= (TextView)findViewById(R.id.dialog_share_qq);
		qqzoneTextView	 	= (TextView)findViewById(R.id.dialog_share_qq_zone);
		friendTextView 		= (TextView)findViewById(R.id.dialog_share_friend);
		messageTextView 	= (TextView)findViewById(R.id.dialog_share_message);
		cancelButton		= (Button)findViewById(R.id.cancel);
		
		sinaTextView.setOnClickListener(this);
		qqTextView.setOnClickListener(this);
		qqzoneTextView.setOnClickListener(this);
		friendTextView.setOnClickListener(this);
		messageTextView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		if(!mShowFriendAndShortMessage){
			friendTextView.setVisibility(View.GONE);
			messageTextView.setVisibility(View.GONE);
		}
		
		// Anchors the sheet to the screen bottom and applies the share_dialog_anim window
		// animations.
		Window window = getWindow();
		window.setWindowAnimations(R.style.share_dialog_anim);
		window.setGravity(Gravity.BOTTOM);
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by reference. The cancel button matches none of them, so it only
		// dismisses.
		if(v == sinaTextView)
			dialogClickListener.OnClick(TYPE_SINA);
		else if(v == qqTextView)
			dialogClickListener.OnClick(TYPE_TENCENT);
		else if(v == qqzoneTextView)
			dialogClickListener.OnClick(TYPE_QZONE);
		else if(v == friendTextView)
			dialogClickListener.OnClick(TYPE_FRIEND);
		else if(v == messageTextView)
			dialogClickListener.OnClick(TYPE_SHORTMSG);
		
		// Runs after any click, target or cancel, once the listener has returned.
		dismiss();
	}
	
	@Override
	public void show() {
		super.show();
		// Stretches the sheet to full width with height wrapping its content, applied to the
		// window after it is shown.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
