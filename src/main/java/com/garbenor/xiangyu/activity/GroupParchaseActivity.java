/*
 * Shows a paged list of group-purchase deals that can be filtered by area, by category and
 * subcategory, and by sort order. Startup first finds a city id. It reads a saved preference if
 * one exists; otherwise it uses a located city name, matches it against the HTTP_FMGetCityList
 * result, and then runs HTTP_FindParameter. The categories and districts that come back are built
 * by initData into IdToString option lists, and only then can the list run. The three header tabs
 * open a drop-down panel. Picking a right-hand row stores its index in a filtrate_* field and
 * restarts the list. onStartRun then replaces the rows and onBottomLoad appends more, using lastid
 * as the paging cursor.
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
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.im.IMKernel;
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
import com.garbenor.xiangyu.model.Groupplaza;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the location callback so a fresh fix can be requested when no cached location holds a
 * city.
 */
public class GroupParchaseActivity extends BottomLoadActivity implements XLocationManager.OnGetLocationListener{

	/**
	 * The three header tabs: area, category and order. Clicks are matched by comparing views by
	 * identity against these fields.
	 */
	private LinearLayout address=null,food=null,defaul=null;
	/**
	 * The tab whose panel is open, or null when the panel is closed. onRightListSelectedChanged
	 * reads it to decide which filter field receives the picked index.
	 */
	private LinearLayout currentSelected;
	private ImageView address_arrow=null,address_food=null,address_default=null;
	private LinearLayout select;
	private ListView lleft,lright;
	private Adapter adapter = null;
	private rightAdapter rightListAdapter = null;
	private LeftAdapter leftAdapter = null;
	private TextView text_left,text_middle,text_right;
	
	/**
	 * Option lists that stay null until initData fills them. Index 0 of mall and of each category
	 * list is an "all" entry whose id is "0".
	 */
	private List<IdToString> mall = null;
	private List<IdToString> eat = null;
	private List<IdToString> stay = null;
	private List<IdToString> travel = null;
	private List<IdToString> amusement = null;
	private List<IdToString> shop = null;
	private List<IdToString> journey = null;
	private List<IdToString> sort = null;
	/**
	 * The filters are held as list positions, not ids. filtrate_area indexes mall, filtrate_cate
	 * is a left-row number from 0 to 6, filtrate_child indexes that category's list, and
	 * filtrate_order indexes sort. The ids are looked up only when a request is built.
	 */
	private int filtrate_area = 0;
	private int filtrate_cate = 0;
	private int filtrate_child = -1;
	private int filtrate_order =0;
	/**
	 * Paging cursor sent with each request. It is reset to "0" on a fresh run and replaced by the
	 * value each result returns.
	 */
	private String lastid = "0";
	String cityName;
	private String cid;
	/**
	 * Becomes true only in initData; onClick ignores tab clicks until then because the option
	 * lists are still null.
	 */
	boolean positionsuccess = false;
	
	List<City> cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the base class already sees false while it creates.
		// The first load waits until the filter parameters have arrived.
		mIsCreateRefresh = false;
		super.onCreate(savedInstanceState);
		// Must run before the adapters are attached, because lleft and lright are only assigned
		// inside init.
		init();
		
		adapter = new Adapter();
		mListView.setAdapter(adapter);
		
		leftAdapter = new LeftAdapter();
		lleft.setAdapter(leftAdapter);
		
		rightListAdapter = new rightAdapter();
		lright.setAdapter(rightListAdapter);
		
		// Keeps the list from running until initData re-enables it.
		mListView.setCanRun(false);
		addTextButtonInTitleRight(R.string.findpreferential_mygroup);//right Button
		// A saved city id skips both location and the city-list lookup and goes straight to the
		// parameter request.
		cid=XHSharedPreferenceDefine.getStringValue("set_bind_city_id", "");
		if(TextUtils.isEmpty(cid)){
			AMapLocation l=XLocationManager.getLastKnownLocation();
			if(l!=null && !TextUtils.isEmpty(l.getCity())){
				cityName=l.getCity();
				// Drops the last character when it equals R.string.shi, so the located name
				// matches the names in the city list. A four-character name ending in it is
				// compared as three characters. The isEmpty check above guarantees length is at
				// least 1.
				if(cityName.substring(cityName.length()-1,cityName.length()).equals(getString(R.string.shi))){
					cityName=cityName.substring(0,cityName.length()-1);
				}
				pushEvent(XHEventCode.HTTP_FMGetCityList);
			}else{
				// The dialog stays up until onGetLocationFinished dismisses it.
				showXProgressDialog();
				setXProgressText(getString(R.string.toast_position));
				XLocationManager.requestGetLocation(this);
			}
		}else{
			pushEvent(XHEventCode.HTTP_FindParameter,cid);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.find_groupparchase;
		baseAttribute.mActivityLayoutId = R.layout.activity_find_preferential;
	}

