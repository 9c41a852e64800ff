/*
 * Shows a search box over a list of earlier search terms kept in the local database, and opens the
 * result screen for a typed term. onResume reloads the terms into both mFmSearchRecords and the
 * adapter, so list and adapter indexes match, and onItemClick relies on that to copy a picked term
 * back into the box. A search stores the term before launching. The clean label wipes the
 * database, the cached list and the adapter together. The point and city id extras received at
 * start go on unchanged to the result screen.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.db.XDB;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.FMSearchRecord;

import java.util.List;

public class FMSearchActivity extends XHBaseActivity implements AdapterView.OnItemClickListener{
	
	private EditText searchMerchantEditText;
	private Button searchButton;
	private ListView mListView;
	private Adapter mAdapter;
	private XDB mXDB;
	private TextView mTextView;
	private List<FMSearchRecord> mFmSearchRecords;
	private InputMethodManager mInputMethodManager = null;
	/**
	 * These keys both read the incoming extras and name the same values in the bundle sent to the
	 * result screen.
	 */
	private static String POINT = "point";
	private static String CITY_ID = "cityid";
	private String point;
	private String cityID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mXDB = XDB.getInstance();
		point = getIntent().getStringExtra(POINT);
		cityID = getIntent().getStringExtra(CITY_ID);
		mInputMethodManager =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initControl();
	}
	
	private void initControl(){
		searchMerchantEditText = (EditText) findViewById(R.id.searchmerchant_edt);
		searchButton = (Button) findViewById(R.id.search_btn);
		mListView = (ListView) findViewById(R.id.search_lv);
		mTextView = (TextView) findViewById(R.id.clean);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		searchButton.setOnClickListener(this);
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up the term stored by a search made just before leaving
		// this screen.
		mFmSearchRecords = mXDB.readAll(FMSearchRecord.class,false);
		if(mFmSearchRecords != null && mFmSearchRecords.size()>0){
			mAdapter.replaceAll(mFmSearchRecords);
			mTextView.setText(R.string.search_clean);
			// The clean label becomes a click target only when there are records to delete.
			mTextView.setClickable(true);
			mTextView.setOnClickListener(this);
		}else{
			mTextView.setText(R.string.search_norecord);
			mTextView.setClickable(false);
		}
		// Focus and keyboard are requested each time the screen comes back, not only on creation.
		searchMerchantEditText.requestFocus();
		mInputMethodManager.showSoftInput(searchMerchantEditText, 0);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.search;
	}
	
	@Override
	public void onClick(View v) {
		if(v == searchButton){
			String searchStr = searchMerchantEditText.getText().toString();
			if(!TextUtils.isEmpty(searchStr)){
				FMSearchRecord fmsr = new FMSearchRecord(searchStr);
				// A term already in the history is deleted before being written again, so a repeat
				// is stored as a fresh record rather than only updated.
				if(mFmSearchRecords != null && mFmSearchRecords.contains(fmsr))
				{
					mXDB.delete(fmsr,false);
				}
				mXDB.updateOrInsert(fmsr,false);
				Bundle b = new Bundle();
				b.putString(POINT, point);
				b.putString(CITY_ID, cityID);
				// The typed term goes under the "search" key next to the two passed-through
				// extras.
				b.putString("search", searchStr);
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, FMSearchResultActivity.class,b);
			}
		}else if(v == mTextView){
			mXDB.deleteAll(new FMSearchRecord(null), false);
			// The cached list is cleared as well, so onItemClick and the next search check see no
			// old terms.
			mFmSearchRecords.clear();
			mAdapter.clear();
			mTextView.setText(R.string.search_norecord);
			mTextView.setClickable(false);
			mTextView.invalidate();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list shows the records newest first, so the index is reversed
		searchMerchantEditText.setText(mFmSearchRecords.get(mFmSearchRecords.size()-position-1).getId());
		searchMerchantEditText.invalidate();
	};
	
	
	protected class Adapter extends SetBaseAdapter<FMSearchRecord>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New row views get a ViewHolder stored as their tag, and recycled views take it back
			// from the tag.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_fmsearchrecord, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// With three records, row 0 shows item 2 and row 2 shows item 0; onItemClick applies
			// the same size minus position minus one mapping to mFmSearchRecords.
			viewHolder.setValue((FMSearchRecord)getItem(getCount()-position-1));
			return convertView;
		};
		
	}
	
	protected class ViewHolder{
		
		public TextView mTextView;
		
		public ViewHolder(View view){
			mTextView = (TextView) view.findViewById(R.id.fm_text);
		}
		
		public void setValue(FMSearchRecord object){
			// The record's id is the search text itself, as built from the typed string in
			// onClick.
			mTextView.setText(object.getId());
		}
	}
}
