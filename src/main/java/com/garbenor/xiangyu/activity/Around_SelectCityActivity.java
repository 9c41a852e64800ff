/*
 * Lets the user pick a city from a list loaded and sorted from resources, with a side section
 * index keyed by first character. Typing filters the list by city name or its pinyin. Each filter
 * change rebuilds shownCities, the adapter and the character-to-position map together, so index
 * jumps and row clicks point at the rows on screen. Picking a row returns that City under the
 * "city" extra through setXResult and finishes the screen. onResume shows the province and city of
 * the last known location, or an error text.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.view.SectionIndexerView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.adapter.GroundListViewCityItem;
import com.garbenor.xiangyu.model.City;
import com.garbenor.xiangyu.utils.GetHotCityNameFromResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/***
 * 更图同城(地区选择)的界面
 * 
 */
public class Around_SelectCityActivity extends XHBaseActivity implements
		SectionIndexerView.OnSectionListener,TextWatcher,AdapterView.OnItemClickListener,View.OnFocusChangeListener{

	private EditText inputCityName = null;
	private TextView prompTextView = null;
	private TextView currentCityName = null;
	private ListView hotCityNameList = null;
	private SectionIndexerView sectionIndexer = null;
	
	/**
	 * Full sorted city list, loaded once in onCreate; every filter searches this list.
	 */
	private List<City> cities = null;
	// cities currently shown in the list
	private List<City> shownCities = null;
	/**
	 * Maps each first character to the position of its first city in the shown list; rebuilt for
	 * every filtered list so the section jumps match the rows.
	 */
	private GetHotCityNameFromResource.FirCharToPosition charToPositionMap = null;
	private GroundListViewCityItem groungListViewCityItem = null;
	
	InputMethodManager imm = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the position map needs the loaded cities, and updata needs the views
		// created by inintControl.
		cities = GetHotCityNameFromResource.getSortArrayFromResource(this);
		shownCities = cities;
		charToPositionMap = GetHotCityNameFromResource.getFirtCharacterFromResource(cities);
		inintControl();
		updata();
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.around_accosethelp;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AMapLocation l = XLocationManager.getLastKnownLocation();
		if(l != null) {
			// Province and city are both required; if either is empty, the location error text is
			// shown instead of text such as "province city".
			if(TextUtils.isEmpty(l.getProvince()) 
					|| TextUtils.isEmpty(l.getCity())) {
				currentCityName.setText(getString(R.string.around_accosethelp_gpslocationerror));
			} else {
				currentCityName.setText(new StringBuilder().append(l.getProvince()).append(" ").append(l.getCity()).toString());
			}
		} else {
			currentCityName.setText(getString(R.string.around_accosethelp_gpslocationerror));
		}
	}

	private void inintControl() {
		inputCityName = (EditText) findViewById(R.id.inputcityname);
		currentCityName = (TextView) findViewById(R.id.currentcityname);
		hotCityNameList = (ListView) findViewById(R.id.lv);
		hotCityNameList.setOnItemClickListener(this);
		sectionIndexer = (SectionIndexerView) findViewById(R.id.si);
		prompTextView = (TextView) findViewById(R.id.promt);
		
		sectionIndexer.setTextViewPrompt(prompTextView);
		sectionIndexer.setOnSectionListener(this);
		
		groungListViewCityItem = new GroundListViewCityItem(this);
		hotCityNameList.setAdapter(groungListViewCityItem);
		
		inputCityName.addTextChangedListener(this);
		inputCityName.setOnFocusChangeListener(this);
	}

	private void updata() {
		hotCityNameList.setAdapter(null);
		groungListViewCityItem.replaceAll(cities);
		hotCityNameList.setAdapter(groungListViewCityItem);
		// Sections come from the map's character set, so a section index here lines up with
		// getCharSet().get(section) in onSectionSelected.
		sectionIndexer.setSections(new ArrayList<String>(charToPositionMap.getCharSet()));
	}

	@Override
	public void onClick(View v) {
	}
	@Override
	public void onSectionSelected(SectionIndexerView indexer, int section) {
		if(charToPositionMap != null && hotCityNameList != null) {
			// Turns the touched section index into its character, then into that character's first
			// row, and scrolls the list there.
			int position = charToPositionMap.getPosition(charToPositionMap.getCharSet().get(section));
			hotCityNameList.setSelection(position);
		}
	}
	
	private List<City> getCitiesFromKey(String key) {
		List<City> turnCities = null;
		// An empty key returns the full list itself, not a copy.
		if(key.isEmpty()) {
			turnCities = cities;
		} else {
			turnCities = new ArrayList<City>();
			for(City city : cities) {
				// A city matches when the lowercased key appears in its lowercased pinyin or in
				// its lowercased name, so both romanized and native input work.
				String pinyin = PinyinUtils.getPinyin(city.getCity()).toLowerCase(Locale.getDefault());
				String fixKey = key.toLowerCase(Locale.getDefault());
				if(pinyin.contains(fixKey) || 
						city.getCity().toLowerCase(Locale.getDefault()).contains(fixKey)) {
					turnCities.add(city);
				}
			}
		}
		return turnCities;
	}

	@Override
	public void afterTextChanged(Editable edit) {
		// The input is trimmed, so whitespace-only input shows every city.
		List<City> cities = getCitiesFromKey(edit.toString().trim());
		shownCities = cities;
		hotCityNameList.setAdapter(null);
		groungListViewCityItem.replaceAll(cities);
		hotCityNameList.setAdapter(groungListViewCityItem);
		charToPositionMap = GetHotCityNameFromResource.getFirtCharacterFromResource(cities);
		sectionIndexer.setSections(new ArrayList<String>(charToPositionMap.getCharSet()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Shows the soft keyboard when the search box gains focus and hides it when focus leaves.
		if(hasFocus) {
			imm.showSoftInput(v, 0);
		} else {
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The position indexes shownCities, which matches the filtered adapter; result code 0 with
		// the chosen City goes back to the caller.
		intent.putExtra("city", shownCities.get(position));
		setXResult(0, intent);
		finish();
	}
}