	@Override
	public void onGetLocationFinished(AMapLocation l, boolean bSuccess) {
		dismissXProgressDialog();
		// On failure the code falls back to the fixed city name R.string.taian, so the city-list
		// request is sent in both branches.
		if(bSuccess && !TextUtils.isEmpty(l.getCity())){
			cityName=l.getCity();
			if(cityName.substring(cityName.length()-1,cityName.length()).equals(getString(R.string.shi))){
				cityName=cityName.substring(0,cityName.length()-1);
			}
			pushEvent(XHEventCode.HTTP_FMGetCityList);
		}else{
			ToastManager.getInstance(this).show(R.string.toast_locate_fail);
			cityName=getString(R.string.taian);
			pushEvent(XHEventCode.HTTP_FMGetCityList);
		}
	}
	
	public String getCityId(){
		return "";
	}
	
	protected void init() {

		address = (LinearLayout) findViewById(R.id.address);
		food = (LinearLayout) findViewById(R.id.food);
		defaul = (LinearLayout) findViewById(R.id.defaul);
		address_arrow = (ImageView) findViewById(R.id.address_arrow);
		// The three indicator images mark which tab's panel is open; none is shown at start.
		address_arrow.setVisibility(View.INVISIBLE);
		address_food = (ImageView) findViewById(R.id.address_food);
		address_default = (ImageView) findViewById(R.id.address_default);
		text_left = (TextView) findViewById(R.id.text_left);
		text_middle = (TextView) findViewById(R.id.text_middle);
		text_right = (TextView) findViewById(R.id.text_right);
		select = (LinearLayout) findViewById(R.id.select);
		lleft = (ListView) findViewById(R.id.lleft);
		lright = (ListView) findViewById(R.id.lright);
		// Both panel lists and the main list report to the same onItemClick, which tells them
		// apart by the parent view.
		lleft.setOnItemClickListener(this);
		lright.setOnItemClickListener(this);

		address.setOnClickListener(this);
		food.setOnClickListener(this);
		defaul.setOnClickListener(this);
	}
	/**
	 * Every category list starts with its own "all" entry at index 0, so a child index of 0 means
	 * the whole category. A typeid outside 1 to 6 is ignored. A repeated typeid appends a second
	 * "all" entry and its items to the same list.
	 */
	protected void initData(List<FMMainClassification> c,List<FMDistrict> city){
		mall = new ArrayList<IdToString>();
		eat = new ArrayList<IdToString>();
		stay = new ArrayList<IdToString>();
		travel = new ArrayList<IdToString>();
		amusement = new ArrayList<IdToString>();
		shop = new ArrayList<IdToString>();
		journey = new ArrayList<IdToString>();
		sort = new ArrayList<IdToString>();
		
		mall.add(new IdToString("0",getString(R.string.findpreferential_allmall)));
		for(FMDistrict item:city){
			mall.add(new IdToString(item.getId(),item.getName()));
		}
		for(FMMainClassification item:c){
			if(item.getTypeid()==1){
				eat.add(new IdToString("0",getString(R.string.findpreferential_cate_all)));
				for(FMClassification i:item.getTypelist()){
					eat.add(new IdToString(i.getId(),i.getName()));
				}
			}else if(item.getTypeid()==2){
				stay.add(new IdToString("0",getString(R.string.findpreferential_live_all)));
				for(FMClassification i:item.getTypelist()){
					stay.add(new IdToString(i.getId(),i.getName()));
				}
			}else if(item.getTypeid()==3){
				travel.add(new IdToString("0",getString(R.string.findpreferential_travel_all)));
				for(FMClassification i:item.getTypelist()){
					travel.add(new IdToString(i.getId(),i.getName()));
				}
			}else if(item.getTypeid()==4){
				amusement.add(new IdToString("0",getString(R.string.findpreferential_amusement_all)));
				for(FMClassification i:item.getTypelist()){
					amusement.add(new IdToString(i.getId(),i.getName()));
				}
			}else if(item.getTypeid()==5){
				shop.add(new IdToString("0",getString(R.string.findpreferential_shop_all)));
				for(FMClassification i:item.getTypelist()){
					shop.add(new IdToString(i.getId(),i.getName()));
				}
			}else if(item.getTypeid()==6){
				journey.add(new IdToString("0",getString(R.string.findpreferential_journey_all)));
				for(FMClassification i:item.getTypelist()){
					journey.add(new IdToString(i.getId(),i.getName()));
				}
			}
		}
		// Sort entry positions differ from the ids they send: index 0 sends "5" and indices 1 to 4
		// send "1" to "4". The default filtrate_order of 0 therefore requests order "5".
		sort.add(new IdToString("5",getString(R.string.findpreferential_recentlygroup)));
		sort.add(new IdToString("1",getString(R.string.findpreferential_card)));
		sort.add(new IdToString("2",getString(R.string.findpreferential_distance)));
		sort.add(new IdToString("3",getString(R.string.findpreferential_discount)));
		sort.add(new IdToString("4",getString(R.string.findpreferential_count)));

		// Both flags flip only after every option list exists, which enables tab clicks and list
		// loading together.
		positionsuccess = true;
		mListView.setCanRun(true);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		Bundle b=new Bundle();
		b.putString("did", IMKernel.getLocalUser());
		b.putBoolean("user_group", true);
		launchActivity(GroupPurchaseListActivity.class,b);
	}
	/**
	 * Restores the committed subcategory highlight only when the user returns to the committed
	 * category; any other category shows no highlight. Changing rows here does not commit anything
	 * except row 0.
	 */
	protected void onLeftListSelectedChanged(int position){
		if(position==filtrate_cate)
			rightListAdapter.selected = filtrate_child;
		else{
			rightListAdapter.selected = -1;
		}
		switch (position) {
		case 0:
			rightListAdapter.replaceAll(null);
			// "All categories" has no subcategories, so it commits at once with child -1.
			// onRightListSelectedChanged then stores filtrate_cate 0 from leftAdapter.selecte, and
			// case 0 of the request builders never reads filtrate_child.
			onRightListSelectedChanged(-1);
			break;
		case 1:
			rightListAdapter.replaceAll(eat);
			break;
		case 2:
			rightListAdapter.replaceAll(stay);
			break;
		case 3:
			rightListAdapter.replaceAll(travel);
			break;
		case 4:
			rightListAdapter.replaceAll(amusement);
			break;
		case 5:
			rightListAdapter.replaceAll(shop);
			break;
		case 6:
			rightListAdapter.replaceAll(journey);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Writes the picked index into the field that belongs to the open tab, closes the panel, and
	 * restarts loading. The restart is posted so it runs after the current click has been handled.
	 * startRun leads to onStartRun, which rebuilds the request from the new fields.
	 */
	protected void onRightListSelectedChanged(int position){
		if(currentSelected==address){
			filtrate_area = position;
		}else if(currentSelected==food){
			filtrate_child = position;
			// The category is committed only together with a subcategory, so browsing left rows
			// without picking a right row leaves the active filter unchanged.
			filtrate_cate = leftAdapter.selecte;
		}else if(currentSelected==defaul){
			filtrate_order = position;
		}
		currentSelected = null;
		onunselected();
		mListView.post(new Runnable() {
			
			@Override
			public void run() {
				mListView.setOnScrollListener(GroupParchaseActivity.this);
				mListView.startRun();
			}
		});
	}
	protected void onunselected(){
		address_arrow.setVisibility(View.INVISIBLE);
		address_food.setVisibility(View.INVISIBLE);
		address_default.setVisibility(View.INVISIBLE);
		select.setVisibility(View.GONE);
	}
	/**
	 * The area tab uses only the right list, filled with districts and highlighting the committed
	 * area.
	 */
	protected void onleftSelected(){
		address_arrow.setVisibility(View.VISIBLE);
		select.setVisibility(View.VISIBLE);
		lleft.setVisibility(View.GONE);
		lright.setVisibility(View.VISIBLE);
		rightListAdapter.selected = filtrate_area; 
		rightListAdapter.replaceAll(mall);
	}
	/**
	 * Reopens on the committed category and subcategory so the panel matches the active filter.
	 * The row-to-list mapping is the same one onLeftListSelectedChanged uses.
	 */
	protected void onmiddleSelected(){
		address_food.setVisibility(View.VISIBLE);
		select.setVisibility(View.VISIBLE);
		lleft.setVisibility(View.VISIBLE);
		lright.setVisibility(View.VISIBLE);
		leftAdapter.selecte = filtrate_cate;
		leftAdapter.notifyDataSetChanged();
		rightListAdapter.selected = filtrate_child;
		switch (leftAdapter.selecte) {
		case 0:
			rightListAdapter.replaceAll(null);
			break;
		case 1:
			rightListAdapter.replaceAll(eat);
			break;
		case 2:
			rightListAdapter.replaceAll(stay);
			break;
		case 3:
			rightListAdapter.replaceAll(travel);
			break;
		case 4:
			rightListAdapter.replaceAll(amusement);
			break;
		case 5:
			rightListAdapter.replaceAll(shop);
			break;
		case 6:
			rightListAdapter.replaceAll(journey);
			break;

		default:
			break;
		}
	}
	/**
	 * The order tab shows only the sort options, highlighting the committed order.
	 */
	protected void onrightSelected(){
		address_default.setVisibility(View.VISIBLE);
		select.setVisibility(View.VISIBLE);
		lleft.setVisibility(View.GONE);
		lright.setVisibility(View.VISIBLE);
		rightListAdapter.selected = filtrate_order;
		rightListAdapter.replaceAll(sort);
	}
	/**
	 * Clears every indicator first, then toggles. Clicking the open tab closes the panel; clicking
	 * another tab switches the panel's content without closing it.
	 */
	public void witchCliked(View v){
		address_arrow.setVisibility(View.INVISIBLE);
		address_food.setVisibility(View.INVISIBLE);
		address_default.setVisibility(View.INVISIBLE);
		if(address==v){
			if(currentSelected==v){
				currentSelected = null;
				onunselected();
			}
			else{
				currentSelected = (LinearLayout) v;
				onleftSelected();
			}
		}else if(food==v){
			if(currentSelected==v){
				currentSelected = null;
				onunselected();
			}else
			{
				currentSelected = (LinearLayout) v;
				onmiddleSelected();
			}
		}else if(defaul==v){
			if(currentSelected==v){
				currentSelected = null;
				onunselected();
			}else
			{
				currentSelected = (LinearLayout) v;
				onrightSelected();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(positionsuccess)
			if(address==v){
				witchCliked(v);
			}else if(food==v){
				witchCliked(v);
			}else if(defaul==v){
				witchCliked(v);
			}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(parent==lleft){
			// Tapping the row that is already selected does nothing.
			if(leftAdapter.selecte!=position){
				leftAdapter.selecte = position;
				leftAdapter.notifyDataSetChanged();
				onLeftListSelectedChanged(position);
			}
		}else if(parent==lright){
			rightListAdapter.selected = position;
			rightListAdapter.notifyDataSetChanged();
			onRightListSelectedChanged(position);
		}else{
			// The main list's positions are offset by one from the adapter, so position 1 maps to
			// item 0.
			Groupplaza itemPreferential = (Groupplaza) adapter.getItem(position-1);
			Bundle b = new Bundle();
			b.putString("gid", itemPreferential.getGid());
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,GroupPurchaseDetailActivity.class,b,0,false);
		}
	}
	
	/**
	 * Sets the area and order tab labels from the committed indices; the middle label is set by
	 * the request builders.
	 */
	private void updateText(){
		text_left.setText(mall.get(filtrate_area).type);
		text_right.setText(sort.get(filtrate_order).type);
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		String sor="0";
		String name="";
		switch (filtrate_cate) {
		case 0:
			name=getString(R.string.findpreferential_allclassify);
			break;
		case 1:
			sor=eat.get(filtrate_child).tid;
			name=eat.get(filtrate_child).type;
			break;
		case 2:
			sor=stay.get(filtrate_child).tid;
			name=stay.get(filtrate_child).type;
			break;
		case 3:
			sor=travel.get(filtrate_child).tid;
			name=travel.get(filtrate_child).type;
			break;
		case 4:
			sor=amusement.get(filtrate_child).tid;
			name=amusement.get(filtrate_child).type;
			break;
		case 5:
			sor=shop.get(filtrate_child).tid;
			name=shop.get(filtrate_child).type;
			break;
		case 6:
			sor=journey.get(filtrate_child).tid;
			name=journey.get(filtrate_child).type;
			break;
		default:
			break;
		}
		text_middle.setText(name);
		pushEventLoad(XHEventCode.HTTP_DiscountGroupPlaza,cid,mall.get(filtrate_area).tid,filtrate_cate+"",sor,sort.get(filtrate_order).tid,lastid);
	}
	
	@Override
	public void onStartRun(PulldownableListView view) {
		String sor="0";
		String name="";
		// Resetting the cursor makes the refresh start from the first page. With every filter at
		// its default, the request sends cid, "0", "0", "0", "5", "0".
		lastid="0";
		switch (filtrate_cate) {
		case 0:
			name=getString(R.string.findpreferential_allclassify);
			break;
		case 1:
			sor=eat.get(filtrate_child).tid;
			name=eat.get(filtrate_child).type;
			break;
		case 2:
			sor=stay.get(filtrate_child).tid;
			name=stay.get(filtrate_child).type;
			break;
		case 3:
			sor=travel.get(filtrate_child).tid;
			name=travel.get(filtrate_child).type;
			break;
		case 4:
			sor=amusement.get(filtrate_child).tid;
			name=amusement.get(filtrate_child).type;
			break;
		case 5:
			sor=shop.get(filtrate_child).tid;
			name=shop.get(filtrate_child).type;
			break;
		case 6:
			sor=journey.get(filtrate_child).tid;
			name=journey.get(filtrate_child).type;
			break;
		default:
			break;
		}
		text_middle.setText(name);
		// Only a refresh can follow a filter change, so the tab labels are refreshed only here.
		updateText();
		pushEventRefresh(XHEventCode.HTTP_DiscountGroupPlaza,cid,mall.get(filtrate_area).tid,filtrate_cate+"",sor,sort.get(filtrate_order).tid,lastid);
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Result slots hold the items at 0, the next cursor at 1 and the has-more flag at 2.
		List<Groupplaza> tem=(List<Groupplaza>)event.getReturnParamAtIndex(0);
		lastid=(String)event.getReturnParamAtIndex(1);
		mListView.hasMoreLoad((Boolean)event.getReturnParamAtIndex(2));
		// A refresh replaces the rows, while onBottomLoadEventEnd appends them.
		adapter.replaceAll(tem);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode()==XHEventCode.HTTP_FindParameter && event.isSuccess()){
			List<FMMainClassification> list1=(List<FMMainClassification>)event.getReturnParamAtIndex(0);
			List<FMDistrict> list2=(List<FMDistrict>)event.getReturnParamAtIndex(1);
			initData(list1, list2);
			// Posted for the same reason as in onRightListSelectedChanged; it also attaches the
			// scroll listener that drives bottom loading.
			mListView.post(new Runnable() {
				
				@Override
				public void run() {
					mListView.setOnScrollListener(GroupParchaseActivity.this);
					mListView.startRun();
				}
			});
		}else if(event.getEventCode()==XHEventCode.HTTP_FMGetCityList && event.isSuccess()){
			cities=(List<City>)event.getReturnParamAtIndex(0);
			if(!TextUtils.isEmpty(cityName)){
				// The first exact name match supplies cid and sends the parameter request. With no
				// match or an empty name, no further request is sent and the list stays disabled.
				for(City city:cities){
					if(city.getCity().equals(cityName)){
						cid=city.getCid();
						pushEvent(XHEventCode.HTTP_FindParameter,cid);
						return;
					}
				}
			}
		}
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		List<Groupplaza> tem=(List<Groupplaza>)event.getReturnParamAtIndex(0);
		lastid=(String)event.getReturnParamAtIndex(1);
		mListView.hasMoreLoad((Boolean)event.getReturnParamAtIndex(2));
		adapter.addAll(tem);
	}
	
	/**
	 * Caches one deal row's views through the row tag. text_2_1 is hidden in every row and
	 * text_2_2 is drawn in gray.
	 */
	protected class ViewHolder {
		public ImageView image;
		public TextView text_1;
		public TextView text_2_1;
		public TextView text_2_2;
		public TextView text_3_1;
		public TextView text_3_2;
		public TextView text_3_3;

		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.image);
			text_1 = (TextView) v.findViewById(R.id.text_1);
			text_2_1 = (TextView) v.findViewById(R.id.text_2_1);
			text_2_2 = (TextView) v.findViewById(R.id.text_2_2);
			text_3_1 = (TextView) v.findViewById(R.id.text_3_1);
			text_3_2 = (TextView) v.findViewById(R.id.text_3_2);
			text_3_3 = (TextView) v.findViewById(R.id.text_3_3);
			text_2_1.setVisibility(View.GONE);
			text_2_2.setTextColor(Color.rgb(154, 154, 154));
		}

		public void setValue(Groupplaza object) {
			XHApplication.setBitmapEx(image, object.getPic(), R.drawable.default_pic_126);
			text_1.setText(object.getGname());
			text_2_2.setText(object.getName());
			text_3_1.setText(object.getGroup());
			text_3_2.setText(object.getPeople());
			text_3_3.setText(object.getDistance());
		}
	}
	/**
	 * Recycles row views and their holders for the deal list.
	 */
	protected class Adapter extends SetBaseAdapter<Groupplaza> {

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_findpreferential, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Groupplaza object = (Groupplaza) getItem(position);
			holder.setValue(object);
			return view;
		}
	}
	/**
	 * Pairs the id that is sent in requests (tid) with the label that is shown (type).
	 */
	public class IdToString{
		public IdToString(String tid,String type){
			this.tid = tid;this.type = type;
		}
		public String tid;
		public String type;
	}
	/**
	 * Shows option labels and colors the row at index selected orange. A selected value of -1
	 * highlights no row.
	 */
	class rightAdapter extends SetBaseAdapter<IdToString>{

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			TextView text = null;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_findpreferentialleft, null);
				text = (TextView) view.findViewById(R.id.text);
				view.setTag(text);
			} else {
				text = (TextView) view.getTag();
			}
			IdToString s = (IdToString) getItem(position);
			text.setText(s.type);
			if(selected==position)
				text.setTextColor(Color.rgb(255, 112, 0));
			else
				text.setTextColor(Color.rgb(20, 20, 20));
			return view;
		}
		/**
		 * Written directly by the activity before replaceAll or notifyDataSetChanged redraws the
		 * list.
		 */
		private int selected=0;
	}
	/**
	 * Fixed list of seven category rows. Row 0 is "all", and rows 1 to 6 match the typeids 1 to 6
	 * that initData sorts into its lists.
	 */
	class LeftAdapter extends BaseAdapter{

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
		public View getView(int position, View view, ViewGroup parent) {
			TextView text = null;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_findpreferentialleft, null);
				text = (TextView)view.findViewById(R.id.text);
				view.findViewById(R.id.line).setVisibility(View.GONE);
				view.setTag(text);
			} else {
				text = (TextView) view.getTag();
			}
			// The selected row gets a white background and orange text; the other rows get a gray
			// background and dark text.
			if(position==selecte)
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			else
				view.setBackgroundColor(Color.rgb(228, 228, 228));
			if(selecte==position)
				text.setTextColor(Color.rgb(255, 112, 0));
			else
				text.setTextColor(Color.rgb(20, 20, 20));
			
			switch (position) {
			case 0:
				text.setText(R.string.findpreferential_allclassify);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_all, 0, 0, 0);
				break;
			case 1:
				text.setText(R.string.findpreferential_cate);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_eat, 0, 0, 0);
				break;
			case 2:
				text.setText(R.string.findpreferential_live);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_stay, 0, 0, 0);
				break;
			case 3:
				text.setText(R.string.findpreferential_travel);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_travel, 0, 0, 0);
				break;
			case 4:
				text.setText(R.string.findpreferential_amusement);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_music, 0, 0, 0);
				break;
			case 5:
				text.setText(R.string.findpreferential_shop);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_money, 0, 0, 0);
				break;
			case 6:
				text.setText(R.string.findpreferential_journey);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_car, 0, 0, 0);
				break;

			default:
				break;
			}
			
			return view;

		}
		
		/**
		 * Set by the activity when the panel opens and when a left row is tapped;
		 * onRightListSelectedChanged copies it into filtrate_cate.
		 */
		private int selecte = 0;
	}

}
