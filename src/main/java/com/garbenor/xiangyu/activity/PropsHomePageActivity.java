/*
 * Shows the props shop home page as a swipeable pager of items, each with a preview button and one
 * buy button per price option. onCreate registers CommonHttpRunner for HTTP_GetPropsHomePage,
 * subscribes to that event and to HTTP_BuyProps, then pushes the load behind a progress dialog.
 * When the load ends, onEventRunEnd parses the returned JSON into mProps and only then attaches
 * ViewPagerAdapter, which builds its pages from that shared list. Confirming a purchase pushes
 * HTTP_BuyProps, whose completion dismisses the dialog and shows a toast on success.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.PropsInfo;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiehou.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropsHomePageActivity extends XHBaseActivity {

	/**
	 * Acts only on HTTP_GetPropsHomePage. It fetches the shop index, takes the "data" array and
	 * hands it back as return parameter 0, which onEventRunEnd reads.
	 */
	public class CommonHttpRunner extends HttpRunner {

		@Override
		public void onEventRun(Event event) throws Exception {
			if (event.getEventCode() == XHEventCode.HTTP_GetPropsHomePage) {
				String url = "http://admin.shop-api.example/api/api.php?m=Shop&a=index";
				JSONObject jo = doGet(url);
				JSONArray ja = jo.getJSONArray("data");
				event.addReturnParam(ja);
				event.setSuccess(true);
			}
		}
	}

	/**
	 * Reads the outer mProps directly, so the list must be filled before setAdapter is called, as
	 * onEventRunEnd does.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

		private Context mContext;

		public ViewPagerAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mProps.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A null entry builds no page, and null is returned for that position.
			PropsInfo o = mProps.get(position);
			if (o != null) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_market_homepage_listitem, null);
				UrlImageView img = (UrlImageView) view.findViewById(R.id.img);
				img.setImageURI(o.imgUrl);

				LinearLayout l1 = (LinearLayout) view.findViewById(R.id.layout);
				Button buttonPreview = (Button) l1.findViewById(R.id.bt1);
				buttonPreview.setTag(o);
				buttonPreview.setOnClickListener(this);
				List<PropsInfo.PropsPrice> prices = o.prices;
				// Each price gets its own button added below the preview button. The button's view
				// id is set to its list index i, which onClick later uses to look the price back
				// up; for three prices the ids are 0, 1 and 2.
				for (int i = 0; i < prices.size(); i++) {
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							SystemUtils.dipToPixel(mContext, 40));
					int tom = 0;
					// Only the last price button gets a bottom margin. It is 10 as a raw pixel
					// value, not converted from dip like the other margins.
					if (i == prices.size() - 1) {
						tom = 10;
					}
					p.setMargins(SystemUtils.dipToPixel(mContext, 15), SystemUtils.dipToPixel(mContext, 20),
							SystemUtils.dipToPixel(mContext, 15), tom);
					Button button = (Button) LayoutInflater.from(mContext).inflate(R.layout.button_price, null);
					button.setId(i);
					PropsInfo.PropsPrice pp = prices.get(i);
					String text = String.format(getResources().getString(R.string.props_price), pp.price, pp.time);
					button.setText(text);
					button.setTag(o);
					button.setOnClickListener(this);
					l1.addView(button, p);
				}

				((ViewPager) container).addView(view);
				return view;
			}
			return null;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void onClick(View view) {
			if (view instanceof Button) {
				Button button = (Button) view;
				final int buttonid = button.getId();
				// The prop is taken from the button's tag, set when the page was built.
				final PropsInfo info = (PropsInfo) button.getTag();
				// The preview button is recognised by its layout id. Every other button is a price
				// button, and its id is the price index.
				if (buttonid == R.id.bt1) {
					// Opens the home page screen in preview mode for this prop, with the prop id
					// passed as a string.
					Bundle intent = new Bundle();
					intent.putBoolean("preview", true);
					intent.putString("propsid", Integer.toString(info.propsId));
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, HomePageActivity.class, intent, null);
				} else {
					DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// buttonid was captured as final, so the dialog callback still
								// picks the price whose button was tapped.
								PropsInfo.PropsPrice price = info.prices.get(buttonid);
								// Every buy argument is sent as a string: a constant "1", the prop
								// id, then the price and time of the chosen option.
								mEventManager.pushEvent(XHEventCode.HTTP_BuyProps, "1", Integer.toString(info.propsId),
										Integer.toString(price.price), Integer.toString(price.time));
								showXProgressDialog();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
							}
						}
					};
					showYesNoDialog(R.string.props_buy_ensure, l);
				}
			}
		}

	}

	protected ViewPager mListView;
	protected List<PropsInfo> mProps;
	protected ViewPagerAdapter mViewPagerAdapter;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.market_hp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.explanation);
		mProps = new ArrayList<PropsInfo>();
		mListView = (ViewPager) findViewById(R.id.vp);
		// A negative page margin of 30 dip makes neighbouring pages overlap the current one. The
		// offscreen limit keeps up to three pages on each side built.
		mListView.setPageMargin(SystemUtils.dipToPixel(this, -30));
		mListView.setOffscreenPageLimit(3);
		mViewPagerAdapter = new ViewPagerAdapter(this);

		// load the props home page
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetPropsHomePage, new CommonHttpRunner());
		addAndManageEventListener(XHEventCode.HTTP_GetPropsHomePage);
		addAndManageEventListener(XHEventCode.HTTP_BuyProps);
		mEventManager.pushEvent(XHEventCode.HTTP_GetPropsHomePage);
		showXProgressDialog();
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		requestOpenHelp(8);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_GetPropsHomePage) {
			dismissXProgressDialog();
			if (event.isSuccess()) {
				JSONArray ja = (JSONArray) event.getReturnParamAtIndex(0);
				int count = ja.length();
				// Old entries are dropped before refilling, so a repeated load replaces the list
				// rather than appending to it.
				mProps.clear();
				for (int i = 0; i < count; ++i) {
					// A malformed item is logged and skipped, and the remaining items still load.
					try {
						JSONObject data = ja.getJSONObject(i);
						int propsid = data.getInt("sid");
						String imgUrl = data.getString("pic");
						JSONArray jArray = data.getJSONArray("price");
						List<PropsInfo.PropsPrice> prices = new ArrayList<PropsInfo.PropsPrice>();
						for(int j = 0;j < jArray.length();++j){
							JSONObject jObject = jArray.getJSONObject(j);
							// Each price entry supplies "month" and "money", which are passed to
							// PropsPrice as money first, then month.
							int month  = jObject.getInt("month");
							int money = jObject.getInt("money");
							prices.add(new PropsInfo.PropsPrice(money, month));
						}
						mProps.add(new PropsInfo(imgUrl, propsid, 0,prices));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The adapter is attached only after mProps is complete, so getCount sees the full
				// list.
				mListView.setAdapter(mViewPagerAdapter);
			}
		} else if (event.getEventCode() == XHEventCode.HTTP_BuyProps) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.toast_buy_success);
			}
			// The progress dialog opened by the buy confirmation is dismissed whether or not the
			// purchase succeeded.
			dismissXProgressDialog();
		}

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected Context getDialogContext() {
		// Dialogs are shown from the group this screen runs embedded in.
		return getParent();
	}
}
