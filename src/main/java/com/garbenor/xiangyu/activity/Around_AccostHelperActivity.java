/*
 * Composes a message to send to nearby users. The user picks a city, a sex filter and one of up to
 * two server-supplied send options, types text, and the title button forwards all of it to
 * Around_SendMsgActivity. onCreate starts the HTTP_Getshowparams request, and onEventRunEnd parses
 * the reply into accosted objects that fill the two option panels. The city comes from the picker
 * result, the last known location or an asynchronous location request. The chosen sex and option
 * are held in fields that submission reads.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.model.City;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Around_AccostHelperActivity extends XHBaseActivity implements
		XLocationManager.OnGetLocationListener {
	/**
	 * Request code for the city picker; onXActivityResult only acts on results carrying it.
	 */
	private final int AccostHelperActivity = 3;
	private TextView selectCity = null;
	private TextView woman = null;
	private TextView man = null;
	private TextView nolimit = null;
	private LinearLayout send50 = null;
	private LinearLayout send200 = null;
	private TextView up50 = null;
	private TextView down50 = null;
	private TextView up200 = null;
	private TextView down200 = null;
	private EditText editView = null;
	/**
	 * Null means no limit, which is the state after the no-limit button is chosen.
	 */
	private Sex sex = null;
	/**
	 * Selected send option, null until a panel is chosen; submission is refused while it is null.
	 */
	private accosted accosted = null;
	private City city = null;
	/**
	 * Options parsed from the server reply, null until the reply arrives, so option clicks before
	 * then are ignored.
	 */
	private List<accosted> lists;

	/**
	 * 发送人数信息
	 */
	class accosted implements Serializable {
		private static final long serialVersionUID = 1L;
		String aid;
		String ascore;
		String msg;

		/**
		 * The fields are filled from the JSON object by JsonParseUtils.parse. The class is
		 * Serializable so the whole object can travel in the Bundle under "aid".
		 */
		public accosted(JSONObject jo) {
			JsonParseUtils.parse(jo, this);
		}

		public String getAid() {
			return aid;
		}

		public String getMsg() {
			return msg;
		}

		public String getAscore() {
			return ascore;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.around_filter_send);
		initControl();
		pushEvent(XHEventCode.HTTP_Getshowparams);
	}

	@Override
	public void onXActivityResult(int resultCode, int requestCode, Intent data) {
		super.onXActivityResult(resultCode, requestCode, data);
		if (requestCode == AccostHelperActivity) {
			// A result with no data or no "city" extra leaves the current city unchanged.
			if (data != null && data.hasExtra("city")) {
				city = (City) data.getSerializableExtra("city");
				if (selectCity != null) {
					selectCity.setText(city.getState() + " " + city.getCity());
				}
			}
		}
	}

	/**
	 * Starts this screen with no extras, so every value is chosen on the screen itself.
	 */
	public static void lunch(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, Around_AccostHelperActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Until a city is set, it is the last known location's when one exists, otherwise it is
		// filled asynchronously by onGetLocationFinished. A city chosen in the picker (its result
		// comes before this resume) stays.
		AMapLocation l = XLocationManager.getLastKnownLocation();
		if (city == null && l != null) {
			selectCity.setText(l.getProvince() + " " + l.getCity());
			city = new City(l.getProvince(), l.getCity());
		} else if (city == null) {
			XLocationManager.requestGetLocation(this);
		}
		// Requests SOFT_INPUT_ADJUST_RESIZE on every resume, so the window resizes when the
		// keyboard opens.
		mEventManager.runEvent(XHEventCode.Set_SoftInputMode,
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onGetLocationFinished(AMapLocation location, boolean bSuccess) {
		// On failure city stays null, and submission is refused until a city is picked.
		if (bSuccess) {
			selectCity
					.setText(location.getProvince() + " " + location.getCity());
			city = new City(location.getProvince(), location.getCity());
		} else {
			ToastManager.getInstance(this).show(R.string.toast_locate_fail);
		}
	}

	private void initControl() {
		selectCity = (TextView) findViewById(R.id.selectcity);
		woman = (TextView) findViewById(R.id.woman);
		man = (TextView) findViewById(R.id.man);
		nolimit = (TextView) findViewById(R.id.nolimit);
		send50 = (LinearLayout) findViewById(R.id.send50);
		send200 = (LinearLayout) findViewById(R.id.sen200);
		editView = (EditText) findViewById(R.id.editview);

		up50 = (TextView) findViewById(R.id.up50);
		down50 = (TextView) findViewById(R.id.down50);
		up200 = (TextView) findViewById(R.id.up200);
		down200 = (TextView) findViewById(R.id.down200);

		selectCity.setOnClickListener(this);
		woman.setOnClickListener(this);
		man.setOnClickListener(this);
		nolimit.setOnClickListener(this);
		send50.setOnClickListener(this);
		send200.setOnClickListener(this);

		// Starts with no limit selected, which leaves sex null until another choice is made.
		SexSelected(nolimit);

		if (selectCity != null && city != null) {
			selectCity.setText(city.getState() + " " + city.getCity());
		}
	}

	/**
	 * Highlights the chosen one of the three sex buttons and greys the other two. Any other view
	 * leaves both the highlight and sex unchanged.
	 */
	private void SexSelected(View view) {
		if (view == man) {
			man.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			man.setTextColor(getResources().getColor(R.color.white));
			woman.setBackgroundResource(R.drawable.btn_nearby_white);
			woman.setTextColor(getResources().getColor(R.color.gray_white));
			nolimit.setBackgroundResource(R.drawable.btn_nearby_white);
			nolimit.setTextColor(getResources().getColor(R.color.gray_white));
			sex = Sex.MALE;
		} else if (view == woman) {
			woman.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			woman.setTextColor(getResources().getColor(R.color.white));
			man.setBackgroundResource(R.drawable.btn_nearby_white);
			man.setTextColor(getResources().getColor(R.color.gray_white));
			nolimit.setBackgroundResource(R.drawable.btn_nearby_white);
			nolimit.setTextColor(getResources().getColor(R.color.gray_white));
			sex = Sex.FEMALE;
		} else if (view == nolimit) {
			nolimit.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			nolimit.setTextColor(getResources().getColor(R.color.white));
			man.setBackgroundResource(R.drawable.btn_nearby_white);
			man.setTextColor(getResources().getColor(R.color.gray_white));
			woman.setBackgroundResource(R.drawable.btn_nearby_white);
			woman.setTextColor(getResources().getColor(R.color.gray_white));
			sex = null;
		}
	}

	/**
	 * send50 maps to list index 0 and send200 to index 1. Index 1 exists only when the list has at
	 * least two entries, and updateControl hides send200 otherwise.
	 */
	private void sendNumberSelected(View view) {
		if (lists == null) {
			return;
		}
		if (view == send50) {
			accosted = lists.get(0);
			send50.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			up50.setTextColor(getResources().getColor(R.color.white));
			down50.setTextColor(getResources().getColor(R.color.white));

			send200.setBackgroundResource(R.drawable.btn_nearby_white);
			up200.setTextColor(getResources().getColor(R.color.gray_white));
			down200.setTextColor(getResources().getColor(R.color.gray_white));
		} else if (view == send200) {
			accosted = lists.get(1);
			send200.setBackgroundResource(R.drawable.btn_nearby_blue_n);
			up200.setTextColor(getResources().getColor(R.color.white));
			down200.setTextColor(getResources().getColor(R.color.white));

			send50.setBackgroundResource(R.drawable.btn_nearby_white);
			up50.setTextColor(getResources().getColor(R.color.gray_white));
			down50.setTextColor(getResources().getColor(R.color.gray_white));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.around_accosethelp;
	}

	@Override
	public void onClick(View v) {
		if (v == man || v == woman || v == nolimit) {
			SexSelected(v);
		} else if (v == send50 || v == send200) {
			sendNumberSelected(v);
		} else if (v == selectCity) {
			// The picker is started with the AccostHelperActivity request code, so its result is
			// routed back to onXActivityResult.
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
					Around_SelectCityActivity.class, new Bundle(),
					AccostHelperActivity, false);
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		// The checks run in this order: city, text, option. The base handler runs only after all
		// three pass.
		if (city == null) {
			ToastManager.getInstance(this).show(
					R.string.around_accosethelp_cityempty);
			return;
		}
		// The trimmed test also rejects whitespace-only input, so "  " trims to empty and shows
		// the toast.
		if (editView.getText().toString().isEmpty()
				|| editView.getText().toString().trim().isEmpty()) {
			ToastManager.getInstance(this).show(
					R.string.around_accosethelp_isempty);
			return;
		}
		if (accosted == null) {
			ToastManager.getInstance(this).show(
					R.string.around_accosethelp_sendnumber);
			return;
		}

		super.onTitleRightButtonClicked(v);

		// The Bundle keys are "city", "sex" (null for no limit), "aid" (the whole selected option)
		// and "info" (the trimmed text).
		Bundle bundle = new Bundle();
		bundle.putSerializable("city", city);
		bundle.putSerializable("sex", sex);
		bundle.putSerializable("aid", accosted);
		bundle.putString("info", editView.getText().toString().trim());
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				Around_SendMsgActivity.class, bundle, 0, false);

	}

	/**
	 * 更新选择发送人数信息
	 */
	private void updateControl() {
		// With 0 options both panels are hidden, with 1 only the first is shown, and with 2 or
		// more both are shown while entries past the second are unused. Both panels format each
		// option's msg and ascore with the same string resources.
		if (lists.size() == 0) {
			send50.setVisibility(View.INVISIBLE);
			send200.setVisibility(View.INVISIBLE);
		} else if (lists.size() == 1) {
			send50.setVisibility(View.VISIBLE);
			up50.setText(getString(R.string.around_accosethelp_send50msg,
					lists.get(0).getMsg()));
			down50.setText(getString(R.string.around_accosethelp_need500, lists
					.get(0).getAscore()));
			send200.setVisibility(View.INVISIBLE);
		} else {
			send50.setVisibility(View.VISIBLE);
			up50.setText(getString(R.string.around_accosethelp_send50msg,
					lists.get(0).getMsg()));
			down50.setText(getString(R.string.around_accosethelp_need500, lists
					.get(0).getAscore()));
			send200.setVisibility(View.VISIBLE);

			up200.setText(getString(R.string.around_accosethelp_send50msg,
					lists.get(1).getMsg()));
			down200.setText(getString(R.string.around_accosethelp_need500,
					lists.get(1).getAscore()));
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);

		if (event.getEventCode() == XHEventCode.HTTP_Getshowparams) {
			// The list is rebuilt on each reply. A JSONException partway through keeps the entries
			// parsed so far but skips the panel update and default selections.
			lists = new ArrayList<accosted>();
			try {
				JSONArray jsonArray = ((JSONObject) event.getReturnParamAtIndex(0))
						.getJSONArray("accosted");
				int n = jsonArray.length();
				for (int i = 0; i < n; i++) {
					accosted accosted = new accosted(jsonArray.getJSONObject(i));
					lists.add(accosted);
				}

				updateControl();
				// Switches the sex filter to woman, replacing the no-limit choice made in
				// initControl.
				SexSelected(woman);
				// no send option exists when the list is empty
				if (!lists.isEmpty()) {
					sendNumberSelected(send50);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
