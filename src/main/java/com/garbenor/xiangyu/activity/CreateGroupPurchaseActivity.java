/*
 * Collects a name and a description for a group purchase on a deal passed in through the intent,
 * then forwards everything to ApplyToGroupPurchaseActivity. The deal id, picture and price come
 * from intent extras. The screen finishes when the HTTP_AddGroup event it listens to ends
 * successfully.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class CreateGroupPurchaseActivity extends XHBaseActivity {
	private EditText inputname;
	private EditText inputcontent;

	private String name;
	private String pic;
	private String did;
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate; without a deal id the screen is finished.
		did = getIntent().getStringExtra("did");
		name = getIntent().getStringExtra("name");
		pic = getIntent().getStringExtra("pic");
		price = getIntent().getStringExtra("price");

		if (TextUtils.isEmpty(did)) {
			finish();
		}

		super.onCreate(savedInstanceState);

		addTextButtonInTitleRight(R.string.enter);

		inputcontent = (EditText) findViewById(R.id.inputcontent);
		inputname = (EditText) findViewById(R.id.inputname);

		// Registers for HTTP_AddGroup so onEventRunEnd can close this screen once the group is
		// created.
		addAndManageEventListener(XHEventCode.HTTP_AddGroup);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The name is checked before the content, so only the first empty field is reported; both
		// are trimmed, so whitespace alone counts as empty.
		if (TextUtils.isEmpty(inputname.getText().toString().trim()))
			mToastManager.show(R.string.creategrouppurchase_inputname);
		else if (TextUtils.isEmpty(inputcontent.getText().toString().trim()))
			mToastManager.show(R.string.creategrouppurchase_inputcontent);
		else {
			Bundle bundle = new Bundle();
			bundle.putString("did", did);
			bundle.putString("name", inputname.getText().toString().trim());
			bundle.putString("content", inputcontent.getText().toString().trim());
			bundle.putString("sharePic", pic);
			// The share name is the typed name, not the name extra read in onCreate; phone and
			// address are passed on straight from the launching intent.
			bundle.putString("shareName", inputname.getText().toString().trim());
			bundle.putString("sharePrice", price);
			bundle.putString("phone", getIntent().getStringExtra("phone"));
			bundle.putString("address", getIntent().getStringExtra("address"));

			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, ApplyToGroupPurchaseActivity.class, bundle,
					0, false);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.creategrouppurchase;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_AddGroup) {
			if (event.isSuccess()) {
				finish();
			}
		}
	}
}
