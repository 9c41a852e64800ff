/*
 * Shows merchant search results under three drop-down filter headers: location or distance,
 * category with subcategory, and sort order. Tapping a header opens a shared panel of one or two
 * lists. Picking an entry in the right list saves the choice into the request fields and reloads
 * the merchant list from the first page. Server data from the page-parameters request is appended
 * to the local option lists. Scrolling to the bottom requests the next page, passing the cursor
 * from the previous response, and appends the results.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.FMListModeAdapter;
import com.garbenor.xiangyu.model.FMClassification;
import com.garbenor.xiangyu.model.FMMerchant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FMSearchResultActivity extends BottomLoadActivity{
	
	/**
	 * Keys for the intent extras read in onCreate.
	 */
	private static String POINT = "point";
	private static String SEARCH = "search";
	private static String CITY_ID = "cityid";
	/**
	 * Cursor sent with every request that rebuilds the list from its start; later pages send last
	 * instead.
	 */
	private static String FIRST = "0";
	private EditText mEditText;
	private LinearLayout mLayout;
	/**
	 * The request fields below, from point to last, are sent together, in one fixed order, by
	 * every merchant list request.
	 */
	private String point;
	private String area;
	
	private String distance;
	private String type;
	private String sort;
	private String order;
	/**
	 * Sent as "0" on every request; nothing here changes it.
	 */
	private String ismap = "0";
	private String cityID;
	private String search;
	/**
	 * Paging cursor from the latest merchant list response, passed by onBottomLoad.
	 */
	private String last;
	private LinearLayout leftLayout;
	private LinearLayout middleLayout;
	private LinearLayout rightLayout;
	/**
	 * Header whose panel is open, or null when the panel is closed; witchCliked uses it to toggle.
	 */
	private LinearLayout selectedLayout;
	private ImageView leftArrow;
	private ImageView middleArrow;
	private ImageView rightArrow;
	private TextView leftText;
	private TextView middleText;
	private TextView rightText;
	private LeftAdapter leftAdapter;
	private rightAdapter rightListAdapter;
	private FMListModeAdapter merchantAdapter;
	private ListView leftListView;
	private ListView rightListView;
	/**
	 * Saved selections, changed only when a right-list entry is picked: leftPosition indexes
	 * locationType, middlePosition is the category (0 to 6, sent as type), middleChildPosition
	 * indexes that category's sublist, and rightPosition indexes selectedSortType.
	 */
	private int leftPosition = 0;
	private int middlePosition = 0;
	private int middleChildPosition = 0;
	private int rightPosition = 0;
	
	private List<NameObject> locationType;
	/**
	 * Subcategory lists, one per LeftAdapter row; each starts with an "all" entry whose id is "0",
	 * and server entries are appended behind it.
	 */
	private List<NameObject> classSub,foodSub,staySub,travelSub,amusementSub,shopSub,tripSub;
	private List<NameObject> sortType;
	private List<NameObject> sortSubType;
	/**
	 * Points at sortType or sortSubType, depending on the category chosen in updateSortType.
	 */
	private List<NameObject> selectedSortType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class's
		// onCreate runs.
		mIsCreateRefresh = false;
		super.onCreate(savedInstanceState);
		search = getIntent().getStringExtra(SEARCH);		
		cityID = getIntent().getStringExtra(CITY_ID);
		point = getIntent().getStringExtra(POINT);
		
		// init must run before initData, because initData writes to the header TextViews that init
		// looks up.
		init();
		initData();
		
		merchantAdapter = new FMListModeAdapter(this);
		mListView.setCanRun(false);
		mListView.setAdapter(merchantAdapter);
		
		leftAdapter = new LeftAdapter();
		leftListView.setAdapter(leftAdapter);
		
		rightListAdapter = new rightAdapter();
		rightListView.setAdapter(rightListAdapter);
		
		// Both requests start at once; the merchant list uses the default filters from initData
		// and the FIRST cursor.
		pushEvent(XHEventCode.HTTP_FMGetPageParameters,cityID);
		pushEvent(XHEventCode.HTTP_FMGetMerchantList, point,cityID,area,search, distance, type, sort,order, ismap,FIRST);
		onUnSelected();
	}

	protected void init() {
		leftLayout = (LinearLayout)findViewById(R.id.address);
		middleLayout = (LinearLayout)findViewById(R.id.food);
		rightLayout = (LinearLayout)findViewById(R.id.defaul);
		
		leftArrow = (ImageView)findViewById(R.id.address_arrow);
		middleArrow = (ImageView)findViewById(R.id.address_food);
		rightArrow = (ImageView)findViewById(R.id.address_default); 
		
		leftText = (TextView)findViewById(R.id.text_left);
		middleText = (TextView)findViewById(R.id.text_middle);
		rightText = (TextView)findViewById(R.id.text_right);
		
		mEditText = (EditText)findViewById(R.id.searchmerchant_edt);
		mEditText.setText(search);
		
		mLayout = (LinearLayout)findViewById(R.id.select);
		
		leftListView = (ListView)findViewById(R.id.lleft);
		rightListView = (ListView)findViewById(R.id.lright);
		leftListView.setOnItemClickListener(this);
		rightListView.setOnItemClickListener(this);
		
		mEditText.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		middleLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}
	
	/**
	 * Builds the fixed option lists and derives the default request fields from position 0 of
	 * each. With all positions at 0, area is "0", type is "0", sort is "0" (the "all" subcategory)
	 * and order is "8" (the first sort entry).
	 */
	protected void initData(){
		locationType = new ArrayList<NameObject>();	
		// Position 0 means no distance limit; positions 1 to 4 are distance values; areas from the
		// server are appended from position 5 on, which is the range that
		// onRightListSelectedChanged tests.
		locationType.add(new NameObject("0", getString(R.string.fm_allmall)));
		locationType.add(new NameObject("500", getString(R.string.fm_fivehundred)));
		locationType.add(new NameObject("1000", getString(R.string.fm_onethousand)));
		locationType.add(new NameObject("2000", getString(R.string.fm_twothousand)));
		locationType.add(new NameObject("5000", getString(R.string.fm_fivethousand)));
		
		classSub = new ArrayList<NameObject>();
		classSub.add(0, new NameObject("0", getString(R.string.fm_allclassify)));
		
		foodSub = new ArrayList<NameObject>();
		foodSub.add(0, new NameObject("0", getString(R.string.fm_cate_all)));
		
		staySub = new ArrayList<NameObject>();
		staySub.add(0,new NameObject("0", getString(R.string.fm_live_all)));
		
		travelSub = new ArrayList<NameObject>();
		travelSub.add(0, new NameObject("0", getString(R.string.fm_travel_all)));
		
		amusementSub = new ArrayList<NameObject>();
		amusementSub.add(0, new NameObject("0", getString(R.string.fm_amusement_all)));
		
		shopSub = new ArrayList<NameObject>();
		shopSub.add(0, new NameObject("0", getString(R.string.fm_shop_all)));
		
		tripSub = new ArrayList<NameObject>();
		tripSub.add(0, new NameObject("0", getString(R.string.fm_journey_all)));
		
		sortType = new ArrayList<NameObject>();
		sortType.add(new NameObject("8", getString(R.string.fm_overall_opinion)));
		sortType.add(new NameObject("1", getString(R.string.fm_card)));
		sortType.add(new NameObject("2", getString(R.string.fm_discount)));
		sortType.add(new NameObject("3", getString(R.string.fm_group)));
		sortType.add(new NameObject("4", getString(R.string.fm_distance)));
		sortType.add(new NameObject("5", getString(R.string.fm_popularity)));
		sortType.add(new NameObject("6", getString(R.string.fm_downtoup)));
		sortType.add(new NameObject("7", getString(R.string.fm_uptodown)));
		
		sortSubType = new ArrayList<NameObject>();
		// Copies the same NameObject instances, so index 0 to 7 are shared with sortType; index 8
		// (id "9") is the entry whose name updateSortType rewrites.
		sortSubType.addAll(sortType);
		sortSubType.add(new NameObject("9", getString(R.string.fm_flavor)));
		sortSubType.add(new NameObject("10", getString(R.string.fm_environment)));
		sortSubType.add(new NameObject("11", getString(R.string.fm_service)));
		
		selectedSortType = sortType;
		
		leftText.setText(locationType.get(leftPosition).getName());
		middleText.setText(classSub.get(middleChildPosition).getName());
		rightText.setText(selectedSortType.get(rightPosition).getName());
		
		area = locationType.get(leftPosition).getId();
		distance = null;
		type = String.valueOf(middlePosition);
		sort = classSub.get(middleChildPosition).getId();
		order = sortType.get(rightPosition).getId();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.search_result;
	}
	
	/**
	 * Runs when a different category is tapped in the left list, before anything is saved. The
	 * right list highlights the saved subcategory only if the saved category is the one now shown.
	 * Otherwise -1 matches no row, so nothing is highlighted.
	 */
	protected void onLeftListSelectedChanged(int position){

		if(leftAdapter.selecte == middlePosition){
			rightListAdapter.selected = middleChildPosition;
		}else{
			rightListAdapter.selected = -1;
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
	 * Saves the pick from the open panel, closes it, and reloads the merchant list from the first
	 * page. Location example: position 2 gives distance "1000" and area "0". Position 0, or any
	 * server area at 5 or above, gives distance null and area set to that entry's id.
	 */
	protected void onRightListSelectedChanged(AdapterView<?> list,int position){
		
		if(selectedLayout == leftLayout){
			leftPosition = position;
			Object object = list.getItemAtPosition(position);
			if (object != null && object instanceof NameObject) {
				NameObject nameObject = (NameObject) object;
				leftText.setText(nameObject.getName());
			
				if(position > 0 && position < 5){
					distance = nameObject.getId();
					area = "0";
				}else{
					distance = null;
					area = nameObject.getId();
				}
		}
		}else if(selectedLayout == middleLayout){	
			// When the category changes, the sort choice is reset to entry 0 so rightPosition and
			// order point at an entry present in the new list. Entry 0 is the same object in both
			// sort lists, so resetting before updateSortType gives the same result.
			if(middlePosition != leftAdapter.selecte){
				middlePosition = leftAdapter.selecte;		
				rightPosition = 0;
				rightText.setText(selectedSortType.get(0).getName());
				order = selectedSortType.get(0).getId();
			}
			middleChildPosition = position;
			
			// Must follow the middlePosition update, because updateSortType chooses the list from
			// it.
			updateSortType();
			
			type = String.valueOf(middlePosition);
			
			Object object = list.getItemAtPosition(position);
			if (object != null && object instanceof NameObject) {
				NameObject nameObject = (NameObject) object;
				sort = nameObject.getId();
				middleText.setText(nameObject.getName());
			}
		}else if(selectedLayout == rightLayout){
			rightPosition = position;
			Object object = list.getItemAtPosition(position);
			if (object != null && object instanceof NameObject) {
				NameObject object1 = (NameObject) object;
				rightText.setText(object1.getName());
				
				order = object1.getId();
			}
		}
		// Clears the open header so that the next header tap opens a panel instead of closing one.
		selectedLayout = null;
		onUnSelected();
		
		pushEvent(XHEventCode.HTTP_FMGetMerchantList, point,cityID,area,search, distance, type, sort,order, ismap,FIRST);
	}
	
	/**
	 * Hides every arrow and the panel; the saved selections stay as they are.
	 */
	protected  void onUnSelected(){
		leftArrow.setVisibility(View.INVISIBLE);
		middleArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
		mLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Location needs only the right list, loaded with locationType and highlighting the saved
	 * location.
	 */
	protected void onLeftSelected(){
		leftArrow.setVisibility(View.VISIBLE);
		mLayout.setVisibility(View.VISIBLE);
		leftListView.setVisibility(View.GONE);
		rightListView.setVisibility(View.VISIBLE);
		rightListAdapter.selected = leftPosition;
		rightListAdapter.replaceAll(locationType);
	}
	
	/**
	 * Shows both lists with the saved category and subcategory highlighted, restoring any browsing
	 * in the left list that was never committed.
	 */
	protected void onMiddleSelected(){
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
	 * The sort panel lists whichever sort list the saved category chose.
	 */
	protected void onRightSelected(){
		rightArrow.setVisibility(View.VISIBLE);
		mLayout.setVisibility(View.VISIBLE);
		leftListView.setVisibility(View.GONE);
		rightListView.setVisibility(View.VISIBLE);
		
		rightListAdapter.selected = rightPosition;
		rightListAdapter.replaceAll(selectedSortType);
	}
	
	/**
	 * Hides all arrows first, so at most one arrow shows after any tap. Tapping the open header
	 * closes it. Tapping another header moves the panel to that header.
	 */
	public void witchCliked(View v){
		leftArrow.setVisibility(View.INVISIBLE);
		middleArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
		
		if(leftLayout == v){
			if(selectedLayout == v){
				selectedLayout = null;
				onUnSelected();
			}else{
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
			}else{
				selectedLayout = (LinearLayout) v;
				
				onRightSelected();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(leftLayout == v){
			witchCliked(v);
		}else if(middleLayout == v){
			witchCliked(v);
		}else if(rightLayout == v){
			witchCliked(v);
		}else if(mEditText == v){
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == leftListView){
			// Tapping the category already highlighted does nothing, so the right list is not
			// reloaded.
			if(leftAdapter.selecte != position){
				leftAdapter.selecte = position;
				leftAdapter.notifyDataSetChanged();
						
				onLeftListSelectedChanged(position);
			}
		}else if(parent == rightListView){
			// The highlight is set before the change is handled, so the row shows as picked even
			// though the panel closes at once.
			rightListAdapter.selected = position;
			rightListAdapter.notifyDataSetChanged();
					
			onRightListSelectedChanged(parent, position);
		}else if(parent == mListView){
			Object object = parent.getItemAtPosition(position);
			if (object != null && object instanceof FMMerchant) {
				FMMerchant fm = (FMMerchant) object;
				XHUtils.launchMerchantHomePage(fm.getSid());
			}
		}else{
			super.onItemClick(parent, view, position, id);
		}
	}
	
	/**
	 * Lists the seven fixed categories by position; getItem returns null, so callers use the
	 * position, which is also the value sent as type.
	 */
	class LeftAdapter extends BaseAdapter{
		/**
		 * Highlighted row index, which can differ from the saved middlePosition while the user
		 * browses.
		 */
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
			View rView = convertView;
			TextView textView;
			if(convertView == null){
				rView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_findmerchantleft, null);
				
				textView = (TextView) rView.findViewById(R.id.text);	
				// Hides the divider that the shared row layout has; the right list keeps it.
				rView.findViewById(R.id.line).setVisibility(View.GONE);
				rView.setTag(textView);
			}else{
				textView = (TextView) rView.getTag();
			}
			
			// The highlighted row gets a white background and the others a grey one.
			if(position == selecte){
				rView.setBackgroundColor(Color.rgb(255,255,255));
			}else{
				rView.setBackgroundColor(Color.rgb(228, 228, 228));
			}
			
			switch (position) {
			case 0:
				textView.setText(R.string.fm_allclassify);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_all, 0, 0, 0);
				break;
			case 1:
				textView.setText(R.string.fm_cate);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_eat, 0, 0, 0);
				break;
			case 2:
				textView.setText(R.string.fm_live);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_stay, 0, 0, 0);
				break;
			case 3:
				textView.setText(R.string.fm_travel);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_travel, 0, 0, 0);
				break;
			case 4:
				textView.setText(R.string.fm_amusement);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_music, 0, 0, 0);
				break;
			case 5:
				textView.setText(R.string.fm_shop);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_money, 0, 0, 0);
				break;
			case 6:
				textView.setText(R.string.fm_journey);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_car, 0, 0, 0);
				break;
			default:
				break;
			}
			
			return rView;
		}
	}
	
	class rightAdapter extends SetBaseAdapter<NameObject>{
		
		/**
		 * Row drawn in orange; -1 highlights no row.
		 */
		private int selected = 0;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rView = convertView;
			TextView textView;
			if(convertView == null){
				rView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_findmerchantleft, null);
				
				textView = (TextView) rView.findViewById(R.id.text);
				rView.setTag(textView);
			}else{
				textView = (TextView) rView.getTag();
			}
			NameObject nameObject = (NameObject) getItem(position);			
			textView.setText(nameObject.getName());
			
			if(selected == position){
				textView.setTextColor(Color.rgb(255, 112, 0));
			}else{
				textView.setTextColor(Color.rgb(20, 20, 20));
			}
			
			return rView;
		}
		
	}
	
	/**
	 * Category 0 uses the eight shared sort options. Categories 1 to 6 use the eleven-entry list,
	 * with entry 8 renamed for that category (for example, the food label for 1). Because the
	 * rename is made on the shared object, the last category chosen sets the label.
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
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_FMGetPageParameters){
			if(event.isSuccess()){
				Map<Integer, List<FMClassification>> map = (Map<Integer, List<FMClassification>>) event.getReturnParamAtIndex(0);
				
				// Map keys 1 to 6 match the LeftAdapter positions; category 0 gets no server
				// entries and keeps only its "all" entry.
				foodSub.addAll(FMClassification.parseNameObject(map.get(1)));
				staySub.addAll(FMClassification.parseNameObject(map.get(2)));
				travelSub.addAll(FMClassification.parseNameObject(map.get(3)));
				amusementSub.addAll(FMClassification.parseNameObject(map.get(4)));
				shopSub.addAll(FMClassification.parseNameObject(map.get(5)));
				tripSub.addAll(FMClassification.parseNameObject(map.get(6)));

				// Appended after the five distance entries, so server areas start at position 5.
				locationType.addAll((List<NameObject>) event.getReturnParamAtIndex(1));
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_FMGetMerchantList){
			if(event.isSuccess()){
				last = (String) event.getReturnParamAtIndex(0);
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(1);			
				List<FMMerchant> list = (List<FMMerchant>) event.getReturnParamAtIndex(2);			
				
				// A first-page response replaces the whole list, so results from earlier filters
				// are dropped.
				merchantAdapter.replaceAll(list);
				mListView.hasMoreLoad(hasmore);
			}
		}
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_FMGetMerchantListBL){
			if(event.isSuccess()){
				last = (String) event.getReturnParamAtIndex(0);
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(1);			
				List<FMMerchant> list = (List<FMMerchant>) event.getReturnParamAtIndex(2);			
				
				// A next-page response adds to the list already shown.
				merchantAdapter.addAll(list);
				mListView.hasMoreLoad(hasmore);
			}
		}
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Same filters as the last full request, but with the cursor from the latest response in
		// place of FIRST.
		pushEventLoad(XHEventCode.HTTP_FMGetMerchantListBL, point,cityID,area,search, distance, type, sort,order, ismap,last);		
	}

	@Override
	public void onStartRun(PulldownableListView view) {
	}
}
