/*
 * Lets the user edit a nickname and returns it to the caller as an activity result.
 * launchForResult passes the current nickname as "def", which prefills the field. The title's
 * finish button sends back the trimmed text under "nick" with RESULT_OK.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.CharCountInputFilter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class EditNickActivity extends XHBaseActivity{

	@ViewInject(id=R.id.et)
	EditText mEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields, so mEditText can be used only after this call.
		FinalActivity.initInjectedView(this);
		
		addTextButtonInTitleRight(R.string.finish);
		mEditText.setText(getIntent().getStringExtra("def"));
		// Limits the input with a CharCountInputFilter set to 32.
		SystemUtils.addEditTextInputFilter(mEditText, new CharCountInputFilter(mEditText, 32));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.nick;
	}
	
	public static void launchForResult(Activity activity,String def, int requestCode){
		Intent i = new Intent(activity,EditNickActivity.class);
		i.putExtra("def", def);
		activity.startActivityForResult(i, requestCode);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String nick = mEditText.getText().toString().trim();
		// An empty or whitespace-only nickname leaves the screen open with no result set.
		if(!TextUtils.isEmpty(nick)){
			Intent data = new Intent();
			data.putExtra("nick", nick);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		
	}
}
