/*
 * Shows stored common-use messages merged with built-in defaults. Tapping one remembers it and
 * closes the screen, and onDestroy reports the choice through a CommonUseMsgActivityDestroyed
 * event. The title button toggles the adapter's edit mode, which shows delete buttons that remove
 * a message from the database and from the list. The add view launches AddCommonUseMsgActivity,
 * and each finished DB_SaveCommonUseMsg appends the saved message.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

import java.util.ArrayList;
import java.util.List;

public class CommonUseMessageActivity extends XHBaseActivity implements AdapterView.OnItemClickListener{

	private TextView mViewTitleRight;
	private ListView mListView;
	private CommonUseAdapter mAdapter;
	private String mChooseText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewTitleRight = (TextView) addTextButtonInTitleRight(R.string.edit);
		mListView = (ListView) findViewById(R.id.lv);
		mAdapter = new CommonUseAdapter();
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.viewAdd).setOnClickListener(this);
		
		// The read runs synchronously, and its first return value may be null when nothing is
		// stored.
		Event e = mEventManager.runEvent(EventCode.DB_ReadCommonUseMsg);
		@SuppressWarnings("unchecked")
		List<String> msgs = (List<String>) e.getReturnParamAtIndex(0);
		if(msgs == null){
			msgs = new ArrayList<String>();
		}
		// Defaults are appended after the stored messages and duplicates are skipped. For example,
		// stored ["a"] with defaults ["a","b"] gives ["a","b"].
		for(String d : getResources().getStringArray(R.array.common_msg)){
			if(!msgs.contains(d)){
				msgs.add(d);
			}
		}
		mAdapter.addAll(msgs);
		addAndManageEventListener(EventCode.DB_SaveCommonUseMsg);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mChooseText is null when the screen is left without picking a message.
		mEventManager.runEvent(XHEventCode.CommonUseMsgActivityDestroyed,mChooseText);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.commonuse;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		mAdapter.setIsEdit(!mAdapter.isEdit());
		if(mAdapter.isEdit()){
			mViewTitleRight.setText(R.string.complete);
		}else{
			mViewTitleRight.setText(R.string.edit);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == EventCode.DB_SaveCommonUseMsg){
			// Parameter 0 of the save event is the message text, and it is appended at the end of
			// the list.
			String msg = (String) event.getParamAtIndex(0);
			mAdapter.addItem(msg);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.viewAdd:
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,AddCommonUseMsgActivity.class);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		if(item != null && item instanceof String){
			mChooseText = (String) item;
			finish();
		}
	}

	private static class CommonUseAdapter extends SetBaseAdapter<String> 
			implements View.OnClickListener{
		
		private boolean mIsEdit;
		
		/**
		 * Redrawing the rows updates the visibility of every delete button.
		 */
		public void setIsEdit(boolean bEdit){
			mIsEdit = bEdit;
			notifyDataSetChanged();
		}
		
		public boolean isEdit(){
			return mIsEdit;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The click listener is attached once per inflated row. The tag is refreshed on every
			// bind, so a recycled row deletes its current item.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.adapter_commonuse_msg,null);
				View viewDelete = convertView.findViewById(R.id.btnDelete);
				viewDelete.setOnClickListener(this);
			}
			View viewDelete = convertView.findViewById(R.id.btnDelete);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			final String item = (String) getItem(position);
			viewDelete.setTag(item);
			// The background depends on the row's position: a lone row gets the full box, and
			// otherwise the first row gets the top piece, the last gets the bottom and the rest
			// get the middle. For example, 3 rows give top, middle, bottom.
			if(position == getCount() -1){
				if(position == 0){
					convertView.setBackgroundResource(R.drawable.inputbox);
				}else{
					convertView.setBackgroundResource(R.drawable.inputbox_bottom);
				}
			}else{
				if(position == 0){
					convertView.setBackgroundResource(R.drawable.inputbox_top);
				}else{
					convertView.setBackgroundResource(R.drawable.inputbox_middle);
				}
			}
			// Padding is reset after the background is set, because setting a background drawable
			// can apply that drawable's padding.
			convertView.setPadding(0, 0, 0, 0);
			
			if(mIsEdit){
				viewDelete.setVisibility(View.VISIBLE);
			}else{
				viewDelete.setVisibility(View.GONE);
			}
			tvContent.setText(item);
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			// The tag holds this row's string. It is deleted from the database first and then
			// removed from the adapter's list.
			String item = (String) v.getTag();
			AndroidEventManager.getInstance()
					.runEvent(EventCode.DB_DeleteCommonUseMsg, item);
			removeItem(item);
		}
		
	}
}
