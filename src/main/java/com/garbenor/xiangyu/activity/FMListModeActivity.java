/*
 * An Android screen that lists merchants under three drop-down filters: location or distance,
 * category with sub-category, and sort order. It reloads page one whenever a choice is applied. On
 * creation it reads filter values from the launching intent. If no city id was passed, it
 * reverse-geocodes the point to a city name, fetches the city list to find the id, and then
 * fetches the page parameters (sub-category lists and business areas). When the parameters arrive,
 * the intent values become list positions, the three header labels are set, and page one is
 * requested. The open header (selectedLayout) and the position fields are shared by the click
 * handlers, the list handler and the event callbacks.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.adapter.FMListModeAdapter;
import com.garbenor.xiangyu.model.City;
import com.garbenor.xiangyu.model.FMClassification;
import com.garbenor.xiangyu.model.FMMerchant;
import com.garbenor.xiangyu.utils.XHStringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// find 列表模式
public class FMListModeActivity extends BottomLoadActivity {
	
	/**
	 * Sent as the paging cursor for a fresh first-page request; later pages send last instead.
	 */
	private static String FIRST = "0";

	/**
	 * Index 0 is the "all" entry with id "0" and indices 1 to 4 hold radii as ids. Business areas
	 * from the server are appended from index 5, which is why onRightListSelectedChanged treats
	 * positions 1 to 4 as distances.
	 */
	private List<NameObject> locationType;
	/**
	 * Holds only its "all" entry; the page-parameter response fills the lists for categories 1 to
	 * 6 only.
	 */
	private List<NameObject> classSub;// 分类
	private List<NameObject> foodSub;//美食分类
	private List<NameObject> staySub;//住宿分类
	private List<NameObject> travelSub;//出游分类
	private List<NameObject> amusementSub;//娱乐分类
	private List<NameObject> shopSub;//购物分类
	private List<NameObject> tripSub;//交通分类
	
	/**
	 * sortType has eight entries. sortSubType starts with the same eight and appends three more,
	 * so its index 8 is the entry that updateSortType renames. selectedSortType is assigned one of
	 * these two list instances, not a copy of either.
	 */
	private List<NameObject> sortType,sortSubType,selectedSortType;
	
	/**
	 * Sent as "0" with every merchant list request.
	 */
	private String ismap = "0";

	/**
	 * The header whose drop-down is open, or null when every drop-down is closed.
	 */
	private LinearLayout selectedLayout;

	private LinearLayout leftLayout;
	private LinearLayout middleLayout;
	private LinearLayout rightLayout;

	private ImageView leftArrow;
	private ImageView middleArrow;
	private ImageView rightArrow;

	private TextView leftText;
	private TextView middleText;
	private TextView rightText;

	/**
	 * Container holding both drop-down lists; hidden whenever no header is open.
	 */
	private LinearLayout mLayout;

	/**
	 * The left list shows the seven categories and appears only for the middle header. The right
	 * list shows the options of whichever header is open.
	 */
	private ListView leftListView;
	private ListView rightListView;

	private LeftAdapter leftAdapter;
	private rightAdapter rightListAdapter;
	private FMListModeAdapter merchantAdapter;

	/**
	 * Positions of the applied choices, used to highlight them when a drop-down reopens.
	 * middlePosition is a category index from 0 to 6, and middleChildPosition is an index into
	 * that category's sub-list.
	 */
	private int leftPosition = 0;
	private int middlePosition = 0;
	private int middleChildPosition = 0;
	private int rightPosition = 0;

	/**
	 * Filter values sent with every merchant list request, in this order after the event code.
	 */
	private String point;
	private String cityID;//查询商家分页所用参数城市id
	private String cityName;//查询商家分页所用参数城市名称,用于查询cityid
	private String area;
	private String search;
	private String distance;
	private String type;
	private String sort;
	private String order;
	/**
	 * Paging cursor from the latest successful response, which onBottomLoad sends to fetch the
	 * following page.
	 */
	private String last;

	/**
	 * Keys read from the launching intent's extras in initData.
	 */
	private static String POINT = "point";
	private static String CITY_ID = "cityid";
	private static String AREA = "area";
	private static String TYPE = "type";
	private static String SORT = "sort";
	private static String ORDER = "order";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class already sees it while creating.
		mIsCreateRefresh = false;
		super.onCreate(savedInstanceState);

		// Views must be found before the adapters are attached below. initData also sets cityID,
		// which the branch further down depends on.
		init();
		initData();

		merchantAdapter = new FMListModeAdapter(this);
		mListView.setCanRun(false);// 拖动划不开
		mListView.setAdapter(merchantAdapter);

		leftAdapter = new LeftAdapter();
		leftListView.setAdapter(leftAdapter);

		rightListAdapter = new rightAdapter();
		rightListView.setAdapter(rightListAdapter);

		if(cityID == null){
			// d[0] and d[1] are the coordinates passed to the geocoder. On failure nothing is
			// requested and the list stays empty.
			double[] d = XHApplication.pointToLocation(point);
			XLocationManager.requestGetAddress(d[0], d[1], new XLocationManager.OnGetAddressListener() {
				
				@Override
				public void onGetAddressFinished(Address address,
						boolean bSuccess) {
					if(bSuccess){
						cityName = address.getLocality();
						// Drops one trailing 市 character so the name can match the names in the
						// city list.
						if(cityName != null && cityName.endsWith("市")){
							cityName = cityName.substring(0, cityName.length() -1);
						}
						pushEvent(XHEventCode.HTTP_FMGetCityList);
					}
				}
			});
		}else{
			// A known city id skips the city lookup and goes straight to page parameters.
			pushEvent(XHEventCode.HTTP_FMGetPageParameters,cityID);
		}
		
		// All drop-downs start closed.
		onUnSelected();
	}

	/**
	 * Routes header clicks and list item clicks to this activity. The title also gets a listener,
	 * which onClick uses to toggle the bottom tab bar.
	 */
	protected void init() {
		leftLayout = (LinearLayout) findViewById(R.id.address);
		middleLayout = (LinearLayout) findViewById(R.id.food);
		rightLayout = (LinearLayout) findViewById(R.id.defaul);

		leftArrow = (ImageView) findViewById(R.id.address_arrow);
		middleArrow = (ImageView) findViewById(R.id.address_food);
		rightArrow = (ImageView) findViewById(R.id.address_default);

		leftText = (TextView) findViewById(R.id.text_left);
		middleText = (TextView) findViewById(R.id.text_middle);
		rightText = (TextView) findViewById(R.id.text_right);

		mLayout = (LinearLayout) findViewById(R.id.select);

		leftListView = (ListView) findViewById(R.id.lleft);
		rightListView = (ListView) findViewById(R.id.lright);

		leftListView.setOnItemClickListener(this);
		rightListView.setOnItemClickListener(this);

		leftLayout.setOnClickListener(this);
		middleLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);

		mTextViewTitle.setOnClickListener(this);
	}

	/**
	 * The ids in these lists are the values sent to the server as distance, area, sort and order.
	 */
	protected void initData() {

		locationType = new ArrayList<NameObject>();
		locationType.add(new NameObject("0", getString(R.string.fm_allmall)));// 商圈
		locationType
				.add(new NameObject("500", getString(R.string.fm_fivehundred)));//500
		locationType.add(new NameObject("1000", getString(R.string.fm_onethousand)));//1000
		locationType.add(new NameObject("2000", getString(R.string.fm_twothousand)));//2000
		locationType.add(new NameObject("5000", getString(R.string.fm_fivethousand)));//5000

		classSub = new ArrayList<NameObject>();// 全部分类
		classSub.add(0, new NameObject("0", getString(R.string.fm_allclassify)));

		foodSub = new ArrayList<NameObject>();//美食分类
		foodSub.add(0, new NameObject("0", getString(R.string.fm_cate_all)));
		
		staySub = new ArrayList<NameObject>();//住宿分类
		staySub.add(0, new NameObject("0", getString(R.string.fm_live_all)));
		
		travelSub = new ArrayList<NameObject>();//出游分类
		travelSub.add(0, new NameObject("0", getString(R.string.fm_travel_all)));
		
		amusementSub = new ArrayList<NameObject>();//娱乐分类
		amusementSub.add(0, new NameObject("0", getString(R.string.fm_amusement_all)));
		
		shopSub = new ArrayList<NameObject>();//购物分类
		shopSub.add(0, new NameObject("0", getString(R.string.fm_shop_all)));
		
		tripSub = new ArrayList<NameObject>();//交通分类
		tripSub.add(0, new NameObject("0", getString(R.string.fm_journey_all)));

		sortType = new ArrayList<NameObject>();// 默认排序
		sortType.add(new NameObject("4", getString(R.string.fm_distance)));// 距离排序
		sortType.add(new NameObject("1", getString(R.string.fm_card)));// 砍价
		sortType.add(new NameObject("2", getString(R.string.fm_discount)));// 优惠
		sortType.add(new NameObject("3", getString(R.string.fm_group)));//团购
		sortType.add(new NameObject("5", getString(R.string.fm_popularity)));//人气排序
		sortType.add(new NameObject("6", getString(R.string.fm_downtoup)));// 低到高
		sortType.add(new NameObject("7", getString(R.string.fm_uptodown)));// 高到低
		sortType.add(new NameObject("8", getString(R.string.fm_overall_opinion)));// 综合点评
		
		// Eleven entries: the eight of sortType at indices 0 to 7, then three more at 8 to 10.
		sortSubType = new ArrayList<NameObject>();
		
		sortSubType.addAll(sortType);
		sortSubType.add(new NameObject("9", getString(R.string.fm_flavor))); 
		sortSubType.add(new NameObject("10", getString(R.string.fm_environment))); 
		sortSubType.add(new NameObject("11", getString(R.string.fm_service))); 
		
		// Category 0 is selected at start, so the eight-entry list applies.
		selectedSortType = sortType;

		// 启动或封装需要的参数信息
		Bundle b = getIntent().getExtras();
		// Expects the launching intent to carry an extras bundle. point must be set whenever
		// cityID is absent, since onCreate geocodes it.
		point = b.getString(POINT);
		cityID = b.getString(CITY_ID);
		area = b.getString(AREA);
		// search and distance always start null; distance is set only when a radius is picked.
		search = null;
		distance = null;
		type = b.getString(TYPE);
		sort = b.getString(SORT);
		order = b.getString(ORDER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the shared bottom tab bar each time the screen returns, and resets the title arrow
		// to match the hidden state.
		FMTabActivity.visible = false;
		FMTabActivity.setTabVisible();
		mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.list_nav_arrow, 0);
	}

	@Override
	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
		// Wrap-content width keeps the arrow drawable next to the centered title text.
		RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		return rlLayout;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.merchant_listmode;
	}

	/**
	 * Called after leftAdapter.selecte is set to position. Returning to the applied category
	 * highlights its applied sub-item; any other category shows no highlight, since nothing there
	 * is applied yet. Positions outside 0 to 6 leave the right list unchanged.
	 */
	protected void onLeftListSelectedChanged(int position) {
		if (leftAdapter.selecte == middlePosition) {
			rightListAdapter.selected = middleChildPosition;
		} else {
			rightListAdapter.selected = -1;// 都不选中
		}

		switch (position) {
		case 0:
			rightListAdapter.replaceAll(classSub);
			break;
		case 1:
			rightListAdapter.replaceAll(foodSub);
			break;
		case 2:
			rightListAdapter.replaceAll(staySub);
			break;	
		case 3:
			rightListAdapter.replaceAll(travelSub);
			break;	
		case 4:
			rightListAdapter.replaceAll(amusementSub);
			break;	
		case 5:
			rightListAdapter.replaceAll(shopSub);
			break;	
		case 6:
			rightListAdapter.replaceAll(tripSub);
			break;
		}
	}

	/**
	 * Applies the clicked option to the open header, closes the drop-down and requests page one
	 * with the updated filters.
	 */
	protected void onRightListSelectedChanged(AdapterView<?> parent,
			int position) {
		if (selectedLayout == leftLayout) {
			leftPosition = position;
			Object item = parent.getItemAtPosition(position);
			if (item != null && item instanceof NameObject) {
				NameObject object = (NameObject) item;
				leftText.setText(object.getName());
				// Example: clicking "1000" at index 2 sets distance "1000" and area "0". Index 0
				// (id "0") or any business area from index 5 clears distance and sends the id as
				// area.
				if (position > 0 && position < 5) {
					distance = object.getId();
					area = "0";
				} else {
					distance = null;
					area = object.getId();
				}
			}
		} else if (selectedLayout == middleLayout) {
			// On a category change the sort resets to entry 0. Both sort lists share their first
			// eight entries, so entry 0 is the same whichever list is current.
			if (middlePosition != leftAdapter.selecte) {// 中间列表分类被点击了
				middlePosition = leftAdapter.selecte;
				rightPosition = 0;// 将排序置0
				rightText.setText(selectedSortType.get(0).getName());
				order = selectedSortType.get(0).getId();
			}
			middleChildPosition = position;
			updateSortType();
			// type is the category index as text, e.g. "1" for the second row.
			type = String.valueOf(middlePosition); 
			Object item = parent.getItemAtPosition(position);
			if (item != null && item instanceof NameObject) {
				NameObject object = (NameObject) item;
				// sort carries the sub-category id; the chosen sort order travels in order.
				sort = object.getId();
				middleText.setText(object.getName());
			}
		} else if (selectedLayout == rightLayout) {
			rightPosition = position;
			Object item = parent.getItemAtPosition(position);
			if (item != null && item instanceof NameObject) {
				NameObject object = (NameObject) item;
				rightText.setText(object.getName());
				order = object.getId();
			}
		}
		// Cleared before closing so the next header click opens a drop-down instead of toggling
		// one shut.
		selectedLayout = null;
		onUnSelected();

		pushEvent(XHEventCode.HTTP_FMGetMerchantList, point, cityID, area,
				search, distance, type, sort, order, ismap, FIRST);
	}

	protected void onUnSelected() {
		leftArrow.setVisibility(View.INVISIBLE);
		middleArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
		mLayout.setVisibility(View.GONE);
	}

	/**
	 * Only the right list is shown, filled with locationType, with the applied location
	 * highlighted.
	 */
	protected void onLeftSelected() {// 左列表显示属性
		leftArrow.setVisibility(View.VISIBLE);
		mLayout.setVisibility(View.VISIBLE);
		leftListView.setVisibility(View.GONE);
		rightListView.setVisibility(View.VISIBLE);
		rightListAdapter.selected = leftPosition;
		rightListAdapter.replaceAll(locationType);
	}

	/**
	 * Restores the applied category, not the last one browsed, so browsing a category without
	 * picking a sub-item is discarded.
	 */
	protected void onMiddleSelected() {// 中列表显示属性
		middleArrow.setVisibility(View.VISIBLE);
		mLayout.setVisibility(View.VISIBLE);
		leftListView.setVisibility(View.VISIBLE);
		rightListView.setVisibility(View.VISIBLE);
		leftAdapter.selecte = middlePosition;
		leftAdapter.notifyDataSetChanged();
		rightListAdapter.selected = middleChildPosition;
		switch (leftAdapter.selecte) {
		case 0:
			rightListAdapter.replaceAll(classSub);
			break;
		case 1:
			rightListAdapter.replaceAll(foodSub);
			break;
		case 2:
			rightListAdapter.replaceAll(staySub);
			break;	
		case 3:
			rightListAdapter.replaceAll(travelSub);
			break;	
		case 4:
			rightListAdapter.replaceAll(amusementSub);
			break;	
		case 5:
			rightListAdapter.replaceAll(shopSub);
			break;	
		case 6:
			rightListAdapter.replaceAll(tripSub);
			break;	
		}
	}

	/**
	 * Shows the sort list of the applied category, with the applied sort highlighted.
	 */
	protected void onRightSelected() {// 右列表显示属性
		rightArrow.setVisibility(View.VISIBLE);
		mLayout.setVisibility(View.VISIBLE);
		leftListView.setVisibility(View.GONE);
		rightListView.setVisibility(View.VISIBLE);
		rightListAdapter.selected = rightPosition;
		rightListAdapter.replaceAll(selectedSortType);
	}

	/**
	 * Clicking the open header closes it; clicking another header switches to it. All arrows are
	 * cleared first so only the newly opened header shows one.
	 */
	public void witchCliked(View v) {
		leftArrow.setVisibility(View.INVISIBLE);
		middleArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
		if (leftLayout == v) {// 位置
			if (selectedLayout == v) {// 之前选中的是位置了,则取消位置选中状态
				selectedLayout = null;
				onUnSelected();
			} else {
				selectedLayout = (LinearLayout) v;
				onLeftSelected();
			}
		} else if (middleLayout == v) {// 美食
			if (selectedLayout == v) {// 之前选中的是美食了,则取消美食选中状态
				selectedLayout = null;
				onUnSelected();
			} else {
				selectedLayout = (LinearLayout) v;
				onMiddleSelected();
			}
		} else if (rightLayout == v) {
			if (selectedLayout == v) {// 之前选中的是默认排序了,则取消默认排序了选中状态
				selectedLayout = null;
				onUnSelected();
			} else {
				selectedLayout = (LinearLayout) v;
				onRightSelected();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (leftLayout == v) {// 位置
			witchCliked(v);
		} else if (middleLayout == v) {// 美食
			witchCliked(v);
		} else if (rightLayout == v) {// 默认排序
			witchCliked(v);
		} else if (v == mTextViewTitle) {// 显示底部标签
			// Flips the static flag shared with FMTabActivity, then sets the title arrow up when
			// the tab bar shows and down when it hides.
			FMTabActivity.visible = !FMTabActivity.visible;
			FMTabActivity.setTabVisible();
			if (FMTabActivity.visible) {
				mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.list_nav_arrow_up, 0);
			} else {
				mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.list_nav_arrow, 0);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicking the current category is ignored, so its sub-list and highlight are not rebuilt.
		if (parent == leftListView) {
			if (leftAdapter.selecte != position) {
				leftAdapter.selecte = position;
				leftAdapter.notifyDataSetChanged();
				onLeftListSelectedChanged(position);
			}
		} else if (parent == rightListView) {
			// The highlight is updated before applying because applying closes the drop-down.
			rightListAdapter.selected = position;
			rightListAdapter.notifyDataSetChanged();
			onRightListSelectedChanged(parent, position);
		}else if(parent == mListView){
			// Opens the merchant page by its sid; rows that are not FMMerchant are ignored.
			Object item = parent.getItemAtPosition(position);
			if(item != null && item instanceof FMMerchant){
				FMMerchant fm = (FMMerchant) item;
				XHUtils.launchMerchantHomePage(fm.getSid());
			}
		} else {
			// Clicks from other lists go to the base class.
			super.onItemClick(parent, view, position, id);
		}
	}

	/**
	 * middleChildPosition must be a valid index in the current category's list.
	 */
	private void updateMiddleText() {
		switch (middlePosition) {
		case 0:
			middleText.setText(classSub.get(middleChildPosition).getName());
			break;
		case 1:
			middleText.setText(foodSub.get(middleChildPosition).getName());
			break;
		case 2:
			middleText.setText(staySub.get(middleChildPosition).getName());
			break;	
		case 3:
			middleText.setText(travelSub.get(middleChildPosition).getName());
			break;
		case 4:
			middleText.setText(amusementSub.get(middleChildPosition).getName());
			break;	
		case 5:
			middleText.setText(shopSub.get(middleChildPosition).getName());
			break;	
		case 6:
			middleText.setText(tripSub.get(middleChildPosition).getName());
			break;
		}
	}
	
	/**
	 * Categories 1 to 6 all select the same sortSubType instance and rename its entry 8 (id "9")
	 * for that category; e.g. category 2 gets the room label. Because the instance is shared, the
	 * new name shows wherever that list is displayed. Category 0 uses the eight-entry list, which
	 * has no index 8.
	 */
	private void updateSortType(){
		switch (middlePosition) {
		case 0:
			selectedSortType = sortType;
			break;
		case 1:
			selectedSortType = sortSubType;
			selectedSortType.get(8).setName(getString(R.string.fm_flavor));
			break;
		case 2:
			selectedSortType = sortSubType;
			selectedSortType.get(8).setName(getString(R.string.fm_room));
			break;	
		case 3:
			selectedSortType = sortSubType;
			selectedSortType.get(8).setName(getString(R.string.fm_scenery));
			break;
		case 4:
			selectedSortType = sortSubType;
			selectedSortType.get(8).setName(getString(R.string.fm_project));
			break;	
		case 5:
			selectedSortType = sortSubType;
			selectedSortType.get(8).setName(getString(R.string.fm_products));
			break;	
		case 6:
			selectedSortType = sortSubType;
			selectedSortType.get(8).setName(getString(R.string.fm_facilities));
			break;
		}
	}

	/**
	 * Starting a pull-down does nothing on this screen.
	 */
	@Override
	public void onStartRun(PulldownableListView view) {}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_FMGetCityList) {
			if (event.isSuccess()) {
				List<City> cities = (List<City>) event.getReturnParamAtIndex(0);
				// The first city whose name equals cityName supplies cityID and triggers the
				// page-parameter request. With no match, no further request is made.
				for(City city : cities){
					if(city.getCity().equals(cityName)){
						cityID = String.valueOf(city.getCid());
						pushEvent(XHEventCode.HTTP_FMGetPageParameters,city.getCid());
						break;
					}
				}
			}
		} else if (event.getEventCode() == XHEventCode.HTTP_FMGetPageParameters) {
			if (event.isSuccess()) {
				
				// Keys 1 to 6 match the left-list category positions. Each sub-category list is
				// appended after its "all" entry at index 0.
				Map<Integer,List<FMClassification>> map = (Map<Integer, List<FMClassification>>) event.getReturnParamAtIndex(0);
				
				foodSub.addAll(FMClassification.parseNameObject(map.get(1)));
				staySub.addAll(FMClassification.parseNameObject(map.get(2)));
				travelSub.addAll(FMClassification.parseNameObject(map.get(3)));
				amusementSub.addAll(FMClassification.parseNameObject(map.get(4)));
				shopSub.addAll(FMClassification.parseNameObject(map.get(5)));
				tripSub.addAll(FMClassification.parseNameObject(map.get(6)));

				// Business areas land after the five fixed entries, starting at index 5.
				locationType.addAll((List<NameObject>) event.getReturnParamAtIndex(1));// 添加商圈分类
				
				//商圈更新
				if(XHStringUtil.isEmpty(area, false)){
					area = locationType.get(leftPosition).getId();
				}else{
					for(NameObject ob : locationType){
						if(ob.getId().equals(area)){
							leftPosition = locationType.indexOf(ob);
							break;
						}
					}
				}
				leftText.setText(locationType.get(leftPosition).getName());
				
				//美食/全部更新
				if(XHStringUtil.isEmpty(type, false)){
					type = String.valueOf(middlePosition);
				}else{
					// type from the intent must be numeric text naming a category index from 0 to
					// 6.
					middlePosition = Integer.parseInt(type);
					leftAdapter.selecte = middlePosition;
				}
				
				if(XHStringUtil.isEmpty(sort, false)){
					// With no sort from the intent, the applied sub-item id is taken from classSub
					// (id "0" at position 0).
					sort = classSub.get(middleChildPosition).getId();
				}else{
					// Searches the restored category's list for the sort id. The loops do not
					// break, so a later duplicate id would win; with no match the position is
					// kept.
					switch (leftAdapter.selecte) {
					case 0:
						middleChildPosition = 0;
						break;
					case 1:
						for(NameObject ob : foodSub){
							if(ob.getId().equals(sort)){
								middleChildPosition = foodSub.indexOf(ob);
							}
						}
						break;
					case 2:
						for(NameObject ob : staySub){
							if(ob.getId().equals(sort)){
								middleChildPosition = staySub.indexOf(ob);
							}
						}
						break;
					case 3:
						for(NameObject ob : travelSub){
							if(ob.getId().equals(sort)){
								middleChildPosition = travelSub.indexOf(ob);
							}
						}
						break;
					case 4:
						for(NameObject ob : amusementSub){
							if(ob.getId().equals(sort)){
								middleChildPosition = amusementSub.indexOf(ob);
							}
						}
						break;
					case 5:
						for(NameObject ob : shopSub){
							if(ob.getId().equals(sort)){
								middleChildPosition = shopSub.indexOf(ob);
							}
						}
						break;
					case 6:
						for(NameObject ob : tripSub){
							if(ob.getId().equals(sort)){
								middleChildPosition = tripSub.indexOf(ob);
							}
						}
						break;
					}
				}
				updateMiddleText();
				
				//默认排序更新
				if(XHStringUtil.isEmpty(order, false)){
					// Sort ids from the intent are matched only against the eight base entries.
					order = sortType.get(rightPosition).getId();
				}else{
					for(NameObject ob : sortType){
						if(ob.getId().equals(order)){
							rightPosition = sortType.indexOf(ob);
						}
					}
				}
				// Runs before reading the label so it comes from the sort list of the restored
				// category.
				updateSortType();
				rightText.setText(selectedSortType.get(rightPosition).getName());
				
				// Requests page one once every filter has a value.
				pushEvent(XHEventCode.HTTP_FMGetMerchantList, point, cityID, area, search, distance, type, sort, order, ismap, FIRST);
				
			}
		} else if (event.getEventCode() == XHEventCode.HTTP_FMGetMerchantList) {
			if (event.isSuccess()) {
				// Page one replaces the whole list. hasMoreLoad tells the list whether bottom
				// loading should continue.
				last = (String) event.getReturnParamAtIndex(0);
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(1);
				List<FMMerchant> list = (List<FMMerchant>) event.getReturnParamAtIndex(2);
				merchantAdapter.replaceAll(list);
				mListView.hasMoreLoad(hasmore);
			}
		}
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		// Later pages are appended, and last advances so the next bottom load continues from here.
		if(event.getEventCode() == XHEventCode.HTTP_FMGetMerchantListBL){
			if(event.isSuccess()){
				last = (String) event.getReturnParamAtIndex(0);
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(1);
				List<FMMerchant> list = (List<FMMerchant>) event.getReturnParamAtIndex(2);
				merchantAdapter.addAll(list);
				mListView.hasMoreLoad(hasmore);
			}
		}
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Uses the same filters as page one, with last in place of FIRST.
		pushEventLoad(XHEventCode.HTTP_FMGetMerchantListBL, point, cityID, area, search, distance, type, sort, order, ismap, last);
	}

	/**
	 * Shows a fixed seven category rows. getItem returns null, so clicks are handled by position
	 * alone. selecte is the highlighted row, drawn on a white background while the other rows are
	 * light gray.
	 */
	class LeftAdapter extends BaseAdapter {
		private int selecte = 0;

		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_findmerchantleft, null);
				text = (TextView) convertView.findViewById(R.id.text);
				// The divider in the shared row layout is hidden for category rows.
				convertView.findViewById(R.id.line).setVisibility(View.GONE);
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			if (position == selecte) {
				convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			} else {
				convertView.setBackgroundColor(Color.rgb(228, 228, 228));
			}

			switch (position) {
			case 0:
				text.setText(R.string.fm_allclassify);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_all, 0, 0, 0);
				break;
			case 1:// 美食
				text.setText(R.string.fm_cate);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_eat, 0, 0, 0);
				break;
			case 2:
				text.setText(R.string.fm_live);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_stay, 0, 0, 0);
				break;
			case 3:
				text.setText(R.string.fm_travel);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_travel, 0, 0, 0);
				break;
			case 4:
				text.setText(R.string.fm_amusement);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_music, 0, 0, 0);
				break;
			case 5:
				text.setText(R.string.fm_shop);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_money, 0, 0, 0);
				break;
			case 6:
				text.setText(R.string.fm_journey);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_car, 0, 0, 0);
				break;
			}
			return convertView;
		}
	}

	/**
	 * Options come in through replaceAll. selected is the highlighted row, drawn in orange text;
	 * -1 highlights no row.
	 */
	class rightAdapter extends SetBaseAdapter<NameObject> {
		private int selected = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_findmerchantleft, null);
				text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			NameObject item = (NameObject) getItem(position);
			text.setText(item.getName());
			if (selected == position) {
				text.setTextColor(Color.rgb(255, 112, 0));
			} else {
				text.setTextColor(Color.rgb(20, 20, 20));
			}
			return convertView;
		}
	}
}
