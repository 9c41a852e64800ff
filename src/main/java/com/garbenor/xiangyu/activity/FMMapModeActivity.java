/*
 * Shows merchants as clustered markers on a map, filtered by a category dropdown and a sort
 * dropdown in the header. On creation it resolves a city id: it takes one from the intent, or
 * reverse-geocodes the start point to a city name and matches it against the server city list. It
 * then loads the per-category subcategories from the page parameters and restores the filters from
 * the intent. After that, every filter change and every map-area request posts run(), which sends
 * the screen centre, the visible bounds and the current filters in a merchant-list request.
 * Results are merged by id into the base class's marker map and redrawn as clusters. A cluster tap
 * opens a grid dialog for several merchants or the merchant page for one.
 */
package com.garbenor.xiangyu.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.model.City;
import com.garbenor.xiangyu.model.FMClassification;
import com.garbenor.xiangyu.model.FMMerchant;
import com.garbenor.xiangyu.utils.XHStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FMMapModeActivity extends BaseMapMarkerActivity implements AdapterView.OnItemClickListener,Runnable{
	
	private LinearLayout middleLayout;//中间下拉框
	private LinearLayout rightLayout;//右边下拉框
	private ImageView middleArrow;//中间下拉箭头
	private ImageView rightArrow;//右边下拉箭头
	private LinearLayout mLayout;//下拉扩展框
	private ListView leftListView;
	private ListView rightListView;//右listview
	private TextView middleText;//下拉框文字
	private TextView rightText;
	/**
	 * Backs the right-hand list; it shows either the children of a category or the sort options,
	 * depending on which dropdown is open.
	 */
	private rightAdapter rightListAdapter;
	private LeftAdapter leftAdapter;
	/**
	 * Holds the header layout whose dropdown is open, or null when both are closed; witchCliked
	 * uses it to toggle.
	 */
	private LinearLayout selectedLayout;//记录上次点的下拉框
	/**
	 * The committed filter, by index into the seven fixed categories of LeftAdapter. It is
	 * separate from leftAdapter.selecte, which only tracks what the user is browsing while the
	 * dropdown is open.
	 */
	private int middlePosition=0;//记录上次用户选择的类型
	/**
	 * Index into the child list of the category at middlePosition; position 0 is always that
	 * list's "all" entry.
	 */
	private int middleChildPosition=0;//记录上次用户选择的类型的 具体 子分类
	/**
	 * Index into sortType; the default 0 selects the entry with id "1".
	 */
	private int rightPosition=0;//记录上次用户选择的排序
	private static String POINT="point";
	private static String CITY_ID="cityid";
	private static String TYPE="type";
	private static String SORT="sort";
	private static String ORDER="order";
	private static String CITY_POINT="citypoint";//城市点
	/**
	 * Each category list starts with an "all" entry whose id is "0"; server subcategories are
	 * appended after it once the page parameters arrive.
	 */
	private List<NameObject> classSub;//所有分类
	private List<NameObject> foodSub;//美食分类
	private List<NameObject> staySub;//住宿
	private List<NameObject> travelSub;//旅行
	private List<NameObject> amusementSub;//娱乐
	private List<NameObject> shopSub;//商圈
	private List<NameObject> tripSub;//自驾
	private List<NameObject> sortType;//排序
	private List<FMMerchant> mFmMerchants;
	
	private String point;//点
	private String cityID;//城市ID
	private String search;//搜索
	private String distance;//距离
	private String type;//分类
	private String sort;//子分类ID
	private String order;//排序
	/**
	 * area, ismap and last are sent unchanged in every merchant-list request from run().
	 */
	private String area="0";
	private String cityName;//坐标所在城市名称
	private String ismap="1";
	private String last="0";
	private String cityPoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These two extras are read before super.onCreate so that mIsLocate is already false while
		// the base class sets itself up whenever a start point was passed.
		point=getIntent().getStringExtra(POINT);
		cityPoint=getIntent().getStringExtra(CITY_POINT);
		if(point!=null){
			mIsLocate=false;
		}
		super.onCreate(savedInstanceState);
		init();
		initData();
		leftAdapter=new LeftAdapter();
		leftListView.setAdapter(leftAdapter);
		rightListAdapter=new rightAdapter();
		rightListView.setAdapter(rightListAdapter);
		// Without a city id, the city name is reverse-geocoded from the start point. After a
		// trailing "市" is stripped (for example "杭州市" becomes "杭州"), that name is matched in the
		// city-list response handled in onEventRunEnd. A failed lookup stops the chain, and no
		// page parameters or merchants are requested.
		if(cityID==null){
			final double d[]=XHApplication.pointToLocation(point);
			XLocationManager.requestGetAddress(d[0], d[1], new XLocationManager.OnGetAddressListener() {
				
				@Override
				public void onGetAddressFinished(Address address, boolean bSuccess) {
					if(bSuccess){
						cityName=address.getLocality();
						if(cityName!=null&&cityName.endsWith("市")){
							cityName=cityName.substring(0, cityName.length()-1);
						}
						pushEvent(XHEventCode.HTTP_FMGetCityList);
					}
				}
			});
		}else{
			pushEvent(XHEventCode.HTTP_FMGetPageParameters,cityID);
		}
		// Starts with both dropdowns collapsed and both arrows hidden.
		onUnSelected();
	}
	
	/**
	 * Looks up the header and dropdown views and routes their clicks through onClick and
	 * onItemClick; the title click toggles the tab bar.
	 */
	protected void init(){
		
		middleLayout=(LinearLayout) findViewById(R.id.food);
		rightLayout=(LinearLayout) findViewById(R.id.defaul);
		middleArrow=(ImageView) findViewById(R.id.address_food);
		rightArrow=(ImageView) findViewById(R.id.address_default);
		
		middleText=(TextView) findViewById(R.id.text_middle);
		rightText=(TextView) findViewById(R.id.text_right);
		
		mLayout=(LinearLayout) findViewById(R.id.select);
		leftListView=(ListView) findViewById(R.id.lleft);
		rightListView=(ListView) findViewById(R.id.lright);
		leftListView.setOnItemClickListener(this);
		rightListView.setOnItemClickListener(this);
		
		middleLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		mTextViewTitle.setOnClickListener(this);
	}

	/**
	 * Builds the fixed lists and copies the filters from the intent extras; type, sort and order
	 * stay null when absent and are filled with defaults once the page parameters load.
	 */
	protected void initData(){
		classSub=new ArrayList<NameObject>();
		classSub.add(0,new NameObject("0", getString(R.string.fm_allclassify)));
		foodSub=new ArrayList<NameObject>();
		foodSub.add(0,new NameObject("0", getString(R.string.fm_cate_all)));
		staySub=new ArrayList<NameObject>();
		staySub.add(0,new NameObject("0", getString(R.string.fm_live_all)));
		travelSub=new ArrayList<NameObject>();
		travelSub.add(0,new NameObject("0", getString(R.string.fm_travel_all)));
		amusementSub=new ArrayList<NameObject>();
		amusementSub.add(0,new NameObject("0", getString(R.string.fm_amusement_all)));
		shopSub=new ArrayList<NameObject>();
		shopSub.add(0,new NameObject("0", getString(R.string.fm_shop_all)));
		tripSub=new ArrayList<NameObject>();
		tripSub.add(0,new NameObject("0", getString(R.string.fm_journey_all)));
		
		// Sort ids are not in list order: position 0 sends "1", and the last position sends "0".
		sortType=new ArrayList<NameObject>();
		sortType.add(new NameObject("1", getString(R.string.fm_card)));
		sortType.add(new NameObject("2", getString(R.string.fm_discount)));
		sortType.add(new NameObject("3", getString(R.string.fm_group)));
		sortType.add(new NameObject("0", getString(R.string.fm_all_merchant)));
		
		Bundle b = getIntent().getExtras();
		point=b.getString(POINT);
		cityID=b.getString(CITY_ID);
		search=null;
		distance=null;
		type=b.getString(TYPE);
		sort=b.getString(SORT);
		order=b.getString(ORDER);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FMTabActivity.visible=false;
		FMTabActivity.setTabVisible();
		mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_nav_arrow, 0);
	}
	
	/**
	 * When a city point was passed, the camera jumps to it at zoom level 12 after the base map
	 * setup.
	 */
	@Override
	protected void setUpMapIfNeeded(){
		super.setUpMapIfNeeded();
		if(!TextUtils.isEmpty(cityPoint)){
			double[] ds = XHApplication.pointToLocation(cityPoint);
			LatLng ll=new LatLng(ds[0], ds[1]);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 12));
		}
		
	}
	
	@Override
	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
		RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		return rlLayout;
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.merchant_mapmode;
		attribute.mActivityLayoutId = R.layout.activity_fmmapmode;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Fixed seven-row category list. Row n corresponds to type value n and to the n-th child list
	 * used in onLeftListSelectedChanged and onMiddleSelected. The selected row is drawn white and
	 * the others grey.
	 */
	class LeftAdapter extends BaseAdapter{
		private int selecte=0;
		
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
			if(convertView==null){
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_findmerchantleft, null);
				text=(TextView) convertView.findViewById(R.id.text);
				convertView.findViewById(R.id.line).setVisibility(View.GONE);
				convertView.setTag(text);
			}else{
				text=(TextView) convertView.getTag();
			}
			if(position==selecte){
				convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			}else{
				convertView.setBackgroundColor(Color.rgb(228, 228, 228));
			}
			switch(position){
			case 0:
				text.setText(R.string.fm_allclassify);
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_icon_gray_all, 0, 0, 0);
				break;
			case 1:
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
	 * Generic list whose selected row text is orange; a selected value of -1 matches no row, so
	 * nothing is highlighted.
	 */
	class rightAdapter extends SetBaseAdapter<NameObject>{
		private int selected=0;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			if(convertView==null){
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_findmerchantleft, null);
				text=(TextView) convertView.findViewById(R.id.text);
				convertView.setTag(text);
			}else{
				text=(TextView) convertView.getTag();
			}
			NameObject tmp=(NameObject) getItem(position);
			text.setText(tmp.getName());
			if(selected==position){
				text.setTextColor(Color.rgb(255, 112, 0));
			}else{
				text.setTextColor(Color.rgb(20, 20, 20));
			}
			return convertView;
		}
	}
	
	/**
	 * 左边改变时调用
	 */
	protected void onLeftListSelectedChanged(int position){
		// Called after onItemClick has already set leftAdapter.selecte to the new position. The
		// committed child is therefore highlighted only when the user browses back to the
		// committed category; any other category shows no highlight.
		if(leftAdapter.selecte==middlePosition){
			rightListAdapter.selected=middleChildPosition;
		}else{
			rightListAdapter.selected=-1;
		}
		switch(position){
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
	 * Commits the choice from the right list for whichever dropdown is open. For the category
	 * dropdown, type becomes the left index as a string and sort becomes the child's id. For
	 * example, left row 1 with child row 2 gives type "1" and the id of foodSub[2]. For the sort
	 * dropdown, order becomes the sort entry's id. Either way the dropdown closes, old markers are
	 * cleared and a new load is requested.
	 */
	protected void onRightListSelectedChanged(AdapterView<?> parent,int position){
		if(selectedLayout==middleLayout){
			if(middlePosition!=leftAdapter.selecte){
				middlePosition=leftAdapter.selecte;
			}
			middleChildPosition=position;
			type=String.valueOf(middlePosition);
			Object obj=parent.getItemAtPosition(position);
			if(obj!=null&&obj instanceof NameObject){
				NameObject obj2=(NameObject) obj;
				sort=obj2.getId();
				middleText.setText(obj2.getName());
			}
		}else if(selectedLayout==rightLayout){
			rightPosition=position;
			Object obj=parent.getItemAtPosition(position);
			if(obj!=null&&obj instanceof NameObject){
				NameObject obj2=(NameObject) obj;
				rightText.setText(obj2.getName());
				order=obj2.getId();
			}
		}
		selectedLayout=null;
		onUnSelected();
		clearMarker();
		requestGetUser();
	}
	
	/**
	 * 全不选中时调用
	 */
	protected void onUnSelected(){
		middleArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
		mLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 中间选中时调用
	 */
	protected void onMiddleSelected(){
		// Reopens the category dropdown on the committed selection rather than on whatever was
		// last browsed.
		middleArrow.setVisibility(View.VISIBLE);
		mLayout.setVisibility(View.VISIBLE);
		leftListView.setVisibility(View.VISIBLE);
		rightListView.setVisibility(View.VISIBLE);
		leftAdapter.selecte=middlePosition;
		leftAdapter.notifyDataSetChanged();
		rightListAdapter.selected=middleChildPosition;
		switch(leftAdapter.selecte){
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
	 * 右边选中时调用
	 */
	protected void onRightSelected(){
		// The sort dropdown hides the left list and reuses the right list for the four sort
		// options.
		rightArrow.setVisibility(View.VISIBLE);
		mLayout.setVisibility(View.VISIBLE);
		leftListView.setVisibility(View.GONE);
		rightListView.setVisibility(View.VISIBLE);
		rightListAdapter.selected=rightPosition;
		rightListAdapter.replaceAll(sortType);
	}

	
	/**
	 * Clicking the open header closes it; clicking the other header switches the dropdown to that
	 * one.
	 */
	public void witchCliked(View view){
		middleArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
		if(middleLayout==view){
			if(selectedLayout==view){
				selectedLayout=null;
				onUnSelected();
			}else{
				selectedLayout=(LinearLayout) view;
				onMiddleSelected();
			}
			
		}else if(rightLayout==view){
			if(selectedLayout==view){
				selectedLayout=null;
				onUnSelected();
			}else{
				selectedLayout=(LinearLayout) view;
				onRightSelected();
			}
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		if(middleLayout==v){
			witchCliked(v);
		}else if(rightLayout==v){
			witchCliked(v);
		}else if(v==mTextViewTitle){
			FMTabActivity.visible=!FMTabActivity.visible;
			FMTabActivity.setTabVisible();
			if(FMTabActivity.visible){
				mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_nav_arrow_up, 0);
			}else{
				mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_nav_arrow, 0);
			}
		}else if(v.getId()==R.id.ivClose){
			closeDialog();
		}else{
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Repeated taps on the already highlighted category are ignored, so the right list is only
		// rebuilt on a real change.
		if(parent==leftListView){
			if(leftAdapter.selecte!=position){
				leftAdapter.selecte=position;
				leftAdapter.notifyDataSetChanged();
				onLeftListSelectedChanged(position);
			}
		}else if(parent==rightListView){
			
			rightListAdapter.selected=position;
			rightListAdapter.notifyDataSetChanged();
			onRightListSelectedChanged(parent,position);
			
		}else if(parent instanceof GridView){
			closeDialog();
			Object obj=parent.getItemAtPosition(position);
			if(obj!=null&&obj instanceof FMMerchant){
				FMMerchant u=(FMMerchant) obj;
				XHUtils.launchMerchantHomePage(u.getId());
			}
		}
	}
	
	/**
	 * The dialog is found through the activity tag set in onMarkerClusterClicked.
	 */
	protected void closeDialog(){
		Object obj=getTag();
		if(obj!=null&&obj instanceof Dialog){
			((Dialog)obj).cancel();
		}
	}
	
	/**
	 * Reads middleChildPosition as an index into the child list of the committed category, so the
	 * index must exist in that list.
	 */
	private void updateMiddleText(){
		switch(middlePosition){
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
	 * Ignores the bounds passed in and posts run() to the main thread, which reads the live map
	 * projection itself.
	 */
	@Override
	protected void requestGetUser(LatLng southwest, LatLng northeast) {
		XApplication.getApplication().getMainThreadHandler().post(this);
	}
	
	@Override
	public void run() {
		// The request point is the geographic position under the screen centre, formatted as
		// "lat,lng". The two visible corners are sent in the same format.
		Point sp=new Point(XApplication.getScreenWidth()/2,XApplication.getScreenHeight()/2);
		LatLng latlng=mMap.getProjection().fromScreenLocation(sp);
		point=latlng.latitude+","+latlng.longitude;
		LatLngBounds latlngBounds=mMap.getProjection().getVisibleRegion().latLngBounds;
		
		LatLng s=latlngBounds.southwest;
		LatLng n=latlngBounds.northeast;

		pushEventNoProgress(XHEventCode.HTTP_FMGetMerchantList,point,cityID,
				area,search,distance, type,sort,order,ismap,last,s.latitude+","+s.longitude,n.latitude+","+n.longitude);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// City names are compared exactly, using the name stripped in onCreate; only the first
		// match is used, and with no match nothing more is requested.
		if(event.getEventCode()==XHEventCode.HTTP_FMGetCityList){
			if(event.isSuccess()){
				List<City> mCityLis=(List<City>) event.getReturnParamAtIndex(0);
				for (City city : mCityLis) {
					if(city.getCity().equals(cityName)){
						cityID = String.valueOf(city.getCid());
						pushEvent(XHEventCode.HTTP_FMGetPageParameters,city.getCid());
						break;
					}
				}
			}
		}else if(event.getEventCode()==XHEventCode.HTTP_FMGetPageParameters){
			if(event.isSuccess()){
				@SuppressWarnings("rawtypes")
				Map<Integer, List<FMClassification>> mClass=(Map) event.getReturnParamAtIndex(0);
				foodSub.addAll(FMClassification.parseNameObject(mClass.get(1)));
				staySub.addAll(FMClassification.parseNameObject(mClass.get(2)));
				travelSub.addAll(FMClassification.parseNameObject(mClass.get(3)));
				amusementSub.addAll(FMClassification.parseNameObject(mClass.get(4)));
				shopSub.addAll(FMClassification.parseNameObject(mClass.get(5)));
				tripSub.addAll(FMClassification.parseNameObject(mClass.get(6)));
				// An intent type is parsed as an integer and selects that left row; without one,
				// type defaults to the current index, which is 0 on first load.
				if(XHStringUtil.isEmpty(type, false)){
					type=String.valueOf(middlePosition);
				}else{
					middlePosition=Integer.parseInt(type);
					leftAdapter.selecte=middlePosition;
				}
				// Without an intent sort, the id of classSub at middleChildPosition is used, which
				// is "0" at the default index. Otherwise the index of the entry whose id equals
				// sort is looked up in the selected category's list. Category 0 always uses index
				// 0, and if no id matches, middleChildPosition keeps its previous value.
				if(XHStringUtil.isEmpty(sort, false)){
					sort=classSub.get(middleChildPosition).getId();
				}else{
					switch(leftAdapter.selecte){
					case 0:
						middleChildPosition=0;
						break;
					case 1:
						for (NameObject name : foodSub) {
							if(name.getId().equals(sort)){
								middleChildPosition=foodSub.indexOf(name);
								break;
							}
						}
						break;
					case 2:
						for (NameObject name : staySub) {
							if(name.getId().equals(sort)){
								middleChildPosition=staySub.indexOf(name);
								break;
							}
						}
						break;
					case 3:
						for (NameObject name : travelSub) {
							if(name.getId().equals(sort)){
								middleChildPosition=travelSub.indexOf(name);
								break;
							}
						}
						break;
					case 4:
						for (NameObject name : amusementSub) {
							if(name.getId().equals(sort)){
								middleChildPosition=amusementSub.indexOf(name);
								break;
							}
						}
						break;
					case 5:
						for (NameObject name : shopSub) {
							if(name.getId().equals(sort)){
								middleChildPosition=shopSub.indexOf(name);
								break;
							}
						}
						break;
					case 6:
						for (NameObject name : tripSub) {
							if(name.getId().equals(sort)){
								middleChildPosition=tripSub.indexOf(name);
								break;
							}
						}
						break;
					}
				}
				updateMiddleText();
				// An intent order is mapped to its index in sortType; without one, order takes the
				// id at the current index, "1" by default.
				if(!XHStringUtil.isEmpty(order, false)){
					for (NameObject name : sortType) {
						if(name.getId().equals(order)){
							rightPosition=sortType.indexOf(name);
							break;
						}
					}
				}else{
					order=sortType.get(rightPosition).getId();
				}
				rightText.setText(sortType.get(rightPosition).getName());
				
				// After the filters are set from the page parameters, old markers are cleared and
				// the first merchant load is requested.
				clearMarker();
				requestGetUser();
			}
		}else if(event.getEventCode()==XHEventCode.HTTP_FMGetMerchantList){
			if(event.isSuccess()){
				// The merchant list is the third return value. Merchants are added to the base
				// class's id map only when their id is not already there, so the first object seen
				// for an id stays in the map.
				mFmMerchants=(List<FMMerchant>) event.getReturnParamAtIndex(2);
				for(Markerable u:mFmMerchants){
					if(!mMapUserIds.containsKey(u.getId())){
						mMapUserIds.put(u.getId(), u);
					}
				}
				updateAllMarkerUI();
			}
		}
	}
	
	@Override
	protected void updateMarkerUI(MarkerCluster cluster) {
		// Clusters outside the visible region get no marker. The marker icon is a bitmap rendered
		// from an inflated layout showing avatar, name, auth badge and, for groups, the merchant
		// count.
		if(mMap.getProjection().getVisibleRegion().latLngBounds.intersects(cluster.bounds)){
			FMMerchant user=(FMMerchant) cluster.showUser;
			View view=LayoutInflater.from(this).inflate(R.layout.marker_merchant, null);
			ImageView iv=(ImageView) view.findViewById(R.id.ivAvatar);
			TextView tvNumber=(TextView) view.findViewById(R.id.tvNumber);
			View viewAuth=view.findViewById(R.id.ivAuth);
			TextView tvName=(TextView) view.findViewById(R.id.tvName);
			View viewNameBg=view.findViewById(R.id.viewNameBg);
			iv.setImageBitmap(XApplication.loadBitmap(user.getPic(), null));
			viewAuth.setVisibility(user.getAuth()==1?View.VISIBLE:View.GONE);
			cluster.view=view;
			viewNameBg.setVisibility(View.VISIBLE);
			tvName.setText(user.getName());
			ImageView viewBg=(ImageView) view.findViewById(R.id.viewBg);
			TextView tv=(TextView) cluster.view.findViewById(R.id.tvNumber);
			if(cluster.includeUsers.size()>1){
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.valueOf(cluster.includeUsers.size()));
				viewBg.setImageResource(R.drawable.map_avatar_more);
				tvNumber.setVisibility(View.VISIBLE);
				tvNumber.setText(String.valueOf(cluster.includeUsers.size()));
			}else{
				tv.setVisibility(View.GONE);
				tv.setText(null);
				viewBg.setImageResource(R.drawable.map_avatar);
				tvNumber.setVisibility(View.GONE);
				tvNumber.setText(null);
			}
			
			// If rendering the icon runs out of memory, the cluster is left without a marker
			// instead of the activity failing.
			try{
				Marker addMarker=mMap.addMarker(new MarkerOptions()
				.position(new LatLng(user.getPosLat(),user.getPosLng()))
				.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(view))));
				addMarker.setObject(cluster);
				cluster.marker=addMarker;
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onMarkerClusterClicked(MarkerCluster cluster) {
		super.onMarkerClusterClicked(cluster);
		// Several merchants open a dialog with a grid of them and an address filled in once
		// reverse geocoding succeeds. The dialog is stored as the activity tag so closeDialog can
		// cancel it. A single merchant opens its page directly.
		if(cluster.includeUsers.size()>1){
			Dialog d=new Dialog(getParent(), R.style.dialog);
			View v=LayoutInflater.from(getParent()).inflate(R.layout.dialog_mapcluster, null);
			v.findViewById(R.id.ivClose).setOnClickListener(this);
			GridView gv=(GridView) v.findViewById(R.id.gv);
			GroundUserAdapter adapter=new GroundUserAdapter();
			for(Markerable u:cluster.includeUsers){
				adapter.addItem((FMMerchant) u);
			}
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(this);
			final TextView tv=(TextView) v.findViewById(R.id.tvLocation);
			XLocationManager.requestGetAddress(cluster.showUser.getPosLat(),
					cluster.showUser.getPosLng(), new XLocationManager.OnGetAddressListener() {
						
						@Override
						public void onGetAddressFinished(Address addr, boolean bSuccess) {
							if(bSuccess){
								tv.setText(XHUtils.getAddressDesc(addr));
							}
						}
					});
			
			d.setContentView(v);
			d.show();
			setTag(d);
		}else{
			FMMerchant merchant=(FMMerchant) cluster.showUser;
			XHUtils.launchMerchantHomePage(merchant.getId());
		}
	}
	
	/**
	 * Grid cells show the merchant avatar, with a placeholder, and the merchant name in the
	 * tvDistance view.
	 */
	private static class GroundUserAdapter extends SetBaseAdapter<FMMerchant>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mapcluster, null);
			}
			ImageView iv=(ImageView) convertView.findViewById(R.id.ivAvatar);
			TextView tv=(TextView) convertView.findViewById(R.id.tvDistance);
			FMMerchant u=(FMMerchant) getItem(position);
			XApplication.setBitmapEx(iv, u.getPic(), R.drawable.avatar_user);
			tv.setText(u.getName());
			return convertView;
		}
		
		
	}
	
}
