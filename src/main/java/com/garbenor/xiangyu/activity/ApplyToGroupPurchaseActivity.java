/*
 * Collects a buyer's name, phone and a quantity from 1 to 99, then submits a new group purchase or
 * a join request, depending on whether the launching intent carried "gid". The quantity is held in
 * count and kept in step with the number field by the +/- buttons, the text watcher and the focus
 * listener. Submission checks the inputs and pushes an HTTP event, and onEventRunEnd handles the
 * reply. After a successful create, a dialog can open a share dialog, and its choice reaches
 * OnClick, which uses the gid the server returned.
 */
package com.garbenor.xiangyu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.ShareDialog;
import com.garbenor.xiangyu.ShareUtils;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.im.XHMessage;

public class ApplyToGroupPurchaseActivity extends XHBaseActivity implements ShareDialog.OnShareDialogClickListener, TextWatcher,View.OnFocusChangeListener{

	private String did;
	private String shareName;
	private String sharePic;
	private String sharePrice;
	private boolean isCreate;
	private String name;
	private String content;
	private String gid;
	ImageButton del;
	ImageButton add;
	EditText number;
	/**
	 * Quantity sent with the request, kept within 1..99 except that it is 0 while the field is
	 * empty.
	 */
	private int count = 1;
	TextView inputname;
	TextView inputtelnumber;
	@Override
	public void onClick(View v) {
		// Each button steps count by one and clamps it, so 99 plus add gives 100, which is clamped
		// back to 99. The setText call re-enters onTextChanged, which finds an in-range value and
		// changes nothing.
		if (del == v) {
			count--;
			if (count < 1) {
				count = 1;
			}
			number.setText(count + "");
		} else if (add == v) {
			count++;
			if (count > 99) {
				count = 99;
			}
			number.setText(count + "");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The mode depends only on whether "gid" is present: with it the screen joins that group,
		// without it the screen creates one from the "name" and "content" extras.
		did = getIntent().getStringExtra("did");
		shareName = getIntent().getStringExtra("shareName");
		sharePic = getIntent().getStringExtra("sharePic");
		sharePrice=getIntent().getStringExtra("sharePrice");
		if(getIntent().hasExtra("gid")){
			isCreate = false;
			gid = getIntent().getStringExtra("gid");
			
		}else{
			isCreate = true;
			name = getIntent().getStringExtra("name");
			content = getIntent().getStringExtra("content");
		}
		super.onCreate(savedInstanceState);
		del = (ImageButton)findViewById(R.id.del);
		add = (ImageButton)findViewById(R.id.add);
		addTextButtonInTitleRight(R.string.submit);
		number=(EditText)findViewById(R.id.number);
		inputname=(TextView)findViewById(R.id.inputname);
		inputtelnumber=(TextView)findViewById(R.id.inputelnumber);
		del.setOnClickListener(this);
		add.setOnClickListener(this);
		number.setText(count+"");
		number.addTextChangedListener(this);
		number.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// An empty field leaves count at 0, so leaving the field puts the shown value back to 1.
		if(v==number&&!hasFocus&&count==0){
			count = 1;
			number.setText(count + "");
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	/**
	 * Saved at submission and used only in the short-message share text.
	 */
	private String mBookUserName;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try{			
			// Clearing the field sets count to 0 without rewriting the text, so the user can retype a
			// value.
			if (TextUtils.isEmpty(s.toString())){
				count=0;
			} else {
				// Integer.valueOf throws on non-numeric or out-of-int text, which the catch
				// handles. Typing "0" parses to 0, is raised to 1 below, and the field shows "1".
				count=Integer.valueOf(s.toString());
				if (count > 99) {
					count = 99;
					// This setText re-enters onTextChanged; the second pass sees an in-range value
					// and stops. Typing "150" leaves count = 99 and shows "99".
					number.setText(count + "");
				}else if(count<1){
					count=1;
					number.setText(count + "");
				}
			}
		}catch(NumberFormatException e){
			// An over-long number such as "99999999999" lands here and becomes 1, not 99.
			count=1;
			number.setText(count + "");
			
		}
	
	}
		
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.applygrouppurchase;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Checks run in this order: name present, phone present, phone format, then quantity. The
		// first failure shows a toast and stops.
		if(TextUtils.isEmpty(inputname.getText().toString().trim())){
			mToastManager.show(R.string.orderreserve_inputname);
			return;
		}
		if(TextUtils.isEmpty(inputtelnumber.getText().toString().trim())){
			mToastManager.show(R.string.orderreserve_intputtelnumber);
			return;
		}
		if(!XHUtils.checkPhoneNumber(inputtelnumber.getText().toString().trim())){
			mToastManager.show(R.string.toast_phone_error);
			return;
		}
		// count is 0 while the count field is empty, so an empty field blocks submission.
		if (count<1) {
			mToastManager.show(R.string.toast_numberbuzuo);
			return;
		}
		mBookUserName = inputname.getText().toString().trim();
		// A create sends did, name, content, quantity, buyer name and phone. A join sends gid in
		// place of name and content.
		if(isCreate){
			pushEvent(XHEventCode.HTTP_AddGroup,did,name,content,count+"",inputname.getText().toString().trim(),inputtelnumber.getText().toString().trim());
		}else{
			pushEvent(XHEventCode.HTTP_DiscountJoinGroup, did, gid,count+"",inputname.getText().toString().trim(),inputtelnumber.getText().toString().trim());
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_AddGroup){
			if(event.isSuccess() ){
				// The server's first return value becomes gid, which the friend share passes on so
				// the group can be entered.
				gid = (String)event.getReturnParamAtIndex(0);
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(R.string.applygrouppurchase_success);
				b.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).setNegativeButton(R.string.share, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShareDialog s = new ShareDialog(getDialogContext(), ApplyToGroupPurchaseActivity.this);
						s.show();
					}
				}).show();
			finish();
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_DiscountJoinGroup){
			if(event.isSuccess()){
				finish();
			}else{
				// A failed join shows a toast, while a failed create shows nothing here.
				mToastManager.show(R.string.preferentialnoexit);
			}
		}
	}

	@Override
	public void OnClick(int type) {
		if (type == ShareDialog.TYPE_FRIEND) {
			XHUtils.launchFriendShareActivity(getString(R.string.share_book_friend_text, shareName), sharePic, XHMessage.IMGTEXT_SUBTYPE_Enter_Group, gid);
		}
		else if(type == ShareDialog.TYPE_SHORTMSG){//bookDate message
			ShareUtils.doShare(type, getString(R.string.share_book_shortmsg_text, shareName, getIntent().getStringExtra("address"),getIntent().getStringExtra("phone"), mBookUserName), sharePic);
		}
		else {
			ShareUtils.doShare(type, getString(R.string.share_book_text, shareName + getString(R.string.de_group)), sharePic);
		}
	}
}
