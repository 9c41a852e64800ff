/*
 * Lets the local user buy a limited-time "show" slot among nearby users. onCreate shows the user's
 * avatar and requests HTTP_Getshowparams; its JSON "focus" array becomes the foucs list that fills
 * up to three hidden buttons. Pressing a button pushes HTTP_AddNearbyShow with that option's fid.
 * On success the activity shows a toast, asks for the nearby show list again and closes.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Around_ShowActivity extends XHBaseActivity implements
		View.OnClickListener {

	private ImageView headImageView = null;

	private Button send1 = null;
	private Button send2 = null;
	private Button send3 = null;

	private List<foucs> lists;

	/**
	 * While true, every button click shows the not-enough-money toast instead of ordering.
	 */
	private boolean mNoMoney = false;

	@Override
	protected void onCreate(Bundle args) {
		super.onCreate(args);
		// the help button that onTitleRightButtonClicked answers
		addTextButtonInTitleRight(R.string.explanation);
		initControl();
		pushEvent(XHEventCode.HTTP_Getshowparams);
		setAvatar(headImageView, IMKernel.getLocalUser());
	}

	@Override
	public void onClick(View v) {

		// Buttons stay GONE until updateControl has filled lists, so these indexes are only
		// reachable after a successful parameter load. A click from any other view also falls
		// through to the toast.
		if (v == send1 && !mNoMoney) {

			pushEvent(XHEventCode.HTTP_AddNearbyShow, lists.get(0).fid);
		} else if (v == send2 && !mNoMoney) {

			pushEvent(XHEventCode.HTTP_AddNearbyShow, lists.get(1).fid);
		} else if (v == send3 && !mNoMoney) {
			pushEvent(XHEventCode.HTTP_AddNearbyShow, lists.get(2).fid);
		} else {
			ToastManager.getInstance(this).show(
					getString(R.string.around_accosethelp_notenoughmoney));
		}
	}

	/**
	 * All three buttons start hidden; only updateControl makes them visible.
	 */
	private void initControl() {
		headImageView = (ImageView) findViewById(R.id.imageView1);
		send1 = (Button) findViewById(R.id.send1);
		send1.setOnClickListener(this);
		send1.setVisibility(View.GONE);
		send2 = (Button) findViewById(R.id.send2);
		send2.setOnClickListener(this);
		send2.setVisibility(View.GONE);
		send3 = (Button) findViewById(R.id.send3);
		send3.setOnClickListener(this);
		send3.setVisibility(View.GONE);
	}

	/**
	 * Not static, so the getters can call the activity's getString for the unit suffixes.
	 */
	class foucs {
		String fid; // id
		String hour; // 小时
		String fscore; // 金币

		/**
		 * Fills fid, hour and fscore from the given JSON object through JsonParseUtils.
		 */
		public foucs(JSONObject jsonObject) {
			JsonParseUtils.parse(jsonObject, this);
		}

		public String getFid() {
			return fid;
		}

		public String getHour() {
			// Appends the localized hour unit; updateControl wraps the score in brackets after it,
			// e.g. hour "24" and score "10" give "24<hour>(10<coin>)".
			return hour + getString(R.string.hour);
		}

		public String getFscore() {
			return fscore + getString(R.string.coin);
		}

	}

	/**
	 * Reads indexes 0 to 2 directly; the null checks only cover null entries. If the server sends
	 * two options, lists.get(2) throws, and the catch in onEventRunEnd absorbs it, so send3 stays
	 * hidden.
	 */
	private void updateControl() {

		if (lists.get(0) != null) {
			send1.setVisibility(View.VISIBLE);
			send1.setText(lists.get(0).getHour() + "(" + lists.get(0).getFscore()
					+ ")");
		} else {
			send1.setVisibility(View.GONE);
		}

		if (lists.get(1) != null) {
			send2.setVisibility(View.VISIBLE);
			send2.setText(lists.get(1).getHour() + "(" + lists.get(1).getFscore()
					+ ")");
		} else {
			send2.setVisibility(View.GONE);
		}

		if (lists.get(2) != null) {
			send3.setVisibility(View.VISIBLE);
			send3.setText(lists.get(2).getHour() + "(" + lists.get(2).getFscore()
					+ ")");
		} else {
			send3.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.around_show;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Opens help entry 5 when the title bar's explanation button is pressed.
		requestOpenHelp(5);
	}

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if (evt.getEventCode() == XHEventCode.HTTP_Getshowparams) {
			if (evt.isSuccess()) {
				try {

					// The list is rebuilt on every successful response, so earlier options are
					// dropped.
					lists = new ArrayList<foucs>();
					try {
						JSONObject json = (JSONObject) evt.getReturnParamAtIndex(0);
						JSONArray jsonArray = json.getJSONArray("focus");
						int size = jsonArray.length();

						for (int i = 0; i < size; i++) {
							lists.add(new foucs(jsonArray.getJSONObject(i)));
						}
						updateControl();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else if (evt.getEventCode() == XHEventCode.HTTP_AddNearbyShow) {
			if (evt.isSuccess()) {
				ToastManager.getInstance(this).show(
						getString(R.string.around_show_success));
				// Page 0 of the nearby show list is requested before finishing, so the list screen
				// shows the new entry.
				mEventManager.pushEvent(XHEventCode.HTTP_GetNeabyrShowList, 0);
				finish();
			}

		}

	}
}
