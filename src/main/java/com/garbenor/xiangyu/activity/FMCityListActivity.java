/*
 * Lets the user pick a city, returning it through setXResult under the extra "city" and then
 * finishing. onCreate requests the city list, and onEventRunEnd sorts it, fills the adapter and
 * builds a first-character-to-position map that drives the side section indexer. Typing in the
 * search field filters the full list by sort name or raw name and rebuilds the adapter and the
 * indexer together, so the two stay aligned. onResume shows the last known location's city, and
 * tapping that row returns the matching city from the loaded list.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.view.SectionIndexerView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.adapter.FMCityListAdapter;
import com.garbenor.xiangyu.model.City;
import com.garbenor.xiangyu.utils.GetHotCityNameFromResource;
import com.garbenor.xiangyu.utils.XHStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FMCityListActivity extends XHBaseActivity implements SectionIndexerView.OnSectionListener, TextWatcher,
 AdapterView.OnItemClickListener, View.OnFocusChangeListener{
	
	private ListView hotCityNameList;
	private TextView gpsTextView;
	
	/**
	 * Full sorted list from the server; it stays null until the request succeeds, and every search
	 * filters from it.
	 */
	private List<City> cities;
	private List<City> textWatchercities;
	private TextView currentCityName;
	/**
	 * Located city name with any trailing "市" removed, matched exactly against City.getCity in
	 * onClick.
	 */
	private String cityName;
	private TextView prompTextView;
	private LinearLayout gpsLayout;
	private EditText inputCityName;
	InputMethodManager imm;
	private FMCityListAdapter mFMCityListAdapter;
	/**
	 * Rebuilt whenever the adapter contents change, so section positions always refer to the rows
	 * currently shown.
	 */
	private GetHotCityNameFromResource.FirCharToPosition charToPositionMap;
	
	private SectionIndexerView sectionIndexer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inintControl();
		
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		pushEvent(XHEventCode.HTTP_FMGetCityList);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.merchant_citylist;
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		AMapLocation aMapLocation = XLocationManager.getLastKnownLocation();
		if(aMapLocation != null && aMapLocation.getCity() != null){
			// The suffix is stripped, so a 3-character name ending in "市" keeps its first 2
			// characters; a name without the suffix is used as it is.
			if(aMapLocation.getCity().endsWith("市")){
				cityName = aMapLocation.getCity().substring(0,aMapLocation.getCity().length() - 1);
				currentCityName.setText(cityName);
				gpsTextView.setVisibility(View.VISIBLE);
			}else{
				cityName = aMapLocation.getCity();
				currentCityName.setText(cityName);
				gpsTextView.setVisibility(View.VISIBLE);
			}
		}else{
			// With no known location, cityName keeps its previous value, which is null on the
			// first run, and the GPS label is hidden.
			currentCityName.setText(R.string.merchant_citylist_gps_failure);
			gpsTextView.setVisibility(View.GONE);
		}
		// Passes Android's SOFT_INPUT_ADJUST_PAN mode to the Set_SoftInputMode event each time the
		// screen resumes.
		mEventManager.runEvent(XHEventCode.Set_SoftInputMode, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	private void inintControl(){
		inputCityName = (EditText)findViewById(R.id.inputcityname);
		currentCityName = (TextView)findViewById(R.id.currentcityname);
		gpsTextView = (TextView)findViewById(R.id.gps);
		gpsLayout = (LinearLayout)findViewById(R.id.gpscitylayout);
		gpsLayout.setOnClickListener(this);
		
		hotCityNameList = (ListView)findViewById(R.id.lv);
		hotCityNameList.setOnItemClickListener(this);
		sectionIndexer = (SectionIndexerView)findViewById(R.id.si);
		
		prompTextView = (TextView)findViewById(R.id.promt);
		sectionIndexer.setTextViewPrompt(prompTextView);
		sectionIndexer.setOnSectionListener(this);
		 
		mFMCityListAdapter = new FMCityListAdapter(this);
		hotCityNameList.setAdapter(mFMCityListAdapter);
		
		inputCityName.addTextChangedListener(this);
		inputCityName.setOnFocusChangeListener(this);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_FMGetCityList) {	
			if(event.isSuccess()){
				cities = (List<City>)event.getReturnParamAtIndex(0);
				cities = City.sortCity(cities);
				
				charToPositionMap = GetHotCityNameFromResource.getFirtCharacterFromResource(cities);
				mFMCityListAdapter.replaceAll(cities);
				sectionIndexer.setSections(new ArrayList<>(charToPositionMap.getCharSet()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == gpsLayout){
			// Before the list has loaded a tap does nothing; after that it returns the first city
			// whose name equals the located one, or shows a toast when none matches.
			if(cities != null){
				for(City city : cities){
					if(city.getCity().equals(cityName)){
						Intent intent = new Intent();
						intent.putExtra("city",city);
						setXResult(0,intent);
						finish();
						return ;
					}
				}
				mToastManager.show(R.string.merchant_citylist_failure);
			}
		}
	}
	
	@Override
	public void onSectionSelected(SectionIndexerView sectionView,
			int sectionIndex) {
		if(charToPositionMap != null && hotCityNameList != null){
			// sectionIndex indexes the same character list given to setSections, so it maps to a
			// character and then to that character's first row.
			int section = charToPositionMap.getPosition(charToPositionMap.getCharSet().get(sectionIndex));
			hotCityNameList.setSelection(section);
		}
	}
	
	private List<City> getCitiesFromKey(String strKey){
		List<City> turnCities;
		// An empty key returns the full list reference itself, not a copy.
		if(strKey.isEmpty()){
			turnCities = cities;
		}else{
			turnCities = new ArrayList<City>();
			for(City city : cities != null ? cities : new ArrayList<City>()){
				// Matching is case-insensitive on the sort name and case-sensitive on the raw
				// name, so either a typed letter key or a fragment of the name finds a city.
				String name = XHStringUtil.getSortName(city.getCity()).toLowerCase(Locale.getDefault());
				String fixKey = strKey.toLowerCase(Locale.getDefault());
				if(name.contains(fixKey) || city.getCity().contains(strKey)){
					turnCities.add(city);
				}
			}
		}
		return turnCities;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit on the trimmed text, so spaces alone restore the full list.
		textWatchercities = getCitiesFromKey(s.toString().trim());
		mFMCityListAdapter.replaceAll(textWatchercities);
		charToPositionMap = GetHotCityNameFromResource.getFirtCharacterFromResource(textWatchercities);
		sectionIndexer.setSections(new ArrayList<>(charToPositionMap.getCharSet()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		 
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			imm.showSoftInput(v, 0);
		}else{
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent();
		Object item = parent.getItemAtPosition(position);
		if(item != null && item instanceof City){
			City city = (City)item;
			intent.putExtra("city",city);
		}
		// The result is set and the activity finishes even when the row is not a City; in that
		// case the intent carries no city extra.
		setXResult(0,intent);
		finish();
	}
}
