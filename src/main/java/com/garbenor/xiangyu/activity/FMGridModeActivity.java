/*
 * Shows a merchant list under three filter headers (location or distance, category with
 * subcategory, and sort order) and fetches the list again whenever a filter is picked. Startup
 * reads filter values from the launching intent. Without a city id, it reverse-geocodes the point,
 * matches the locality against the HTTP_FMGetCityList reply, and only then requests page
 * parameters. Those parameters fill the subcategory and area lists and turn the intent values back
 * into row positions. Every filter change sends HTTP_FMGetMerchantList with FIRST, which replaces
 * the grid section, while bottom scrolling sends HTTP_FMGetMerchantListBL with the saved last
 * cursor and appends; hot merchants fill a separate gallery section above the grid.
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

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.adapter.FMHeadImageAdapter;
import com.garbenor.xiangyu.adapter.FMListViewGalleryitemAdapter;
import com.garbenor.xiangyu.adapter.FMListViewGriditemAdapter;
import com.garbenor.xiangyu.model.City;
import com.garbenor.xiangyu.model.FMClassification;
import com.garbenor.xiangyu.model.FMMerchant;
import com.garbenor.xiangyu.utils.XHStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Grid cell clicks and head-image clicks both end in XHUtils.launchMerchantHomePage with the
 * merchant's sid.
 */
public class FMGridModeActivity extends BottomLoadActivity implements FMListViewGriditemAdapter.GridViewItemClick,OnChildViewClickListener{
	/**
	 * Category column of the drop-down panel; it is shown only while the middle header's panel is
	 * open.
	 */
	private LeftAdapter leftAdapter;
	/**
	 * Right column of the panel, shared by all three headers; each open replaces its rows with
	 * that header's list.
	 */
	private rightAdapter rightListAdapter;
	private ImageView leftArrow,middleArrow,rightArrow;
	/**
	 * selectedLayout is the header whose panel is open, or null when the panel is closed; a
	 * right-list click uses it to decide which filter it edits.
	 */
	private LinearLayout leftLayout,middleLayout,rightLayout,selectedLayout,mLayout;
	private TextView leftText,middleText,rightText;
	/**
	 * locationType holds index 0 "all" and indexes 1 to 4 distances; area entries from the
	 * page-parameter reply are appended from index 5 on.
	 */
	private List<NameObject> locationType;
	/**
	 * classSub keeps only its "all" entry, while the six category lists get server entries
	 * appended after their id "0" entry.
	 */
	private List<NameObject> classSub;
	private List<NameObject> foodSub;
	private List<NameObject> staySub;
	private List<NameObject> travelSub;
	private List<NameObject> amusementSub;
	private List<NameObject> shopSub;
	private List<NameObject> tripSub;
	/**
	 * sortSubType starts with the same eight entries as sortType and then adds ids "9", "10" and
	 * "11", so index 8 is the id "9" entry.
	 */
	private List<NameObject> sortType;
	private List<NameObject> sortSubType;
	/**
	 * Points at sortType or sortSubType itself rather than a copy; updateSortType switches it by
	 * category.
	 */
	private List<NameObject> selectedSortType;
	private SectionAdapter sectionAdapter;
	private FMListViewGriditemAdapter gridViewAdapter;
	private FMHeadImageAdapter headImageAdapter;
	private FMListViewGalleryitemAdapter listViewGalleryitemAdapter;
	private ListView leftListView;
	private ListView rightListView;
	
	/**
	 * Committed selections: leftPosition indexes locationType, middlePosition is the category 0 to
	 * 6, middleChildPosition indexes that category's sub list, and rightPosition indexes
	 * selectedSortType.
	 */
	private int leftPosition = 0;
	private int middlePosition = 0;
	private int middleChildPosition = 0;
	private int rightPosition = 0;
	
