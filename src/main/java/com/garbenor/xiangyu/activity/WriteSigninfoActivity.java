/*
 * Collects a name, an address and a phone number for a game entry and submits them with the lid
 * and gid taken from the Intent. When the "type" extra is "2", the screen shows the passed picture
 * and requires an address. Any other type shows a fixed ticket icon, hides the ll_line and ll_name
 * rows and sends a null address. A successful HTTP_GameAddress event shows a toast, sets result
 * code 1 and closes the screen.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;

public class WriteSigninfoActivity extends XHBaseActivity{
	LinearLayout ll_name;
	View ll_line;
	TextView nameView;
	ImageView imageView;
	
	EditText nameEditText;
	EditText addressEditText;
	EditText tellEditText;
	String lid;
	String gid;
	String type;
	String pic, name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, ahead of any setup it performs, because
		// onInitAttribute picks the title from type.
		type = getIntent().getStringExtra("type");
		lid = getIntent().getStringExtra("lid");
		gid = getIntent().getStringExtra("gid");
		name = getIntent().getStringExtra("name");
		if("2".equals(type)){
			// The picture URL is read only for type "2", the only branch that uses it.
			pic = getIntent().getStringExtra("pic");
		}
		super.onCreate(savedInstanceState);		
		addTextButtonInTitleRight(R.string.submit);
		imageView = (ImageView) findViewById(R.id.pic);
		nameView = (TextView) findViewById(R.id.info);
		nameEditText = (EditText) findViewById(R.id.name);
		addressEditText = (EditText) findViewById(R.id.address);
		tellEditText = (EditText) findViewById(R.id.tell);
		ll_line = findViewById(R.id.ll_line);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		if("2".equals(type)){
			XHApplication.setBitmapEx(imageView, pic, R.drawable.game_icon_card);
		}else{
			imageView.setImageResource(R.drawable.game_icon_ticket);
			ll_line.setVisibility(View.GONE);
			ll_name.setVisibility(View.GONE);
		}
		nameView.setText(name);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		if ("2".equals(type)) {
			ba.mTitleTextStringId = R.string.game_signinfo;
		} else {
			ba.mTitleTextStringId = R.string.game_contractioninfo;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int iEventCode = event.getEventCode();
		if(iEventCode == XHEventCode.HTTP_GameAddress){
			if(event.isSuccess()){
				mToastManager.show(R.string.submit_success);
				Intent intent = new Intent();
				setXResult(1, intent);
				finish();
			}
		}
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The checks run in order and stop at the first failure: name empty, address empty (type
		// "2" only), phone empty, then phone format; every field is trimmed first.
		if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
			mToastManager.show(R.string.orderreserve_inputname);
		} else if ("2".equals(type) && TextUtils.isEmpty(addressEditText.getText().toString().trim())) {
			mToastManager.show(R.string.game_inputaddress);
		} else if (TextUtils.isEmpty(tellEditText.getText().toString()
				.trim())) {
			mToastManager.show(R.string.cphone_pleaseinputcphonenumber);
		} else if (!XHUtils.checkPhoneNumber(tellEditText.getText()
				.toString().trim())) {
			mToastManager.show(R.string.toast_phone_error);
		}else{
			if ("2".equals(type)) {
				pushEvent(XHEventCode.HTTP_GameAddress, lid,gid,nameEditText.getText()
						.toString().trim(),addressEditText.getText()
						.toString().trim(), tellEditText.getText()
						.toString().trim());
			} else {
				// For types other than "2" the address slot is null, so the request keeps the same
				// parameter order: lid, gid, name, address, phone.
				pushEvent(XHEventCode.HTTP_GameAddress, lid,gid,nameEditText.getText()
						.toString().trim(),null, tellEditText.getText()
						.toString().trim());
			}
				
		}
	}
}
