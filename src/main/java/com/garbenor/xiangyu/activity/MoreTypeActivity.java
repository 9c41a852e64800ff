/*
 * Lets the user tick subtypes of one category and return them to the caller. The intent supplies
 * "childs" (types already chosen), "checked" (an entry to leave out) and "type" (the category
 * key). onCreate registers SecondTypeRunner and pushes Http_GetClassify. When that succeeds, the
 * list stored under type, minus the entry sharing checked's id, fills ContentAdapter. Ticks are
 * collected in mChilds, and the title's confirm button fires Add_ChildType with mChilds and
 * finishes, or shows a toast when nothing is selected.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public class MoreTypeActivity extends XHBaseActivity {

	/**
	 * Types chosen before this screen opened; hasChecked compares against them by id so their rows
	 * start ticked.
	 */
	private ArrayList<SecondType> childs;
	/**
	 * The entry whose id is filtered out of the loaded list.
	 */
	private SecondType checked;
	private ListView mListView;
	private ContentAdapter mContentAdapter;
	/**
	 * Current selection, changed by checkbox taps and pre-chosen rows, and sent as the
	 * Add_ChildType payload.
	 */
	private ArrayList<SecondType> mChilds = new ArrayList<SecondType>();
	/**
	 * Pre-chosen items already copied into mChilds, so redrawing a row, or unticking it, does not
	 * add the item again.
	 */
	private ArrayList<SecondType> mPreChosenAdded = new ArrayList<SecondType>();
	private HashMap<String, ArrayList<SecondType>> classify_list;
	/**
	 * Key into the classify map returned by Http_GetClassify.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		childs = (ArrayList<SecondType>) this.getIntent().getSerializableExtra("childs");
		checked = (SecondType) this.getIntent().getSerializableExtra("checked");
		mEventManager.registerEventRunner(XHEventCode.Http_GetClassify, new SecondTypeRunner());
		pushEvent(XHEventCode.Http_GetClassify);
		addTextButtonInTitleRight(R.string.sure);
		type = this.getIntent().getStringExtra("type");
		initListView();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.childs_list;
		ba.mTitleTextStringId = R.string.add_lable;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops receiving classify results once the screen is gone.
		mEventManager.removeEventListener(XHEventCode.Http_GetClassify, this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isSuccess() && event.getEventCode() == XHEventCode.Http_GetClassify) {
			classify_list = (HashMap<String, ArrayList<SecondType>>) event.getReturnParamAtIndex(0);
			// Entries are compared with checked by id, and the matching one is removed before the
			// adapter is filled.
			ArrayList<SecondType> items = classify_list.get(type);
			for(int i = 0;i < items.size();i++){
				if(items.get(i).getId().equals(checked.getId())){
					items.remove(i);
				}
			}
			mContentAdapter.addAll(items);
		}
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setDivider(getResources().getDrawable(R.drawable.notification_line));
		mContentAdapter = new ContentAdapter();
		mListView.setAdapter(mContentAdapter);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Confirming needs at least one selection; otherwise the screen stays open with a toast.
		if (mChilds.size() > 0) {
			mEventManager.runEvent(XHEventCode.Add_ChildType, mChilds);
			finish();
		} else {
			mToastManager.show(R.string.toast_plese_choose);
		}
	}

	/**
	 * Matches by id rather than by object identity, and returns false when no "childs" extra was
	 * passed.
	 */
	private Boolean hasChecked(SecondType item) {
		Boolean temp = false;
		if(childs != null){
			for (int i = 0; i < childs.size(); i++) {
				SecondType s = childs.get(i);
				if (s.getId().equals(item.getId())) {
					temp = true;
					break;
				}
			}
		}

		return temp;
	}

	class ContentAdapter extends SetBaseAdapter<SecondType> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_childs, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SecondType item = (SecondType) getItem(position);
			holder.mTvName.setText(item.getName());
			// A fresh listener is bound on every draw because a recycled row may now show a
			// different item.
			holder.mCbYn.setOnClickListener(new OnCheckBoxSeclectedListener(holder.mCbYn, item));

			// A pre-chosen item goes into mChilds when its row is first drawn, so confirming includes it
			// without a tap.
			if (hasChecked(item) && !mPreChosenAdded.contains(item)) {
				mPreChosenAdded.add(item);
				holder.mCbYn.setChecked(true);
				mChilds.add(item);
			}

			// The tick is always reset from mChilds, otherwise a recycled row would keep the
			// previous item's checkbox state.
			if (mChilds.contains(item)) {
				holder.mCbYn.setChecked(true);
			} else if (!mChilds.contains(item)) {
				holder.mCbYn.setChecked(false);
			}
			return convertView;
		}

	}

	class OnCheckBoxSeclectedListener implements View.OnClickListener {
		private CheckBox nCheckBox;
		private SecondType item;

		public OnCheckBoxSeclectedListener(CheckBox checkBox, SecondType item) {
			this.nCheckBox = checkBox;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// A checkbox toggles before its click listener runs, so isChecked already reports the
			// new state.
			if (nCheckBox.isChecked()) {
				mChilds.add(item);
			} else if (mChilds.contains(item)) {
				mChilds.remove(item);
			}
		}
	}

	static class ViewHolder {
		TextView mTvName;
		CheckBox mCbYn;

		public ViewHolder(View v) {
			mTvName = (TextView) v.findViewById(R.id.tvName);
			mCbYn = (CheckBox) v.findViewById(R.id.cb);
		}
	}
}
