/*
 * Lets the user pick a second-level type from six tabs. onCreate registers SecondTypeRunner for
 * Http_GetClassify and pushes that event. When the event succeeds, its result map replaces
 * classify_list and the current tab's list is shown. Tab clicks go through setTabSelected, which
 * updates the selected state of both view lists and swaps the adapter contents. Tapping an item
 * runs Edit_Classify with the tab number and the chosen item, then closes the screen.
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
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.SecondTypeRunner;
import com.garbenor.xiangyu.model.SecondType;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassifyActivity extends XHBaseActivity {
	private TextView mtTextViewTab1;
	private TextView mtTextViewTab2;
	private TextView mtTextViewTab3;
	private TextView mtTextViewTab4;
	private TextView mtTextViewTab5;
	private TextView mtTextViewTab6;
	private ListView mListViewClassify;
	private ClassifyAdapter mClassifyAdapter;
	/**
	 * Keys are tab numbers written as strings, "1" to "6". The map stays empty until the classify
	 * request succeeds, so before then every lookup returns null.
	 */
	private HashMap<String, ArrayList<SecondType>> classify_list = new HashMap<String, ArrayList<SecondType>>();
	/**
	 * This index is 1-based so that it matches the map keys, and tab 1 is shown first.
	 */
	private int mCurrentTab = 1;
	/**
	 * mTabs holds the text labels and mXTabs the clickable tab containers. findView fills both in
	 * tab order, so setTabSelected can use the same index i for either list.
	 */
	private ArrayList<View> mTabs = new ArrayList<View>();
	private ArrayList<View> mXTabs = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(XHEventCode.Http_GetClassify,new SecondTypeRunner());
		pushEvent(XHEventCode.Http_GetClassify);
		findView();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			mtTextViewTab1.setSelected(true);
			setTabSelected(1);
			break;

		case R.id.tab2:
			mtTextViewTab2.setSelected(true);
			setTabSelected(2);
			break;
			
		case R.id.tab3:
			mtTextViewTab3.setSelected(true);
			setTabSelected(3);
			break;

		case R.id.tab4:
			mtTextViewTab4.setSelected(true);
			setTabSelected(4);
			break;

		case R.id.tab5:
			mtTextViewTab5.setSelected(true);
			setTabSelected(5);
			break;

		case R.id.tab6:
			mtTextViewTab6.setSelected(true);
			setTabSelected(6);
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener for the request that onCreate pushed, so no result is delivered
		// after the screen is gone.
		mEventManager.removeEventListener(XHEventCode.Http_GetClassify,this);
	}

	private void setTabSelected(int position) {
		// position is 1-based and i is 0-based. For example, position 3 selects index 2 and clears
		// the other five. mCurrentTab changes only when position lies between 1 and the number of
		// tabs.
		for (int i = 0; i < mTabs.size(); i++) {
			if (position == i+1) {
				mCurrentTab = position;
				mTabs.get(i).setSelected(true);
				mXTabs.get(i).setSelected(true);
			} else {
				mTabs.get(i).setSelected(false);
				mXTabs.get(i).setSelected(false);
			}
		}
		
		// An adapter that already holds items gets its contents replaced. An empty adapter is
		// filled with addAll.
		if (mClassifyAdapter.getCount() > 0){
			// The key comes from string concatenation, so tab 4 looks up "4".
			mClassifyAdapter.replaceAll(classify_list.get(""+mCurrentTab));
		} else {
			mClassifyAdapter.addAll(classify_list.get(""+mCurrentTab));
		}
	}

	private void addTabs(int resid) {
		View v =  findViewById(resid);
		v.setOnClickListener(this);
		mXTabs.add(v);
	}
	
	private void findView() {
		addTabs(R.id.tab1);
		addTabs(R.id.tab2);
		addTabs(R.id.tab3);
		addTabs(R.id.tab4);
		addTabs(R.id.tab5);
		addTabs(R.id.tab6);
		mtTextViewTab1 = (TextView) findViewById(R.id.text1);
		mTabs.add(mtTextViewTab1);
		mtTextViewTab2 = (TextView) findViewById(R.id.text2);
		mTabs.add(mtTextViewTab2);
		mtTextViewTab3 = (TextView) findViewById(R.id.text3);
		mTabs.add(mtTextViewTab3);
		mtTextViewTab4 = (TextView) findViewById(R.id.text4);
		mTabs.add(mtTextViewTab4);
		mtTextViewTab5 = (TextView) findViewById(R.id.text5);
		mTabs.add(mtTextViewTab5);
		mtTextViewTab6 = (TextView) findViewById(R.id.text6);
		mTabs.add(mtTextViewTab6);
		mListViewClassify = (ListView) findViewById(R.id.lv);
		mClassifyAdapter = new ClassifyAdapter ();
		mListViewClassify.setAdapter(mClassifyAdapter);
		mListViewClassify.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.findViewById(R.id.item).setPressed(true);
				SecondType item = (SecondType) mClassifyAdapter.getItem(position);
				// Listeners receive the current tab number and the chosen item before the screen
				// finishes.
				mEventManager.runEvent(XHEventCode.Edit_Classify,mCurrentTab,item);
				finish();
			}
		});
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.merchant_type;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isSuccess()) {
			if (event.getEventCode() == XHEventCode.Http_GetClassify) {
				// The whole map is replaced by the server result; lists from an earlier load are
				// not merged into it.
				classify_list = (HashMap<String, ArrayList<SecondType>>) event.getReturnParamAtIndex(0);
				// Applying the current tab again shows its list now that the data has arrived.
				// This covers tab 1 at startup and any tab clicked before the load finished.
				setTabSelected(mCurrentTab);
			}
		}
	}

	private class ClassifyAdapter extends SetBaseAdapter<SecondType>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder pattern: the TextView lookup happens once per inflated row and
			// recycled rows reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.textview_classify, null);
				holder.mTextViewItem = (TextView) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SecondType item = (SecondType) getItem(position);
			holder.mTextViewItem.setText(item.getName());
			return convertView;
		}
		
	}
	
	private class ViewHolder {
		TextView mTextViewItem;
	}

}