	/**
	 * Request parameters, sent in the same order on every merchant-list request.
	 */
	private String point;
	private String cityName;
	private String cityID;
	private String area;
	private String search;
	private String distance;
	private String type;
	private String sort;
	private String order;
	private String ismap="0";//地图模式标识
	/**
	 * FIRST goes in the paging slot for a first-page request; last holds the cursor from the
	 * latest reply for the next bottom load.
	 */
	private static String FIRST = "0";
	private String last;
	
	/**
	 * Intent extra keys that initData reads.
	 */
	private static String POINT = "point";
	private static String CITY_ID = "cityid";
	private static String AREA = "area";
	private static String TYPE = "type";
	private static String SORT = "sort";
	private static String ORDER = "order";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate runs, so the flag is already in place while the base class
		// creates itself.
		mIsCreateRefresh = false;
		super.onCreate(savedInstanceState);
		// init must run first because the adapters and onUnSelected below use the views it looks
		// up; initData then reads the intent extras.
		init();
		initData();
		mListView.setCanRun(false);
		leftAdapter = new LeftAdapter();
		leftListView.setAdapter(leftAdapter);
		
		rightListAdapter = new rightAdapter();
		rightListView.setAdapter(rightListAdapter);
		// With no city id, the page parameters must wait until geocoding and the city list resolve
		// one.
		if(cityID==null){
			double[] d = XHApplication.pointToLocation(point);
			XLocationManager.requestGetAddress(d[0], d[1], new XLocationManager.OnGetAddressListener() {
				
				@Override
				public void onGetAddressFinished(Address address, boolean bSuccess) {
					if(bSuccess){
						cityName = address.getLocality();
						// Drops a trailing 市 so the locality can equal City.getCity; if geocoding
						// fails, no city or page-parameter request is sent from here.
						if(cityName!=null&&cityName.endsWith("市")){
							cityName = cityName.substring(0, cityName.length()-1);
						}
						pushEvent(XHEventCode.HTTP_FMGetCityList);
					}
				}
			});
		}else
			pushEvent(XHEventCode.HTTP_FMGetPageParameters, cityID);
		// Hot merchants depend only on the point, so they are requested in parallel with the city
		// lookup.
		pushEvent(XHEventCode.HTTP_FMGetHotMerchantList,point);
		// Start with every arrow hidden and the panel closed.
		onUnSelected();
	}

	protected void init(){
		leftLayout = (LinearLayout) findViewById(R.id.address);
		middleLayout = (LinearLayout) findViewById(R.id.food);
		rightLayout = (LinearLayout) findViewById(R.id.defaul);
		
		leftArrow = (ImageView) findViewById(R.id.address_arrow);
		middleArrow = (ImageView)findViewById(R.id.address_food);
		rightArrow = (ImageView) findViewById(R.id.address_default);
		
		leftText = (TextView) findViewById(R.id.text_left);
		middleText = (TextView) findViewById(R.id.text_middle);
		rightText = (TextView) findViewById(R.id.text_right);
		
		mLayout = (LinearLayout) findViewById(R.id.select);
		
		leftListView = (ListView) findViewById(R.id.lleft);
		rightListView = (ListView) findViewById(R.id.lright);
		
		// Both panel lists and the three headers route into this activity's onItemClick and
		// onClick.
		leftListView.setOnItemClickListener(this);
		rightListView.setOnItemClickListener(this);
		
		leftLayout.setOnClickListener(this);
		middleLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		
		sectionAdapter = new SectionAdapter();
		gridViewAdapter = new FMListViewGriditemAdapter(this);
		gridViewAdapter.setOnGridViewItemClickListener(this);
		
		headImageAdapter = new FMHeadImageAdapter(this);
		headImageAdapter.setChildViewClickListener(this);
		listViewGalleryitemAdapter = new FMListViewGalleryitemAdapter(this, headImageAdapter);
		
		// Section order puts the hot-merchant gallery above the merchant grid.
		sectionAdapter.addSection(listViewGalleryitemAdapter);
		sectionAdapter.addSection(gridViewAdapter);
		mListView.setAdapter(sectionAdapter);
		// Title clicks toggle the tab bar in onClick.
		mTextViewTitle.setOnClickListener(this);
	}
	
	
	protected void initData(){
		// Id "0" means all locations; the other ids are sent as the distance value.
		locationType = new ArrayList<NameObject>();
		locationType.add(new NameObject("0",getString(R.string.fm_allmall)));
		locationType.add(new NameObject("500",getString(R.string.fm_fivehundred)));
		locationType.add(new NameObject("1000",getString(R.string.fm_onethousand)));
		locationType.add(new NameObject("2000",getString(R.string.fm_twothousand)));
		locationType.add(new NameObject("5000",getString(R.string.fm_fivethousand)));
		
		classSub = new ArrayList<NameObject>();
		// Index 0 of each sub list is always an id "0" "all" entry, and server entries are
		// appended behind it.
		classSub.add(0,new NameObject("0",getString(R.string.fm_allclassify)));
		foodSub = new ArrayList<NameObject>();
		foodSub.add(0,new NameObject("0",getString(R.string.fm_cate_all)));
		staySub = new ArrayList<NameObject>();
		staySub.add(0,new NameObject("0",getString(R.string.fm_live_all)));
		travelSub = new ArrayList<NameObject>();
		travelSub.add(0,new NameObject("0",getString(R.string.fm_travel_all)));
		amusementSub = new ArrayList<NameObject>();
		amusementSub.add(0,new NameObject("0",getString(R.string.fm_amusement_all)));
		shopSub = new ArrayList<NameObject>();
		shopSub.add(0,new NameObject("0",getString(R.string.fm_shop_all)));
		tripSub = new ArrayList<NameObject>();
		tripSub.add(0,new NameObject("0",getString(R.string.fm_journey_all)));
		
		sortType = new ArrayList<NameObject>();
		sortType.add( new NameObject("4",getString(R.string.fm_distance)) );
		sortType.add( new NameObject("1",getString(R.string.fm_card)) );
		sortType.add( new NameObject("2",getString(R.string.fm_discount)) );
		sortType.add( new NameObject("3",getString(R.string.fm_group)) );
		sortType.add( new NameObject("5",getString(R.string.fm_popularity)) );
		sortType.add( new NameObject("6",getString(R.string.fm_downtoup)) );
		sortType.add( new NameObject("7",getString(R.string.fm_uptodown)) );
		sortType.add( new NameObject("8",getString(R.string.fm_overall_opinion)) );
		
		sortSubType = new ArrayList<NameObject>();
		// Shares the same NameObject instances as sortType, so positions 0 to 7 mean the same
		// order in both lists.
		sortSubType.addAll(sortType);
		sortSubType.add( new NameObject("9",getString(R.string.fm_flavor)) );
		sortSubType.add( new NameObject("10",getString(R.string.fm_environment)) );
		sortSubType.add( new NameObject("11",getString(R.string.fm_service)) );
		
		// Category 0 starts with the shorter sort list.
		selectedSortType = sortType;
		
		// The launching intent must carry extras; a missing key leaves its field null, which later
		// counts as unset through isEmpty.
		Bundle b = getIntent().getExtras(); 
		point = b.getString(POINT);
		cityID = b.getString(CITY_ID);
		area = b.getString(AREA);
		// Search and distance always start unset, whatever the intent holds.
		search = null;//搜索
		distance = null;
		type = b.getString(TYPE);
		sort = b.getString(SORT);
		order = b.getString(ORDER);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume hides the tab bar and resets the title arrow to its "down" drawable,
		// matching the title toggle's hidden state.
		FMTabActivity.visible = false;
		FMTabActivity.setTabVisible();
		mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.list_nav_arrow, 0);
	}

	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.merchant_gridmode;
	}

	@Override
	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
		// A wrap-width, centered title keeps the arrow drawable next to the text.
		RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		rlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		return rlLayout;
	}
	
	protected void onLeftListSelectedChanged(int position) {
		// Highlights the committed subcategory only when browsing the committed category. For
		// example, with middlePosition 1 and child 3, tapping row 2 shows no highlight (-1), and
		// tapping back to row 1 highlights row 3 again.
		if(leftAdapter.selecte == middlePosition)
			rightListAdapter.selected = middleChildPosition;
		else
			rightListAdapter.selected = -1;
		// Positions follow LeftAdapter's fixed row order 0 to 6.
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
		default:
			break;
		}
	}
	
	protected void onRightListSelectedChanged(AdapterView<?> parent,int position){
		// The open header decides which filter this pick sets.
		if(selectedLayout == leftLayout){
			leftPosition = position;
			Object item = parent.getItemAtPosition(position);
			if(item!=null&&item instanceof NameObject){
				NameObject object = (NameObject) item;
				leftText.setText(object.getName());
				
				// Rows 1 to 4 are distances, so row 2 sends distance "1000" with area "0"; row 0
				// and the area rows from 5 on clear distance and send their id as area.
				if(position>0&&position<5){
					distance = object.getId();
					area = "0";
				}else{
					distance = null;
					area  = object.getId();
				}
			}
		}else if(selectedLayout == middleLayout){
			
			// Changing category resets the sort to the first row; its id "4" is the first entry of
			// both sort lists, so reading the old list here gives the same value.
			if(middlePosition != leftAdapter.selecte){
				middlePosition = leftAdapter.selecte;
				rightPosition = 0;
				rightText.setText(selectedSortType.get(0).getName());
				order = selectedSortType.get(0).getId();
			}
			middleChildPosition = position;
			
			// Runs after middlePosition is updated, so the index 8 label matches the new category.
			updateSortType();
			type = String.valueOf(middlePosition);
			Object item = parent.getItemAtPosition(position);
			if(item!=null&&item instanceof NameObject){
				NameObject object = (NameObject) item;
				sort = object.getId();
				middleText.setText(object.getName());
			}
		}else if(selectedLayout == rightLayout){
			rightPosition = position;
			Object item = parent.getItemAtPosition(position);
			if(item!=null&&item instanceof NameObject){
				NameObject object = (NameObject) item;
				rightText.setText(object.getName());
				order = object.getId();
			}
		}
		// Closes the panel, then requests page one with the new filters; the reply replaces the
		// grid.
		selectedLayout = null;
		onUnSelected();
		pushEvent(XHEventCode.HTTP_FMGetMerchantList,point,cityID,area,search,distance,type,sort,order,ismap,FIRST);
	}
	
	/**
	 * Hides every arrow and the whole panel container; the two lists keep their own visibility for
	 * the next open.
	 */
	protected void onUnSelected(){
		leftArrow.setVisibility(View.INVISIBLE);
		middleArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
		
		mLayout.setVisibility(View.GONE);
	}
	
	protected void onLeftSelected(){
		leftArrow.setVisibility(View.VISIBLE);
		mLayout.setVisibility(View.VISIBLE);
		
		// Location and sort panels use only the right column.
		leftListView.setVisibility(View.GONE);
		rightListView.setVisibility(View.VISIBLE);
		
		// Highlights the committed location before the rows are swapped in.
		rightListAdapter.selected = leftPosition;
		rightListAdapter.replaceAll(locationType);
	}
	
	protected void onMiddleSelected(){
		middleArrow.setVisibility(View.VISIBLE);
		mLayout.setVisibility(View.VISIBLE);
		
		leftListView.setVisibility(View.VISIBLE);
		rightListView.setVisibility(View.VISIBLE);
		
		// Reopening restores the committed category and drops any category browsed but not
		// confirmed last time.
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
		default:
			break;
		}
		
	}
	
	protected void onRightSelected(){
		rightArrow.setVisibility(View.VISIBLE);
		mLayout.setVisibility(View.VISIBLE);
		
		leftListView.setVisibility(View.GONE);
		rightListView.setVisibility(View.VISIBLE);
		
		rightListAdapter.selected = rightPosition;
		// Shows whichever sort list the committed category selected.
		rightListAdapter.replaceAll(selectedSortType);
	}
		
	/**
	 * Clears every arrow first so only the header being opened shows one. Clicking the open header
	 * closes the panel; clicking another header switches to it directly.
	 */
	public void witchCliked(View v){
		leftArrow.setVisibility(View.INVISIBLE);
		middleArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
		
		if(leftLayout == v){
			if(selectedLayout == v){
				selectedLayout = null;
				onUnSelected();
			}
			else{
				selectedLayout = (LinearLayout) v;
				onLeftSelected();
			}
		}else if(middleLayout == v){
			if(selectedLayout == v){
				selectedLayout = null;
				onUnSelected();
			}else{
				selectedLayout = (LinearLayout) v;
				onMiddleSelected();
			}
		}else if(rightLayout == v){
			if(selectedLayout == v){
				selectedLayout = null;	
				onUnSelected();
			}
			else{
				selectedLayout = (LinearLayout) v;
				onRightSelected();
			}
		}
	}
	
	/**
	 * middleChildPosition must be a valid index into the committed category's list; it is called
	 * after the page parameters have filled those lists.
	 */
	private void updateMiddleText(){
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
		default:
			break;
		}
	}
	
	/**
	 * Index 8 is the id "9" entry, which exists only in sortSubType; its label is changed in place
	 * for each category, and category 0 uses sortType, which lacks it.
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
		default:
			break;
		}
	}
	
	/**
	 * Left empty, so pulling down the list starts no work here.
	 */
	@Override
	public void onStartRun(PulldownableListView view) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(parent == leftListView){
			// Tapping the current category again does nothing; a new category only refills the
			// right column and does not fetch.
			if(leftAdapter.selecte!=position){
				leftAdapter.selecte = position;
				leftAdapter.notifyDataSetChanged();
				onLeftListSelectedChanged(position);
			}
		}else if(parent == rightListView){
			// Any right-row tap commits and fetches again, even on the row already selected.
			rightListAdapter.selected = position;
			rightListAdapter.notifyDataSetChanged();
			onRightListSelectedChanged(parent,position);
		}else if(parent == mListView){
			// Only FMMerchant rows open a home page; other rows in the sectioned list are ignored.
			Object item = parent.getItemAtPosition(position);
			if(item!=null&&item instanceof FMMerchant){
				FMMerchant fm = (FMMerchant) item;
				XHUtils.launchMerchantHomePage(fm.getSid());
			}
		}else
			super.onItemClick(parent, view, position, id);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// The first city whose name equals cityName sets cityID and triggers the page-parameter
		// request; with no match, loading stops here.
		if(event.getEventCode() == XHEventCode.HTTP_FMGetCityList){
			if(event.isSuccess()){
				List<City> cities = (List<City>) event.getReturnParamAtIndex(0);
				for(City city:cities){
					if(city.getCity().equals(cityName)){
						cityID = String.valueOf(city.getCid());
						pushEvent(XHEventCode.HTTP_FMGetPageParameters,city.getCid());
						break;
					}
				}
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_FMGetPageParameters){
			if(event.isSuccess()){
				// Map keys 1 to 6 match left-list rows 1 to 6, and their entries go behind each
				// list's "all" entry; return value 1 adds the area entries after the distances.
				Map<Integer, List<FMClassification>> map = (Map<Integer, List<FMClassification>>) event.getReturnParamAtIndex(0);
				foodSub.addAll(FMClassification.parseNameObject(map.get(1)));
				staySub.addAll(FMClassification.parseNameObject(map.get(2)));
				travelSub.addAll(FMClassification.parseNameObject(map.get(3)));
				amusementSub.addAll(FMClassification.parseNameObject(map.get(4)));
				shopSub.addAll(FMClassification.parseNameObject(map.get(5)));
				tripSub.addAll(FMClassification.parseNameObject(map.get(6)));
				locationType.addAll(((List<NameObject>) event.getReturnParamAtIndex(1)));
				
				// The labeled block stops at the first locationType entry whose id equals area;
				// with no match leftPosition keeps its value, and area "0" matches row 0.
				if(!XHStringUtil.isEmpty(area, false))
					former:{
						for(NameObject object:locationType){
							if(object.getId().equals(area)){
								leftPosition = locationType.indexOf(object);
								break former;
							}
						}
				}else
					area = locationType.get(leftPosition).getId();
				leftText.setText(locationType.get(leftPosition).getName());
				
				// A given type must be a decimal category index; it sets both the committed
				// category and the panel's category highlight.
				if(XHStringUtil.isEmpty(type, false))
					type = String.valueOf(middlePosition);
				else{
					middlePosition = Integer.parseInt(type);
					leftAdapter.selecte = middlePosition;
				}
				// With no sort given, the id of the current classSub row is used ("0" at startup).
				// Otherwise the committed category's list is searched with no break, so the last
				// matching entry wins, and no match keeps the current index.
				if(XHStringUtil.isEmpty(sort, false))
					sort =  classSub.get(middleChildPosition).getId();
				else
					switch (leftAdapter.selecte) {
					case 0:
						middleChildPosition = 0;
						break;
					case 1:
						for(NameObject object:foodSub){
							if(object.getId().equals(sort)){
								middleChildPosition = foodSub.indexOf(object);
							}
						}
						break;
					case 2:
						for(NameObject object:staySub){
							if(object.getId().equals(sort)){
								middleChildPosition = staySub.indexOf(object);
							}
						}
						break;
					case 3:
						for(NameObject object:travelSub){
							if(object.getId().equals(sort)){
								middleChildPosition = travelSub.indexOf(object);
							}
						}
						break;
					case 4:
						for(NameObject object:amusementSub){
							if(object.getId().equals(sort)){
								middleChildPosition = amusementSub.indexOf(object);
							}
						}
						break;
					case 5:
						for(NameObject object:shopSub){
							if(object.getId().equals(sort)){
								middleChildPosition = shopSub.indexOf(object);
							}
						}
						break;
					case 6:
						for(NameObject object:tripSub){
							if(object.getId().equals(sort)){
								middleChildPosition = tripSub.indexOf(object);
							}
						}
						break;
					default:
						break;
					}
				
				// Runs only after middlePosition and middleChildPosition are settled.
				updateMiddleText();

				// Order is looked up only in sortType, so ids "9" to "11" leave rightPosition
				// unchanged; for example, order "2" gives rightPosition 2.
				if(XHStringUtil.isEmpty(order, false))
					order = sortType.get(rightPosition).getId();
				else
					for(NameObject object:sortType){
						if(object.getId().equals(order))
							rightPosition = sortType.indexOf(object);
					}
				
				// rightPosition came from sortType and stays valid in sortSubType, whose first
				// eight entries are the same.
				updateSortType();
				rightText.setText(selectedSortType.get(rightPosition).getName());
				
				// First page for the filters resolved above.
				pushEvent(XHEventCode.HTTP_FMGetMerchantList,point,cityID,area,search,distance,type,sort,order,ismap,FIRST);
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_FMGetHotMerchantList){
			if(event.isSuccess()){
				List<FMMerchant> list = (List<FMMerchant>) event.getReturnParamAtIndex(0);
				// Hot merchants go only to the gallery section.
				listViewGalleryitemAdapter.update(list);
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_FMGetMerchantList){
			if(event.isSuccess()){
				// Reply layout: index 0 is the next cursor, index 1 says whether more pages exist,
				// and index 2 holds the merchants, which replace the grid.
				last = (String) event.getReturnParamAtIndex(0);
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(1);
				List<FMMerchant> list = (List<FMMerchant>) event.getReturnParamAtIndex(2);
				gridViewAdapter.replaceAll(list);
				sectionAdapter.notifyDataSetChanged();
				mListView.hasMoreLoad(hasmore);
			}
		}
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		// Bottom-load pages are appended to the grid rather than replacing it.
		if(event.getEventCode() == XHEventCode.HTTP_FMGetMerchantListBL){
			if(event.isSuccess()){
				last = (String) event.getReturnParamAtIndex(0);
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(1);
				List<FMMerchant> list = (List<FMMerchant>) event.getReturnParamAtIndex(2);
				gridViewAdapter.addAll(list);
				sectionAdapter.notifyDataSetChanged();
				mListView.hasMoreLoad(hasmore);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Header clicks go through witchCliked; a title click flips the shared tab-bar flag and
		// the arrow drawable to match.
		if(leftLayout == v)
			witchCliked(v);
		else if(middleLayout == v)
			witchCliked(v);
		else if(rightLayout == v)
			witchCliked(v);
		else if(v == mTextViewTitle)
		{
			FMTabActivity.visible = !FMTabActivity.visible;
			FMTabActivity.setTabVisible();
			if(FMTabActivity.visible)
				mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.list_nav_arrow_up, 0);
			else
				mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.list_nav_arrow, 0);
		}
	}
	
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v) {
		if(adapter == headImageAdapter)
		{
			// Items from headImageAdapter are cast straight to FMMerchant.
			FMMerchant merchant =(FMMerchant) item;
			XHUtils.launchMerchantHomePage(merchant.getSid());
		}
	}
	
	@Override
	public void onGridViewItemClick(FMMerchant merchant) {
		XHUtils.launchMerchantHomePage(merchant.getSid());
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Sends the current filter fields with the saved cursor instead of FIRST.
		pushEventLoad(XHEventCode.HTTP_FMGetMerchantListBL,point,cityID,area,search,distance,type,sort,order,ismap,last);
	}
	
	/**
	 * Fixed seven rows whose order must match the category switches elsewhere and the
	 * page-parameter map keys 1 to 6.
	 */
	class LeftAdapter extends BaseAdapter{

		/**
		 * The outer activity reads and writes this field directly; its row is drawn white and the
		 * other rows gray.
		 */
		private int selecte = 0;
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			TextView text;
			
			if(convertView == null){
				// Shares the right column's row layout but hides its divider; the tag caches the
				// TextView for recycled rows.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_findmerchantleft, null);
				text = (TextView)convertView.findViewById(R.id.text);
				convertView.findViewById(R.id.line).setVisibility(View.GONE);
				convertView.setTag(text);
			}else{
				text = (TextView)convertView.getTag();
			}
			if(position == selecte){
				convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			}else
				convertView.setBackgroundColor(Color.rgb(228, 228, 228));
			
			switch(position){
			case 0:
				text.setText(R.string.fm_allclassify);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_all,0,0,0);
				break;
			case 1:
				text.setText(R.string.fm_cate);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_eat,0,0,0);
				break;
			case 2:
				text.setText(R.string.fm_live);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_stay,0,0,0);
				break;
			case 3:
				text.setText(R.string.fm_travel);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_travel,0,0,0);
				break;
			case 4:
				text.setText(R.string.fm_amusement);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_music,0,0,0);
				break; 
			case 5:
				text.setText(R.string.fm_shop);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_money,0,0,0);
				break;
			case 6:
				text.setText(R.string.fm_journey);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_car,0,0,0);
				break;
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// Must equal the number of cases in getView and in the category switches.
			return 7;
		}

		@Override
		public Object getItem(int position) {
			// Returns no item, so clicks on this list are handled by position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
	
	class rightAdapter extends SetBaseAdapter<NameObject>{ 
		
		/**
		 * -1 highlights no row; the outer activity sets this field before replacing the rows.
		 */
		private int selected = 0;

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			TextView text;
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_findmerchantleft, null);
				text = (TextView)convertView.findViewById(R.id.text);
				convertView.setTag(text);
			}else{
				text = (TextView)convertView.getTag();
			}
			
			NameObject item = (NameObject) getItem(position);
			text.setText(item.getName());
			
			// The selected row gets orange text and the others near-black, since convertView may
			// arrive carrying either color.
			if(selected == position)
				text.setTextColor(Color.rgb(255, 112, 0));
			else
				text.setTextColor(Color.rgb(20, 20, 20));
			
			return convertView;
		}
		
	}
}
