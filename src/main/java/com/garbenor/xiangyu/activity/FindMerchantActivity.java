/*
 * Runs the merchant-finding home screen: it binds a current city, keeps a device coordinate, and
 * fills the category grids and an advertisement ticker. onCreate reads the cached city and
 * coordinate from shared preferences and asks for a location fix when the coordinate is missing or
 * an hour old. It then requests either the city list or the page parameters for the cached city,
 * and always requests advertisements. Results arrive in onEventRunEnd and onGetLocationFinished,
 * which both may bind a city, persist it and request its page parameters. Clicks open other
 * screens and pass the coordinate, city id and city coordinate, and most of them wait until the
 * coordinate is known.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.adapter.FindMerchantAdapter;
import com.garbenor.xiangyu.model.City;
import com.garbenor.xiangyu.model.FMAdvertisement;
import com.garbenor.xiangyu.model.FMClassification;
import com.garbenor.xiangyu.model.FMDistrict;
import com.garbenor.xiangyu.utils.XHStringUtil;
import com.garbenor.xiehou.view.GridViewEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * cityName, cityID and cityPoint describe the bound city and are written to the three
 * set_bind_city_* preferences each time a city is bound, so the next onCreate can skip the city
 * list.
 */
public class FindMerchantActivity extends XHBaseActivity implements AdapterView.OnItemClickListener,XLocationManager.OnGetLocationListener{
	/**
	 * Request code passed when the city list screen is launched and compared in onXActivityResult
	 * to recognise its result.
	 */
	private final int FMCityListActivity = 3;
	private TextView citynameTextView;
	private EditText searchMerchantEditText;
	private TextView nearmerchantTextView;
	private TextView allmerchantTextView;
	private ImageView nearmerchantImageView;
	private ImageView allmerchantImageView;
	private GridViewEx nearmerchantGridViewEx;
	private GridViewEx merchantchoseGridViewEx;
	private GridViewEx merchantcityGridViewEx;
	private LinearLayout allmerchantLinearLayout;
	private LinearLayout idealmerchantLayout;//靠谱商家LinearLayout
	private LinearLayout chartsLayout;//排行榜LinearLayout
	private LinearLayout getpreferentialLayout;//获取优惠LinearLayout
	private ViewFlipper viewFlipper;//轮播广告栏
	/**
	 * These two keys are put into each grid item map and also passed to the SimpleAdapter, so they
	 * must stay identical in both places.
	 */
	private String MERCHANT_ICON = "merchantIcon";
	private String MERCHANT_NAME = "merchantName";
	private String cityName;
	private String cityID;
	/**
	 * Bound city coordinate as "lat,lng", built from City.getLat and getLng and passed on as
	 * citypoint.
	 */
	private String cityPoint;
	/**
	 * Device coordinate as "lat,lng". It stays null until a fix arrives or a cached value is still
	 * fresh, and a null value blocks most navigation with a toast.
	 */
	private String point;
	/**
	 * false while the nearby tab is shown and true while the all-merchants tab is shown; onClick
	 * only switches when the tapped tab is not the current one.
	 */
	private boolean animationflag = false;
	private List<City> cities;
	private FindMerchantAdapter merchantchoseAdapter;
	private FindMerchantAdapter merchantcityaAdapter;
	private List<FMAdvertisement> advertisements;
	/**
	 * Set once the user picks a city in the list screen, so later location fixes no longer
	 * override that choice.
	 */
	private boolean choosedCity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views must exist before the code below, because the cached-city branch writes into
		// citynameTextView.
		initControl();		
		cityName = XHSharedPreferenceDefine.getStringValue(
				"set_bind_city_name", null);
		cityID = XHSharedPreferenceDefine.getStringValue(
				"set_bind_city_id", null);
		cityPoint = XHSharedPreferenceDefine.getStringValue(
				"set_bind_city_point", null);
		point = XHSharedPreferenceDefine.getStringValue(
				"set_bind_point", null);
		String time = XHSharedPreferenceDefine.getStringValue(
				"set_bind_point_time", null);
		// A cached coordinate is reused only when its timestamp is present. A missing point or
		// timestamp always triggers a fresh fix.
		if(!XHStringUtil.isEmpty(point,false)&&!XHStringUtil.isEmpty(time,false)){
			long pointTime = Long.parseLong(time);
			long nowTime = System.currentTimeMillis();
			// 60*60*1000 is 3,600,000 ms. A point saved at time T is dropped at T+3,700,000 and a
			// new fix is requested, but at T+1,000,000 it is kept and no fix is requested.
			if(nowTime-pointTime>=60*60*1000){
				point = null;
				XLocationManager.requestGetLocation(this);
			}
		}else{
			XLocationManager.requestGetLocation(this);
		}
		
