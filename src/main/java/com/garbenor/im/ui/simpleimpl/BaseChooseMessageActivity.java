/*
 * Shows the stored messages of one chat in check mode so the user can check some of them. The
 * chat's id and name come from the intent extras before the base setup runs. getReadMessageWhere
 * lets subclasses narrow which stored messages are read. A tap on a row, or on a view inside it,
 * checks or unchecks that message; onCheckCountChanged does nothing here, so subclasses override
 * it to react.
 */
package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageRunners;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.xiangyu.R;

import java.util.List;

/**
 * Lets the user check messages of the chat "id" (intent extras "id" and "name"): the stored
 * messages that getReadMessageWhere selects, in check mode; a tap on a row checks or unchecks it.
 */
public class BaseChooseMessageActivity extends XBaseActivity implements IMMessageAdapter.OnCheckListener,
		IMMessageViewProvider.OnViewClickListener, AdapterView.OnItemClickListener {

	protected String mId;
	protected String mName;

	protected ListView mListView;
	protected IMMessageAdapter mMessageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so they are already set when the base
		// activity's setup runs.
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(R.id.lv);
		mMessageAdapter = new IMMessageAdapter(this, this);
		// The activity passes itself as the check listener, so check changes arrive in
		// onCheckCountChanged.
		mMessageAdapter.setCheckMode(true, this);
		mListView.setAdapter(mMessageAdapter);
		mListView.setOnItemClickListener(this);
		// Messages are read once, here; the list does not update afterwards.
		mMessageAdapter.replaceAll(MessageRunners.readMessages(mId, getReadMessageWhere()));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_reportsinglechat;
		ba.mAddBackButton = true;
	}

	protected int getFromType() {
		return XMessage.FROMTYPE_SINGLE;
	}

	/**
	 * True only when a subclass returns FROMTYPE_GROUP from getFromType; the default is a single
	 * chat.
	 */
	protected boolean isGroupChat() {
		return getFromType() == XMessage.FROMTYPE_GROUP;
	}

	/**
	 * The SQL condition on the chat's table rows offered for checking; null offers all.
	 */
	protected String getReadMessageWhere() {
		return null;
	}

	@Override
	public void onCheckCountChanged(List<XMessage> checkedMessages, XMessage changed) {
	}

	@Override
	public void onViewClicked(XMessage message, int viewId) {
		// A tap on a view inside a row toggles the row's check, the same as a tap on the row.
		mMessageAdapter.toggleCheckItem(message);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Items that are not messages are ignored.
		if (item instanceof XMessage) {
			mMessageAdapter.toggleCheckItem((XMessage) item);
		}
	}
}
