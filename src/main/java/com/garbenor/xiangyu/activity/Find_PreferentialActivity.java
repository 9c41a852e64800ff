/*
 * Loads and shows a paged list of Preferential items, filtered by area, category and sort order,
 * in one of three modes picked by the left, middle and right tabs. Startup first resolves a city
 * id (from a saved value, or by matching a located city name against HTTP_FMGetCityList). It then
 * requests HTTP_FindParameter, whose result initData turns into the filter lists before
 * onselecteattention starts the first load. The three header rows open a popup of one or two
 * lists; a pick stores an index in the filtrate_* fields. onStartRun and onBottomLoad read those
 * indexes to build each HTTP_FindDiscount request, and the results return through
 * onRefreshEventEnd (replace) and onBottomLoadEventEnd (append), with lastid carried between
 * pages.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.amap.api.location.AMapLocation;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.model.City;
import com.garbenor.xiangyu.model.FMClassification;
import com.garbenor.xiangyu.model.FMDistrict;
import com.garbenor.xiangyu.model.FMMainClassification;
import com.garbenor.xiangyu.model.Preferential;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Find_PreferentialActivity extends BottomLoadActivity implements XLocationManager.OnGetLocationListener{

	private LinearLayout address = null;
	private LinearLayout food = null;
	private LinearLayout defaul = null;
	/**
	 * Header row whose popup is open, or null when closed; onRightListSelectedChanged uses it to
	 * decide which filter index a pick is written to.
	 */
	private LinearLayout currentSelected = null;
	private ImageView address_arrow = null,address_food = null,address_default = null;
	private TextView text_left,text_middle,text_right;
	private TextView left,middle,right;
	/**
	 * Active mode tab (left, middle or right); it selects request mode 1, 2 or 3 in onStartRun and
	 * onBottomLoad.
	 */
	private TextView curView;
	private ListView lleft,lright;
	private LinearLayout select;
	private Adapter adapter = null;
	private LeftAdapter leftAdapter = null;
	private rightAdapter rightAdapter_2 = null;
	/**
	 * The filter lists below stay null until initData runs after HTTP_FindParameter succeeds.
	 */
	private List<IdToString> distance = null;
	private List<IdToString> mall = null;
	private List<IdToString> eat = null;
	private List<IdToString> stay = null;
	private List<IdToString> travel = null;
	private List<IdToString> amusement = null;
	private List<IdToString> shop = null;
	private List<IdToString> journey = null;
	private List<IdToString> sort = null;
	/**
	 * Area list for the current mode: mall for the left and right tabs, distance for the middle
	 * tab; filtrate_area indexes into it.
	 */
	private List<IdToString> curarea;
	/**
	 * filtrate_area indexes curarea, filtrate_cate is the left-list row (0 for all, 1 to 6 for eat
	 * through journey), filtrate_child indexes that category's list (-1 only while filtrate_cate
	 * is 0), and filtrate_order indexes sort. Because filtrate_cate and filtrate_child are only
	 * committed together, filtrate_child is at least 0 whenever filtrate_cate is not 0.
	 */
	private int filtrate_area = 0;
	private int filtrate_cate = 0;
	private int filtrate_child = -1;
	private int filtrate_order = 0;
	private String cid;
	/**
	 * Paging cursor sent with each request; onStartRun resets it to "0", and every load result
	 * replaces it.
	 */
	private String lastid = "0";
	/**
	 * Set once initData has built the filter lists; until then onClick ignores every click.
	 */
	boolean positionsuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsCreateRefresh = false;
		super.onCreate(savedInstanceState);
		addViewInTitle(R.layout.titile_merchatpreferntial);
		init();
		adapter = new Adapter();
		mListView.setAdapter(adapter);
		leftAdapter = new LeftAdapter();
		lleft.setAdapter(leftAdapter);
		rightAdapter_2 = new rightAdapter();
		lright.setAdapter(rightAdapter_2);
		curView = left;
		// Loading stays off until initData enables it, because onStartRun reads filter lists that
		// are still null.
		mListView.setCanRun(false);
		// City id comes from the saved binding if there is one. Otherwise it comes from the last
		// known location's city, or failing that from a fresh location request answered in
		// onGetLocationFinished. Both non-saved paths go through HTTP_FMGetCityList and then
		// HTTP_FindParameter.
		cid = XHSharedPreferenceDefine.getStringValue("set_bind_city_id", "");
		if(TextUtils.isEmpty(cid)){
			AMapLocation l = XLocationManager.getLastKnownLocation();
			if(l!=null && !TextUtils.isEmpty(l.getCity())){
				cityName = l.getCity();
				// Drops a trailing R.string.shi character so the name can equal a City.getCity()
				// value in onEventRunEnd; isEmpty was checked, so the substring has at least one
				// character.
				if(cityName.substring(cityName.length()-1, cityName.length()).equals(getString(R.string.shi))){
					cityName = cityName.substring(0, cityName.length()-1);
				}
				pushEvent(XHEventCode.HTTP_FMGetCityList);
			}else{
				showXProgressDialog();
				setXProgressText(getString(R.string.toast_position));
				XLocationManager.requestGetLocation(this);
			}
		}else{
			pushEvent(XHEventCode.HTTP_FindParameter, cid);
		}
	}
	
	String cityName;
	@Override
	public void onGetLocationFinished(AMapLocation location, boolean bSuccess) {
		dismissXProgressDialog();
		if(bSuccess && !TextUtils.isEmpty(location.getCity())){
			cityName = location.getCity();
			if(cityName.substring(cityName.length()-1, cityName.length()).equals(getString(R.string.shi))){
				cityName = cityName.substring(0, cityName.length()-1);
			}
			pushEvent(XHEventCode.HTTP_FMGetCityList);
		}else{
			// On failure a fixed fallback city name (R.string.taian) is still looked up, so
			// startup continues instead of stopping.
			ToastManager.getInstance(this).show(R.string.toast_locate_fail);
			cityName = getString(R.string.taian);
			pushEvent(XHEventCode.HTTP_FMGetCityList);
		}
	}
	
	public String getCityId(){
		return "";
	}
	
	/**
	 * Binds the header rows, tabs and popup lists, and routes all their clicks and item clicks to
	 * this activity; the left tab starts selected to match curView = left.
	 */
	protected void init(){
		address = (LinearLayout)findViewById(R.id.address);
		food = (LinearLayout)findViewById(R.id.food);
		defaul = (LinearLayout)findViewById(R.id.defaul);
		address_arrow = (ImageView)findViewById(R.id.address_arrow);
		address_arrow.setVisibility(View.INVISIBLE);
		address_food = (ImageView)findViewById(R.id.address_food);
		address_default = (ImageView)findViewById(R.id.address_default);
		text_left = (TextView)findViewById(R.id.text_left);
		text_middle = (TextView)findViewById(R.id.text_middle);
		text_right = (TextView)findViewById(R.id.text_right);
		left = (TextView)findViewById(R.id.left);
		middle = (TextView)findViewById(R.id.middle);
		right = (TextView)findViewById(R.id.right);
		select = (LinearLayout)findViewById(R.id.select);
		lleft = (ListView)findViewById(R.id.lleft);
		lright = (ListView)findViewById(R.id.lright);
		lleft.setOnItemClickListener(this);
		lright.setOnItemClickListener(this);
		address.setOnClickListener(this);
		food.setOnClickListener(this);
		defaul.setOnClickListener(this);
		left.setOnClickListener(this);
		middle.setOnClickListener(this);
		right.setOnClickListener(this);
		left.setSelected(true);
	}
	
	/**
	 * Builds every filter list from the server data: list2 supplies the districts, and list1
	 * entries with typeid 1 to 6 fill eat, stay, travel, amusement, shop and journey, matching
	 * left-list rows 1 to 6. Other typeids are ignored.
	 */
	protected void initData(List<FMMainClassification> list1,List<FMDistrict> list2){
		distance = new ArrayList<>();
		mall = new ArrayList<>();
		eat = new ArrayList<>();
		stay = new ArrayList<>();
		travel = new ArrayList<>();
		amusement = new ArrayList<>();
		shop = new ArrayList<>();
		journey = new ArrayList<>();
		sort = new ArrayList<>();
		
		// Each tid here is the value sent as the first filter argument in middle mode, in place of
		// the city id.
		distance.add(new IdToString( "500", getString(R.string.findpreferential_fivehundred)));
		distance.add(new IdToString("1000", getString(R.string.findpreferential_onethousand)));
		distance.add(new IdToString("2000", getString(R.string.findpreferential_twothousand)));
		distance.add(new IdToString("5000", getString(R.string.findpreferential_fivethousand)));
		
		// Row 0 is an "all" entry with tid "0", so filtrate_area 0 always means no district
		// filter.
		mall.add(new IdToString( "0", getString(R.string.findpreferential_allmall)));
		for(FMDistrict item:list2)
			mall.add(new IdToString( item.getId(), item.getName()));
		
		for(FMMainClassification item:list1)
		{
			if(item.getTypeid()==1)
			{
				// Each category list begins with its own "all" entry with tid "0", so picking row
				// 0 of a category sends sor "0".
				eat.add(new IdToString( "0", getString(R.string.findpreferential_cate_all)));
				for(FMClassification i:item.getTypelist())
					eat.add(new IdToString( i.getId(), i.getName()));
			}
			else if(item.getTypeid()==2)
			{
				stay.add(new IdToString( "0", getString(R.string.findpreferential_live_all)));
				for(FMClassification i:item.getTypelist())
					stay.add(new IdToString( i.getId(), i.getName()));
			}
			else if(item.getTypeid()==3)
			{
				travel.add(new IdToString( "0", getString(R.string.findpreferential_travel_all)));
				for(FMClassification i:item.getTypelist())
					travel.add(new IdToString( i.getId(), i.getName()));
			}
			else if(item.getTypeid()==4)
			{
				amusement.add(new IdToString( "0", getString(R.string.findpreferential_amusement_all)));
				for(FMClassification i:item.getTypelist())
					amusement.add(new IdToString( i.getId(), i.getName()));
			}
			else if(item.getTypeid()==5)
			{
				shop.add(new IdToString( "0", getString(R.string.findpreferential_shop_all)));
				for(FMClassification i:item.getTypelist())
					shop.add(new IdToString( i.getId(), i.getName()));
			}
			else if(item.getTypeid()==6)
			{
				journey.add(new IdToString( "0", getString(R.string.findpreferential_journey_all)));
				for(FMClassification i:item.getTypelist())
					journey.add(new IdToString( i.getId(), i.getName()));
			}
		}
		// Six base sort entries; the middle and right modes insert a seventh ("6") at index 6 and
		// the left mode removes it, so sort holds 6 or 7 entries.
		sort.add(new IdToString( "7", getString(R.string.findpreferential_recentlyrelease)));
		sort.add(new IdToString( "1", getString(R.string.findpreferential_card)));
		sort.add(new IdToString( "2", getString(R.string.findpreferential_group)));
		sort.add(new IdToString( "3", getString(R.string.findpreferential_discount)));
		sort.add(new IdToString( "4", getString(R.string.findpreferential_downtoup)));
		sort.add(new IdToString( "5", getString(R.string.findpreferential_uptodown)));
		
		positionsuccess = true;
		mListView.setCanRun(true);
	}
	
	/**
	 * A child stays highlighted only when the user returns to the committed category; any other
	 * category shows no highlight (-1). Row 0 has no child list, so it clears the right list and
	 * commits at once through onRightListSelectedChanged(-1), which stores filtrate_child -1 and
	 * filtrate_cate 0.
	 */
	protected void onLeftListSelectedChanged(int position)
	{
		if(position == filtrate_cate)
			rightAdapter_2.selected = filtrate_child;
		else
			rightAdapter_2.selected = -1;
		switch(position)
		{
		case 0:rightAdapter_2.replaceAll(null);onRightListSelectedChanged(-1);break;
		case 1:rightAdapter_2.replaceAll(eat);break;
		case 2:rightAdapter_2.replaceAll(stay);break;
		case 3:rightAdapter_2.replaceAll(travel);break;
		case 4:rightAdapter_2.replaceAll(amusement);break;
		case 5:rightAdapter_2.replaceAll(shop);break;
		case 6:rightAdapter_2.replaceAll(journey);break;
		}
	}
	
	/**
	 * Commits the pick into the field chosen by the open header, closes the popup and refreshes
	 * the header labels. It then posts a restart of the list load so it runs after the current
	 * click handling finishes.
	 */
	protected void onRightListSelectedChanged(int position){
		if(this.currentSelected==address){
			this.filtrate_area = position;
		}else if(this.currentSelected==food){
			this.filtrate_child = position;
			this.filtrate_cate = leftAdapter.selecte;
		}else if(this.currentSelected==defaul){
			this.filtrate_order = position;
		}
		currentSelected = null;
		onunselected();
		updateText();
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.setOnScrollListener(Find_PreferentialActivity.this);
				mListView.startRun();
			}
		});
	}
	
	/**
	 * Switches to the left mode with mall areas and no distance sort. All filters are reset to
	 * defaults: with 7 entries, index 6 is removed, and filtrate_order returns to 0 before
	 * updateText reads sort. It also performs the first load after initData.
	 */
	protected void onselecteattention(){
		this.curView = left;
		curarea = mall;
		if(sort.size()==7)sort.remove(6);
		filtrate_area = 0;
		filtrate_cate = 0;
		filtrate_child = -1;
		filtrate_order = 0;
		currentSelected = null;
		onunselected();
		updateText();
		
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.setOnScrollListener(Find_PreferentialActivity.this);
				mListView.startRun();
			}
		});
	}
	
	/**
	 * Switches to the middle mode, using distance radii as areas and adding the distance sort
	 * entry at index 6 if it is missing; all filters reset as in the left mode.
	 */
	protected void onselectearound(){
		this.curView = middle;
		curarea = distance;
		if(sort.size()!=7)sort.add(6,new IdToString("6", getString(R.string.findpreferential_distance)));
		filtrate_area = 0;
		filtrate_cate = 0;
		filtrate_child = -1;
		filtrate_order = 0;
		currentSelected = null;
		onunselected();
		updateText();
		
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.setOnScrollListener(Find_PreferentialActivity.this);
				mListView.startRun();
			}
		});
	}
	
	/**
	 * Switches to the right mode, using mall areas like the left mode but keeping the distance
	 * sort entry.
	 */
	protected void onselectecity(){
		this.curView = right;
		curarea = mall;
		if(sort.size()!=7)sort.add(6,new IdToString("6", getString(R.string.findpreferential_distance)));
		filtrate_area = 0;
		filtrate_cate = 0;
		filtrate_child = -1;
		filtrate_order = 0;
		currentSelected = null;
		onunselected();
		updateText();
		
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.setOnScrollListener(Find_PreferentialActivity.this);
				mListView.startRun();
			}
		});
	}
	
	/**
	 * Closes the popup and hides all three header arrows.
	 */
	protected void onunselected(){
		address_arrow.setVisibility(View.INVISIBLE);
		address_food.setVisibility(View.INVISIBLE);
		address_default.setVisibility(View.INVISIBLE);
		select.setVisibility(View.GONE);
	}
	
	/**
	 * Area popup: only the right list is shown, filled from curarea with the committed area
	 * highlighted.
	 */
	protected void onleftSelected(){
		address_arrow.setVisibility(View.VISIBLE);
		select.setVisibility(View.VISIBLE);
		lleft.setVisibility(View.GONE);
		lright.setVisibility(View.VISIBLE);
		rightAdapter_2.selected = filtrate_area;
		rightAdapter_2.replaceAll(curarea);
	}
	
	/**
	 * Category popup: both lists are shown; the left list restores the committed category, and the
	 * right list shows that category's children with the committed child highlighted.
	 */
	protected void onmiddleSelected(){
		address_food.setVisibility(View.VISIBLE);
		select.setVisibility(View.VISIBLE);
		lleft.setVisibility(View.VISIBLE);
		lright.setVisibility(View.VISIBLE);
		leftAdapter.selecte = filtrate_cate;
		leftAdapter.notifyDataSetChanged();
		rightAdapter_2.selected = filtrate_child;
		switch(leftAdapter.selecte)
		{
		case 0:rightAdapter_2.replaceAll(null);break;
		case 1:rightAdapter_2.replaceAll(eat);break;
		case 2:rightAdapter_2.replaceAll(stay);break;
		case 3:rightAdapter_2.replaceAll(travel);break;
		case 4:rightAdapter_2.replaceAll(amusement);break;
		case 5:rightAdapter_2.replaceAll(shop);break;
		case 6:rightAdapter_2.replaceAll(journey);break;
		}
	}
	
	/**
	 * Sort popup: only the right list is shown, filled from sort with the committed order
	 * highlighted.
	 */
	protected void onrightSelected(){
		address_default.setVisibility(View.VISIBLE);
		select.setVisibility(View.VISIBLE);
		lleft.setVisibility(View.GONE);
		lright.setVisibility(View.VISIBLE);
		rightAdapter_2.selected = filtrate_order;
		rightAdapter_2.replaceAll(sort);
	}
	
	/**
	 * Tapping the header whose popup is open closes it; tapping another header switches the popup
	 * to that header. All arrows are hidden first, so only the newly opened header shows its
	 * arrow.
	 */
	public void witchCliked(View v){
		address_arrow.setVisibility(View.INVISIBLE);
		address_food.setVisibility(View.INVISIBLE);
		address_default.setVisibility(View.INVISIBLE);
		if(address==v){
			if(currentSelected == v){
				currentSelected = null;
				onunselected();
			}else{
				currentSelected = (LinearLayout) v;
				onleftSelected();
			}
		}else if(food==v){
			if(currentSelected == v){
				currentSelected = null;
				onunselected();
			}else{
				currentSelected = (LinearLayout) v;
				onmiddleSelected();
			}
		}else if(defaul==v){
			if(currentSelected == v){
				currentSelected = null;
				onunselected();
			}else{
				currentSelected = (LinearLayout) v;
				onrightSelected();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(positionsuccess){
			if(address==v){
				witchCliked(v);
			}else if(food==v){
				witchCliked(v);
			}else if(defaul==v){
				witchCliked(v);
			}
			// A tab only reacts when it differs from the active one, so tapping the current tab
			// does not reset the filters.
			if(left==v && curView!=left){
				onselecteattention();
				left.setSelected(true);
				middle.setSelected(false);
				right.setSelected(false);
			}else if(middle==v && curView!=middle){
				onselectearound();
				left.setSelected(false);
				middle.setSelected(true);
				right.setSelected(false);
			}else if(right==v && curView!=right){
				onselectecity();
				left.setSelected(false);
				middle.setSelected(false);
				right.setSelected(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reselecting the current category row does nothing. A right-list pick is committed at
		// once, even if it is the row already selected. A tap on a result opens its detail screen,
		// passing the item's did under the "did" key.
		if(parent==lleft){
			if(leftAdapter.selecte != position){
				leftAdapter.selecte = position;
				leftAdapter.notifyDataSetChanged();
				onLeftListSelectedChanged(position);
			}
		}else if(parent==lright){
			rightAdapter_2.selected = position;
			rightAdapter_2.notifyDataSetChanged();
			onRightListSelectedChanged(position);
		}else{
			Object item = parent.getItemAtPosition(position);
			if(item!=null && item instanceof Preferential){
				Preferential itemPreferential = (Preferential) item;
				Bundle bundle = new Bundle();
				bundle.putString("did", itemPreferential.getDid());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantfreferentialActivity.class, bundle,0,false);
			}
		}
	}
	
	/**
	 * Fixed seven category rows whose positions match filtrate_cate values and the category lists;
	 * selecte is the highlighted row.
	 */
	class LeftAdapter extends BaseAdapter{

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
			TextView text ;
			if(convertView==null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_findpreferentialleft, null);
				text = (TextView) convertView.findViewById(R.id.text);
				convertView.findViewById(R.id.line).setVisibility(View.GONE);
				convertView.setTag(text);
			}else{
				text = (TextView) convertView.getTag();
			}
			// The selected row gets a white background with orange text; the other rows get a gray
			// background with dark text.
			if(position==selecte){
				convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			}else{
				convertView.setBackgroundColor(Color.rgb(228, 228, 228));
			}
			if(selecte==position){
				text.setTextColor(Color.rgb(255, 112, 0));
			}else{
				text.setTextColor(Color.rgb(32, 32, 32));
			}
			switch(position){
			case 0:text.setText(R.string.findpreferential_allclassify);text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_all, 0, 0, 0);break;
			case 1:text.setText(R.string.findpreferential_cate);text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_eat, 0, 0, 0);break;
			case 2:text.setText(R.string.findpreferential_live);text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_stay, 0, 0, 0);break;
			case 3:text.setText(R.string.findpreferential_travel);text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_travel, 0, 0, 0);break;
			case 4:text.setText(R.string.findpreferential_amusement);text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_music, 0, 0, 0);break;
			case 5:text.setText(R.string.findpreferential_shop);text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_money, 0, 0, 0);break;
			case 6:text.setText(R.string.findpreferential_journey);text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_car, 0, 0, 0);break;
			}
			return convertView;
		}
	}
	
	/**
	 * Shows each IdToString label; selected is the highlighted position, and -1 highlights
	 * nothing.
	 */
	class rightAdapter extends SetBaseAdapter<IdToString>{
		
		private int selected = 0;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text ;
			if(convertView==null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_findpreferentialleft, null);
				text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(text);
			}else{
				text = (TextView) convertView.getTag();
			}
			IdToString item = (IdToString) getItem(position);
			text.setText(item.type);
			if(selected==position){
				text.setTextColor(Color.rgb(255, 112, 0));
			}else{
				text.setTextColor(Color.rgb(20, 20, 20));
			}
			return convertView;
		}
	}
	
	/**
	 * Sets the area and sort header labels from the committed indexes; the category label is set
	 * in onStartRun and onBottomLoad instead.
	 */
	private void updateText(){
		text_left.setText(curarea.get(filtrate_area).type);
		text_right.setText(sort.get(filtrate_order).type);
	}
	
	protected class Adapter extends SetBaseAdapter<Preferential>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_findpreferential, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.setValue((Preferential)getItem(position));
			return convertView;
		}
	}
	
	protected class ViewHolder{
		
		public ImageView image;
		public TextView text_1,text_2_1,text_2_2,text_2_3,text_2_4,text_3_1,text_3_2,text_3_3;
		
		public ViewHolder(View view){
			image = (ImageView)view.findViewById(R.id.image);
			text_1 = (TextView)view.findViewById(R.id.text_1);
			text_2_1 = (TextView)view.findViewById(R.id.text_2_1);
			text_2_2 = (TextView)view.findViewById(R.id.text_2_2);
			text_2_3 = (TextView)view.findViewById(R.id.text_2_3);
			text_2_4 = (TextView)view.findViewById(R.id.text_2_4);
			text_3_1 = (TextView)view.findViewById(R.id.text_3_1);
			text_3_2 = (TextView)view.findViewById(R.id.text_3_2);
			text_3_3 = (TextView)view.findViewById(R.id.text_3_3);
		}
		
		/**
		 * The group fields are shown only when getIsgroup is TRUE, and a null value counts as
		 * false. INVISIBLE keeps their space so the row layout does not shift.
		 */
		public void setValue(Preferential object){
			XHApplication.setBitmapEx(image, object.getPic(), R.drawable.default_pic_126);
			text_1.setText(object.getName());
			text_2_1.setText(object.getDeal());
			text_2_2.setText(object.getPrice());
			text_2_3.setText(object.getOriginal());
			text_2_4.setText(object.getDealnum());
			if(object.getIsgroup()!=null && object.getIsgroup()){
				text_3_1.setVisibility(View.VISIBLE);
				text_3_2.setVisibility(View.VISIBLE);
				text_3_1.setText(object.getGroupDeal());
				text_3_2.setText(object.getGroup());
			}else{
				text_3_1.setVisibility(View.INVISIBLE);
				text_3_2.setVisibility(View.INVISIBLE);
			}
			text_3_3.setText(object.getDistance());
		}
	}
	
	/**
	 * Inflates the layout centered in the title bar; an id of 0 adds nothing and returns null.
	 */
	public View addViewInTitle(int viewLayoutID)
	{
		View view = null;
		if(viewLayoutID!=0 )
		{
			view = LayoutInflater.from(this).inflate(viewLayoutID,null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mRelativeLayoutTitle.addView(view,layoutParams);
		}
		return view;
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		String sor = "0";
		String name = "";
		switch(filtrate_cate){
		case 0:name = getString(R.string.findpreferential_allclassify);break;
		case 1:sor = eat.get(filtrate_child).tid;name = eat.get(filtrate_child).type;break;
		case 2:sor = stay.get(filtrate_child).tid;name = stay.get(filtrate_child).type;break;
		case 3:sor = travel.get(filtrate_child).tid;name = travel.get(filtrate_child).type;break;
		case 4:sor = amusement.get(filtrate_child).tid;name = amusement.get(filtrate_child).type;break;
		case 5:sor = shop.get(filtrate_child).tid;name = shop.get(filtrate_child).type;break;
		case 6:sor = journey.get(filtrate_child).tid;name = journey.get(filtrate_child).type;break;
		}
		text_middle.setText(name);
		if(this.curView==left){
  			pushEventLoad(XHEventCode.HTTP_FindDiscount, 1, cid, mall.get(filtrate_area).tid, filtrate_cate+"", sor, sort.get(filtrate_order).tid, lastid);
		}else if(this.curView==middle){
			pushEventLoad(XHEventCode.HTTP_FindDiscount, 2, distance.get(filtrate_area).tid, null, filtrate_cate+"", sor, sort.get(filtrate_order).tid, lastid);
		}else if(this.curView==right){
			pushEventLoad(XHEventCode.HTTP_FindDiscount, 3, cid, mall.get(filtrate_area).tid, filtrate_cate+"", sor, sort.get(filtrate_order).tid, lastid);
		}
	}
	@Override
	public void onStartRun(PulldownableListView view) {
		String sor = "0";
		String name = "";
		lastid = "0";
		switch(filtrate_cate){
		case 0:name = getString(R.string.findpreferential_allclassify);break;
		case 1:sor = eat.get(filtrate_child).tid;name = eat.get(filtrate_child).type;break;
		case 2:sor = stay.get(filtrate_child).tid;name = stay.get(filtrate_child).type;break;
		case 3:sor = travel.get(filtrate_child).tid;name = travel.get(filtrate_child).type;break;
		case 4:sor = amusement.get(filtrate_child).tid;name = amusement.get(filtrate_child).type;break;
		case 5:sor = shop.get(filtrate_child).tid;name = shop.get(filtrate_child).type;break;
		case 6:sor = journey.get(filtrate_child).tid;name = journey.get(filtrate_child).type;break;
		}
		text_middle.setText(name);
		if(this.curView==left){
			pushEventRefresh(XHEventCode.HTTP_FindDiscount,1, cid, mall.get(filtrate_area).tid, filtrate_cate+"", sor, sort.get(filtrate_order).tid, lastid);
		}else if(this.curView==middle){
			pushEventRefresh(XHEventCode.HTTP_FindDiscount,2, distance.get(filtrate_area).tid, null, filtrate_cate+"", sor, sort.get(filtrate_order).tid, lastid);
		}else if(this.curView==right){
			pushEventRefresh(XHEventCode.HTTP_FindDiscount,3, cid, mall.get(filtrate_area).tid, filtrate_cate+"", sor, sort.get(filtrate_order).tid, lastid);
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		List<Preferential> tem = (List<Preferential>)event.getReturnParamAtIndex(0);
		lastid = (String) event.getReturnParamAtIndex(1);
		mListView.hasMoreLoad((Boolean) event.getReturnParamAtIndex(2));
		adapter.replaceAll(tem);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode()==XHEventCode.HTTP_FindParameter){
			if(event.isSuccess()){
				List<FMMainClassification> list1 = (List<FMMainClassification>)event.getReturnParamAtIndex(0);
				List<FMDistrict> list2 = (List<FMDistrict>)event.getReturnParamAtIndex(1);
				initData(list1, list2);
				onselecteattention();
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_FMGetCityList){
			if(event.isSuccess()){
				List<City> cities = (List<City>)event.getReturnParamAtIndex(0);
				this.cities = cities;
				if(!TextUtils.isEmpty(cityName)){
					for(City city : cities){
						if(city.getCity().equals(cityName)){
							cid = city.getCid();
							pushEvent(XHEventCode.HTTP_FindParameter, cid);
							break;
						}
					}
				}
			}
		}
	}
	
	List<City> cities;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		// On success the new page is appended, and the cursor and has-more flag are updated for
		// the next load.
		super.onBottomLoadEventEnd(event);
		if(event.isSuccess()){
			List<Preferential> tem = (List<Preferential>)event.getReturnParamAtIndex(0);
			lastid = (String) event.getReturnParamAtIndex(1);
			mListView.hasMoreLoad((Boolean) event.getReturnParamAtIndex(2));
			adapter.addAll(tem);
		}
	}
	/**
	 * Pairs tid, the value sent in requests, with type, the label shown in the lists and headers.
	 */
	public class IdToString
	{
		public IdToString(String tid,String type)
		{
			this.tid = tid;
			this.type = type;
		}
		public String tid;
		public String type;
	}
}