		// If any of the three cached city values is missing, the full city list is fetched and a
		// city is bound in onEventRunEnd. Otherwise the cached city is shown and its page
		// parameters are requested directly.
		if (XHStringUtil.isEmpty(cityName, false)
				|| XHStringUtil.isEmpty(cityID, false) || XHStringUtil.isEmpty(cityPoint, false)) {
			pushEvent(XHEventCode.HTTP_FMGetCityList);
		}else{
			citynameTextView.setText(cityName);
			pushEvent(XHEventCode.HTTP_FMGetPageParameters, cityID);
		}
		// Advertisements do not depend on the city, so they are requested in every case.
		pushEvent(XHEventCode.HTTP_FMGetAdvertisement);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initControl() {
		citynameTextView = (TextView) findViewById(R.id.cityname_txt);
		searchMerchantEditText = (EditText) findViewById(R.id.searchmerchant_edt);
		nearmerchantTextView = (TextView) findViewById(R.id.nearmerchant_txt);
		allmerchantTextView = (TextView) findViewById(R.id.allmerchant_txt);
		nearmerchantImageView = (ImageView) findViewById(R.id.nearmerchant_img);
		allmerchantImageView = (ImageView) findViewById(R.id.allmerchant_img);
		nearmerchantGridViewEx = (GridViewEx) findViewById(R.id.nearmerchant_gdw);
		merchantchoseGridViewEx = (GridViewEx) findViewById(R.id.merchantchose_gdw);
		merchantcityGridViewEx = (GridViewEx) findViewById(R.id.merchantcity_gdw);
		allmerchantLinearLayout = (LinearLayout) findViewById(R.id.allmerchant_layout);
		idealmerchantLayout = (LinearLayout) findViewById(R.id.idealmerchant_layout);
		chartsLayout = (LinearLayout) findViewById(R.id.charts_layout);
		getpreferentialLayout = (LinearLayout) findViewById(R.id.getpreferential_layout);
		nearmerchantGridViewEx.setSelector(new ColorDrawable(Color.TRANSPARENT));
		merchantchoseGridViewEx.setSelector(new ColorDrawable(Color.TRANSPARENT));
		merchantcityGridViewEx.setSelector(new ColorDrawable(Color.TRANSPARENT));
		citynameTextView.setOnClickListener(this);
		searchMerchantEditText.setOnClickListener(this);
		nearmerchantTextView.setOnClickListener(this);
		allmerchantTextView.setOnClickListener(this);
		idealmerchantLayout.setOnClickListener(this);
		chartsLayout.setOnClickListener(this);
		getpreferentialLayout.setOnClickListener(this);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);	
		
		TextView chartsTextView = (TextView)findViewById(R.id.charts_txt);
		TextView getpreferentialTextView = (TextView)findViewById(R.id.getpreferential_txt);
		
		// Screens 480 pixels wide or narrower get the short label strings so the two entry labels
		// fit.
		if (getResources().getDisplayMetrics().widthPixels <= 480) {
			chartsTextView.setText(R.string.charts_short_txt);
			getpreferentialTextView.setText(R.string.getpreferential_short_txt);
		}else{
			chartsTextView.setText(R.string.charts_txt);
			getpreferentialTextView.setText(R.string.getpreferential_txt);
		}
		setNearmerchantGridView();
	}

	/**
	 * Builds the six fixed nearby-merchant entries. onItemClick turns a grid position into type
	 * position+1, so the order of entries here decides which type each icon opens.
	 */
	private void setNearmerchantGridView() {

		ArrayList<HashMap<String, Object>> nearmerchantItem = new ArrayList<HashMap<String, Object>>();
		try {
			String[] merchantNames = this.getResources().getStringArray(
					R.array.merchant_name);
			// Entry n pairs one drawable with merchant_name[n], so the string array order must
			// match the icon order.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(MERCHANT_ICON, R.drawable.find_main_icon_eat);
			map.put(MERCHANT_NAME, merchantNames[0]);
			nearmerchantItem.add(map);
	
			map = new HashMap<String, Object>();
			map.put(MERCHANT_ICON, R.drawable.find_main_icon_stay);
			map.put(MERCHANT_NAME, merchantNames[1]);
			nearmerchantItem.add(map);
	
			map = new HashMap<String, Object>();
			map.put(MERCHANT_ICON, R.drawable.find_main_icon_trivel);
			map.put(MERCHANT_NAME, merchantNames[2]);
			nearmerchantItem.add(map);
	
			map = new HashMap<String, Object>();
			map.put(MERCHANT_ICON, R.drawable.find_main_icon_music);
			map.put(MERCHANT_NAME, merchantNames[3]);
			nearmerchantItem.add(map);
	
			map = new HashMap<String, Object>();
			map.put(MERCHANT_ICON, R.drawable.find_main_icon_shop);
			map.put(MERCHANT_NAME, merchantNames[4]);
			nearmerchantItem.add(map);
	
			map = new HashMap<String, Object>();
			map.put(MERCHANT_ICON, R.drawable.find_main_icon_car);
			map.put(MERCHANT_NAME, merchantNames[5]);
			nearmerchantItem.add(map);
		} catch (Exception e) {
			// If merchant_name has fewer than six entries, the index error lands here and the grid
			// shows only the entries added before it.
			e.printStackTrace();
		}
		// SimpleAdapter maps MERCHANT_ICON to the item image and MERCHANT_NAME to the item text by
		// their shared position in the two arrays.
		SimpleAdapter nearmerchantAdapter = new SimpleAdapter(this,
				nearmerchantItem, R.layout.nearmerchant_item, new String[] {
						MERCHANT_ICON, MERCHANT_NAME }, new int[] {
						R.id.nearmerchantitemimage, R.id.nearmerchantitemtext });
		nearmerchantGridViewEx.setAdapter(nearmerchantAdapter);
		nearmerchantGridViewEx.setOnItemClickListener(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.find_merchant;
	}
	
	/**
	 * Location callback requested from onCreate. On success it stores the coordinate and, unless
	 * the user already chose a city, binds the city reported by the fix, or the default city when
	 * no name matches.
	 */
	@Override
	public void onGetLocationFinished(AMapLocation location, boolean bSuccess) {
		if (bSuccess) {
			// The coordinate is stored as latitude then longitude joined by a comma, the same
			// "lat,lng" form used for cityPoint.
			point = String.valueOf(location.getLatitude()) + ","
					+ String.valueOf(location.getLongitude());
			XHSharedPreferenceDefine.setStringValue(
					"set_bind_point", point);
			// The timestamp saved here is what the one-hour check in onCreate compares against.
			XHSharedPreferenceDefine
			.setStringValue("set_bind_point_time",String.valueOf(System.currentTimeMillis()));
			if(!choosedCity){
				// A cached city name takes priority. The fix's city is used only when no name is
				// known yet.
				if (XHStringUtil.isEmpty(cityName, false)) {
					cityName = location.getCity();
					if (!XHStringUtil.isEmpty(cityName, false)) {
						// A trailing "市" is removed so the reported name can equal City.getCity,
						// so a five-character name ending in it is compared as its first four
						// characters.
						String selectcity = cityName.substring(
								cityName.length() - 1, cityName.length());
						if (selectcity.equals("市")) {
							cityName = cityName.substring(0, cityName.length() - 1);
						}
					}
				}
				// With the list not yet loaded, nothing is bound here. The cityName set above is
				// matched later by the city-list handler in onEventRunEnd.
				if (cities != null) {
					for (City city : cities) {
						if (city.getCity().equals(cityName)) {
							citynameTextView.setText(city.getCity());
							cityID = city.getCid();
							cityPoint = String.valueOf(city.getLat()) + ","
									+ city.getLng();
							XHSharedPreferenceDefine
									.setStringValue(
											"set_bind_city_name",
											cityName);
							XHSharedPreferenceDefine
									.setStringValue(
											"set_bind_city_id",
											cityID);
							XHSharedPreferenceDefine
									.setStringValue(
											"set_bind_city_point",
											cityPoint);
							pushEvent(XHEventCode.HTTP_FMGetPageParameters,
									city.getCid());
							// Returning stops the default-city loop below from overriding the
							// match.
							return;
						}
					}
					//如果没有匹配的城市，则默认为泰安
					for (City city : cities) {
						if (city.getCity().equals("泰安")) {
							citynameTextView.setText(city.getCity());
							cityID = city.getCid();
							cityPoint = String.valueOf(city.getLat()) + ","
									+ city.getLng();
							XHSharedPreferenceDefine
									.setStringValue(
											"set_bind_city_name",
											city.getCity());
							XHSharedPreferenceDefine
									.setStringValue(
											"set_bind_city_id",
											cityID);
							XHSharedPreferenceDefine
									.setStringValue(
											"set_bind_city_point",
											cityPoint);
							pushEvent(XHEventCode.HTTP_FMGetPageParameters,
									city.getCid());
							return;
						}
					}
				}
			}			
		} else {
			// On a failed fix the default city is bound if the list is loaded, and point keeps its
			// previous value, which may be null. Without a loaded list, an unset cityName becomes
			// the default so that the list handler binds it.
			if (cities == null && XHStringUtil.isEmpty(cityName, false)) {
				cityName = "泰安";
			}
			if (cities != null) {
				for (City city : cities) {
					if (city.getCity().equals("泰安")) {
						citynameTextView.setText(city.getCity());
						cityID = city.getCid();
						cityPoint = String.valueOf(city.getLat()) + ","
								+ city.getLng();
						XHSharedPreferenceDefine.setStringValue(
								"set_bind_city_name",
								city.getCity());
						XHSharedPreferenceDefine.setStringValue(
								"set_bind_city_id",
								cityID);
						XHSharedPreferenceDefine
								.setStringValue(
										"set_bind_city_point",
										cityPoint);
						pushEvent(XHEventCode.HTTP_FMGetPageParameters,
								city.getCid());
						return;
					}
				}
			}
		}				
	}

	/**
	 * The parameter order here is resultCode, requestCode, data, so the request code is the second
	 * argument.
	 */
	@Override
	public void onXActivityResult(int resultCode, int requestCode, Intent data) {
		super.onXActivityResult(resultCode, requestCode, data);
		if (requestCode == FMCityListActivity) {
			// The picked city arrives as a Serializable City extra under "city". Without that
			// extra the current binding stays.
			if (data != null && data.hasExtra("city")) {
				City city = (City) data.getSerializableExtra("city");
				if (citynameTextView != null) {
					// From here on, location callbacks on success leave the chosen city alone.
					choosedCity = true;
					citynameTextView.setText(city.getCity());
					cityID = city.getCid();
					cityName = city.getCity();
					cityPoint = String.valueOf(city.getLat()) + ","
							+ city.getLng();
					XHSharedPreferenceDefine.setStringValue(
							"set_bind_city_id", cityID);
					XHSharedPreferenceDefine.setStringValue(
							"set_bind_city_name", cityName);
					XHSharedPreferenceDefine.setStringValue(
							"set_bind_city_point", cityPoint);
					pushEvent(XHEventCode.HTTP_FMGetPageParameters,
							city.getCid());
				}
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// City list result: it stores the list and binds a city by name, falling back to the
		// default city when no name in the list matches.
		if (event.getEventCode() == XHEventCode.HTTP_FMGetCityList) {
			if (event.isSuccess()) {
				// The list is kept in the field so a later location fix can match its city against
				// it.
				cities = (List<City>) event.getReturnParamAtIndex(0);
				// With no cityName and no coordinate yet, a fix is still pending, so nothing is bound
				// here. The location callback does the match once it supplies a name. With a
				// coordinate but no name, no fix will supply one, so the default city is used.
				if (TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(point)) {
					cityName = "泰安";
				}
				// When cityName is still empty, no city is bound. If the default city is not in
				// the list, a name that fails to match also binds nothing.
				if (!TextUtils.isEmpty(cityName)) {
					for (City city : cities) {
						if (city.getCity().equals(cityName)) {
							citynameTextView.setText(city.getCity());
							cityID = city.getCid();
							cityPoint = String.valueOf(city.getLat()) + ","
									+ city.getLng();
							XHSharedPreferenceDefine
									.setStringValue(
											"set_bind_city_id",
											cityID);
							XHSharedPreferenceDefine
									.setStringValue(
											"set_bind_city_name",
											cityName);
							XHSharedPreferenceDefine
									.setStringValue(
											"set_bind_city_point",
											cityPoint);
							pushEvent(XHEventCode.HTTP_FMGetPageParameters,
									city.getCid());
							return;
						}
					}
					//如果没有匹配的城市，则默认为泰安
					for (City city : cities) {
						if (city.getCity().equals("泰安")) {
							citynameTextView.setText(city.getCity());
							cityID = city.getCid();
							cityPoint = String.valueOf(city.getLat()) + ","
									+ city.getLng();
							XHSharedPreferenceDefine
									.setStringValue(
											"set_bind_city_name",
											city.getCity());
							XHSharedPreferenceDefine
									.setStringValue(
											"set_bind_city_id",
											cityID);
							XHSharedPreferenceDefine
									.setStringValue(
											"set_bind_city_point",
											cityPoint);
							pushEvent(XHEventCode.HTTP_FMGetPageParameters,
									city.getCid());
							return;
						}
					}
				}
			}
		} else if (event.getEventCode() == XHEventCode.HTTP_FMGetPageParameters) {// 页面参数
			// Page parameters: return value 0 is a map of classification lists and value 1 is the
			// district list for the bound city.
			if (event.isSuccess()) {
				
				// Shared "all" entry with id "0". It is appended last to both grids, and
				// onItemClick relies on that last position to send no filter.
				NameObject all = new NameObject("0");
				all.setName("全部");
				
				Map<Integer, List<FMClassification>> fmClassifications = (Map<Integer, List<FMClassification>>) event
						.getReturnParamAtIndex(0);
				List<NameObject> list = new ArrayList<NameObject>();
				Collection<List<FMClassification>> c = fmClassifications
						.values();
				Iterator<List<FMClassification>> it = c.iterator();
				// All lists in the map are merged, keeping only classifications whose index is 1.
				// Their order follows the map's iteration order.
				while (it.hasNext()) {
					List<FMClassification> classifications = it.next();
					for (FMClassification classification : classifications) {
						if (classification.getIndex() == 1) {
							// A new FMClassification with only id, name and type is added, which
							// is what onItemClick reads back as type and sort.
							NameObject nameObject = new FMClassification(
									classification.getId(),
									classification.getName(),classification.getType());
							list.add(nameObject);
						}
					}				
				}
				// The adapters are recreated on every page-parameters result, so a new city
				// replaces the previous grid contents.
				merchantchoseAdapter = new FindMerchantAdapter(this);
				merchantchoseGridViewEx.setAdapter(merchantchoseAdapter);
				merchantchoseGridViewEx.setOnItemClickListener(this);
				
				merchantcityaAdapter = new FindMerchantAdapter(this);
				merchantcityGridViewEx.setAdapter(merchantcityaAdapter);
				merchantcityGridViewEx.setOnItemClickListener(this);
				
				merchantchoseAdapter.replaceAll(list);				
				merchantchoseAdapter.addItem(all);
								
				// The district list is passed through unchanged. onItemClick later expects its
				// items to be FMDistrict.
				merchantcityaAdapter.replaceAll((List) event
						.getReturnParamAtIndex(1));				
				merchantcityaAdapter.addItem(all);
			}
		}else if (event.getEventCode() == XHEventCode.HTTP_FMGetAdvertisement) {// 广告
			if (event.isSuccess()) {
				advertisements = (List<FMAdvertisement>)event.getReturnParamAtIndex(0);
				// An empty list leaves the flipper untouched. Each later result adds more views to
				// it.
				if(advertisements.size()>0){
					for (FMAdvertisement advertisement : advertisements) {
						TextView tv = new TextView(this);
						tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_main_icon_ad,0,0,0);
						tv.setSingleLine();
						tv.setEllipsize(TextUtils.TruncateAt.END);
						tv.setText(advertisement.getInfo());
						tv.setGravity(Gravity.CENTER_VERTICAL);
						tv.setTextColor(getResources().getColor(R.color.normal_gray));
						tv.setTextSize(15.0f);
						tv.setPadding(20, 0,20, 0);
						tv.setCompoundDrawablePadding(10);
						tv.setClickable(true);
						// The ad object is stored as the tag, and onClick uses it to tell ad views
						// from the other text views.
						tv.setTag(advertisement);
						tv.setOnClickListener(this);
						viewFlipper.addView(tv,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					}
					viewFlipper.setAutoStart(true);
					// Items rotate every 5000 ms using the push-up in and out animations.
					viewFlipper.setFlipInterval(5000);
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.drawable.push_up_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.drawable.push_up_out));
					// startFlipping is called only when the flipper is not already running, so
					// repeated results do not restart it.
					if(viewFlipper.isAutoStart()&&!viewFlipper.isFlipping()){
						viewFlipper.startFlipping();
					}	
				}
			}
		}
	}

	/**
	 * The identity checks come before the generic TextView check. The city label, the search box
	 * and both tab labels are TextViews too, and would otherwise be treated as ad views.
	 */
	@Override
	public void onClick(View v) {
		if (v == citynameTextView) {
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
					FMCityListActivity.class, new Bundle(), FMCityListActivity,
					false);
		} else if (v == searchMerchantEditText) {
			// Search needs the device coordinate. Until a fix or a fresh cached value sets point,
			// only a toast is shown.
			if (point == null) {
				mToastManager.show("获取坐标中");
			} else {
				Bundle b = new Bundle();
				b.putString("point", point);
				b.putString("cityid", cityID);
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
						FMSearchActivity.class, b);
			}
		} else if (v == idealmerchantLayout) {
			if (point == null) {
				mToastManager.show("获取坐标中");
			} else {
				Bundle b = new Bundle();
				b.putString("point", point);
				b.putString("cityid", cityID);
				// The ideal-merchant entry opens the tab screen with order "1" and no type, in
				// contrast to the grid entries, which pass type.
				b.putString("order", "1");
				b.putString("citypoint", cityPoint);
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
						FMTabActivity.class, b);
			}
		} else if (v == chartsLayout) {
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
					FMChartsActivity.class);
		} else if (v == getpreferentialLayout) {
			// This entry does not wait for a coordinate and passes only the city id, which may
			// still be null if no city has been bound.
			Bundle b = new Bundle();
			b.putString("cityid", cityID);
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
					Find_PreferentialActivity.class, b);
		} else if (v == nearmerchantTextView) {
			// Switching back to the nearby tab: the icons and colours are swapped, the nearby grid
			// is shown and the all-merchants layout is hidden.
			if (animationflag == true) {
				nearmerchantTextView.setTextColor(getResources().getColor(
						R.color.orange));
				allmerchantTextView.setTextColor(getResources().getColor(
						R.color.light_gray));
				//设置附近商家标题图标
				Drawable nearmerchantdrawable = getResources().getDrawable(R.drawable.find_main_icon_position);
				nearmerchantdrawable.setBounds(0, 0, nearmerchantdrawable.getMinimumWidth(), nearmerchantdrawable.getMinimumHeight());
				nearmerchantTextView.setCompoundDrawables(nearmerchantdrawable, null, null, null);
				//设置全部商家标题图标
				Drawable allmerchantdrawable = getResources().getDrawable(R.drawable.find_main_icon_map);
				allmerchantdrawable.setBounds(0, 0, allmerchantdrawable.getMinimumWidth(), allmerchantdrawable.getMinimumHeight());
				allmerchantTextView.setCompoundDrawables(allmerchantdrawable, null, null, null);
				
				nearmerchantGridViewEx.setVisibility(View.VISIBLE);
				allmerchantLinearLayout.setVisibility(View.GONE);
				// The all-tab indicator slides left by its own width over 200 ms.
				// TranslateAnimation does not move the view permanently, so the visibility swap at
				// its end makes the indicator appear under the nearby tab.
				TranslateAnimation animation = new TranslateAnimation(0,
						0 - allmerchantImageView.getWidth(), 0, 0);
				animation.setDuration(200);
				animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						nearmerchantImageView.setVisibility(View.VISIBLE);
						allmerchantImageView.setVisibility(View.INVISIBLE);
					}
				});
				allmerchantImageView.startAnimation(animation);
				animationflag = false;
			}
		} else if (v == allmerchantTextView) {
			// Mirror of the nearby branch: the nearby indicator slides right by its width, then
			// the two indicators swap visibility.
			if (animationflag == false) {
				nearmerchantTextView.setTextColor(getResources().getColor(
						R.color.light_gray));
				allmerchantTextView.setTextColor(getResources().getColor(
						R.color.orange));
				//设置附近商家标题图标
				Drawable nearmerchantdrawable = getResources().getDrawable(R.drawable.find_main_icon_position_gry);
				nearmerchantdrawable.setBounds(0, 0, nearmerchantdrawable.getMinimumWidth(), nearmerchantdrawable.getMinimumHeight());
				nearmerchantTextView.setCompoundDrawables(nearmerchantdrawable, null, null, null);
				//设置全部商家标题图标
				Drawable allmerchantdrawable = getResources().getDrawable(R.drawable.find_main_icon_map_c);
				allmerchantdrawable.setBounds(0, 0, allmerchantdrawable.getMinimumWidth(), allmerchantdrawable.getMinimumHeight());
				allmerchantTextView.setCompoundDrawables(allmerchantdrawable, null, null, null);
				
				nearmerchantGridViewEx.setVisibility(View.GONE);
				allmerchantLinearLayout.setVisibility(View.VISIBLE);
				TranslateAnimation animation = new TranslateAnimation(0,
						nearmerchantImageView.getWidth(), 0, 0);
				animation.setDuration(200);
				animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						nearmerchantImageView.setVisibility(View.INVISIBLE);
						allmerchantImageView.setVisibility(View.VISIBLE);
					}
				});
				nearmerchantImageView.startAnimation(animation);
				animationflag = true;
			}
		}else if(v instanceof TextView){
			// Only views tagged with an FMAdvertisement, meaning the flipper items, act here.
			// Other text views fall through without effect.
			Object object = v.getTag();
			if(object!=null&&object instanceof FMAdvertisement){
				FMAdvertisement advertisement = (FMAdvertisement) object;
				// Ads of type 1 open the web screen with the text, the info as a second value and
				// the flag true. Other types pass only the text.
				if(advertisement.getType()==1){
					WebViewActivity.launch(this,advertisement.getText(), advertisement.getInfo(), true);
				}else{
					WebViewActivity.launch(this, advertisement.getText());
				}				
			}
		}
	}

	/**
	 * Each of the three grids opens the tab screen with the coordinate, city id and city
	 * coordinate, plus a filter that depends on the tapped item. Nothing opens until point is
	 * known.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == nearmerchantGridViewEx) {
			if (point == null) {
				mToastManager.show("获取坐标中");
			} else {		
				Bundle b = new Bundle();
				b.putString("point", point);
				b.putString("cityid", cityID);
				// Position is zero-based and the type is one-based, so the third icon (position 2)
				// sends type "3".
				b.putString("type", String.valueOf(position+1));
				b.putString("citypoint", cityPoint);
				mEventManager
						.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
								FMTabActivity.class, b);
			}
		} else if(parent == merchantchoseGridViewEx){
			if (point == null) {
				mToastManager.show("获取坐标中");
			} else {		
				Bundle b = new Bundle();
				b.putString("point", point);
				b.putString("cityid", cityID);
				b.putString("citypoint", cityPoint);
				// the last item is "全部" and carries no filter
				if(merchantchoseAdapter.getCount()-1!=position){
					// Other positions carry the classification's type and sort id. An item that is
					// not an FMClassification adds no filter.
					Object object = parent.getItemAtPosition(position);
					if(object!=null&&object instanceof FMClassification){
						FMClassification fmClassification = (FMClassification)object;	
						b.putString("type", fmClassification.getType());
						b.putString("sort", fmClassification.getId());
					}
				}
				
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
						FMTabActivity.class, b);
			}
		}else if(parent == merchantcityGridViewEx){
			if (point == null) {
				mToastManager.show("获取坐标中");
			} else {		
				Bundle b = new Bundle();
				b.putString("point", point);
				b.putString("cityid", cityID);
				b.putString("citypoint", cityPoint);
				// Same "all is last" rule as the category grid. Other positions send the district
				// id as area.
				if(merchantcityaAdapter.getCount()-1!=position){
					Object object = parent.getItemAtPosition(position);
					if(object!=null&&object instanceof FMDistrict){
						FMDistrict fmDistrict = (FMDistrict)object;	
						b.putString("area", fmDistrict.getId());
					}
				}
				
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
						FMTabActivity.class, b);
			}
		}
	}

}
