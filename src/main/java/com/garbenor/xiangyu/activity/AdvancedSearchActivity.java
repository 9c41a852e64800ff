/*
 * Collects advanced search criteria from seven pick-list rows and a name field, then sends them to
 * the server. Tapping a row opens a list dialog, and the chosen label is written into that row's
 * text view. On search, perpareData reads each label back, turns it into its index in the matching
 * resource array, and stores the index in mUserInfo. One of two HTTP events is then pushed, and a
 * successful result opens AdvancedSearchResultActivity with the users, page data and condition.
 */
package com.garbenor.xiangyu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.UserInfo;

import java.util.ArrayList;

public class AdvancedSearchActivity extends XHBaseActivity {

	/**
	 * Each array is both the list a dialog shows and the table used to turn the chosen label back
	 * into an index, so the order of the resource arrays sets the codes that are sent.
	 */
	private String[] mGender,mAge,mWeight,mHeight,mDistance,mPurpose,mMarry;
	/**
	 * One instance is reused for every search; perpareData overwrites each field it sets before
	 * every request.
	 */
	private UserInfo mUserInfo = new UserInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleLayout();
		findView();
		initData();
	}
	
	private void initTitleLayout(){
		addTextButtonInTitleRight(R.string.search);
	}
	
	private void findView(){
		findViewById(R.id.edit_1).setOnClickListener(this);
		findViewById(R.id.edit_2).setOnClickListener(this);
		findViewById(R.id.edit_3).setOnClickListener(this);
		findViewById(R.id.edit_4).setOnClickListener(this);
		findViewById(R.id.edit_5).setOnClickListener(this);
		findViewById(R.id.edit_6).setOnClickListener(this);
		findViewById(R.id.edit_7).setOnClickListener(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.advanced_search;
	}
	
	private void initData(){
		mGender = getResources().getStringArray(R.array.gender);
		mAge = getResources().getStringArray(R.array.age);
		mWeight = getResources().getStringArray(R.array.weight);
		mHeight = getResources().getStringArray(R.array.height);
		mDistance = getResources().getStringArray(R.array.distance);
		mPurpose = getResources().getStringArray(R.array.advance_purpose);
		mMarry = getResources().getStringArray(R.array.advance_marry);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			// v is the tapped row, so the target text view is found inside that row and not in the
			// whole layout.
			case R.id.edit_1:runClick(v.findViewById(R.id.edit_sex),R.string.search_gender,mGender);
				break;
			case R.id.edit_2:runClick(v.findViewById(R.id.edit_age),R.string.search_age,mAge);
				break;
			case R.id.edit_3:runClick(v.findViewById(R.id.edit_height),R.string.search_height,mHeight);
				break;
			case R.id.edit_4:runClick(v.findViewById(R.id.edit_weight),R.string.search_weight,mWeight);
				break;
			case R.id.edit_5:runClick(v.findViewById(R.id.edit_distance),R.string.search_distance,mDistance);
				break;
			case R.id.edit_6:runClick(v.findViewById(R.id.edit_for),R.string.search_purpose,mPurpose);
				break;
			case R.id.edit_7:runClick(v.findViewById(R.id.edit_marry),R.string.search_marry,mMarry);
				break;
		}
	}
	
	/**
	 * menus and view are final because the anonymous callback uses them; position indexes menus
	 * directly.
	 */
	private void runClick(View v,int resid,final String[] menus){
		final TextView view =  (TextView)v;
		createListDialog(menus, resid, new CallBack() {
			@Override
			public void onItemClick(DialogInterface dialog, int position) {
				view.setText(menus[position]);
			}
		});
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		perpareData();
		
		// An empty name field selects the plain advanced search and any other text selects the
		// name search; both get the same filled UserInfo and "0".
		if("".equals(((EditText)findViewById(R.id.et)).getText().toString()))
			pushEvent(XHEventCode.HTTP_GetAdvancedSearch,mUserInfo,"0");
		else {
			pushEvent(XHEventCode.HTTP_GetAdvancedNameSearch,mUserInfo,"0");
		}
		
	}
	
	private void perpareData(){
		String id_name = ((EditText)findViewById(R.id.et)).getText().toString();
		mUserInfo.setName(id_name);
		// Example: if the sex row shows the same text as mGender[2], sex becomes "2"; a row still
		// showing text that is not in the array becomes "".
		mUserInfo.setSex(String.valueOf(getPositionInArray(mGender, getTextById(R.id.edit_sex))));
		mUserInfo.setAge(String.valueOf(getPositionInArray(mAge, getTextById(R.id.edit_age))));
		mUserInfo.setHeight(String.valueOf(getPositionInArray(mHeight, getTextById(R.id.edit_height))));
		mUserInfo.setWeight(String.valueOf(getPositionInArray(mWeight, getTextById(R.id.edit_weight))));
		mUserInfo.setDistance(String.valueOf(getPositionInArray(mDistance, getTextById(R.id.edit_distance))));
		mUserInfo.setPurpose(String.valueOf(getPositionInArray(mPurpose, getTextById(R.id.edit_for))));
		mUserInfo.setMarry(String.valueOf(getPositionInArray(mMarry, getTextById(R.id.edit_marry))));
	}
	
	private String getPositionInArray(String[]a,String value){
		// Index 0 is never matched; no match yields an empty string
		for(int i = 1;i<a.length;i++){
			// With duplicate labels, the lowest index from 1 upward wins.
			if(a[i].equals(value))return i+"";
		}
		return "";
	}
	
	private String getTextById(int resId){
		return ((TextView)findViewById(resId)).getText().toString();
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// Both search codes are handled the same way; the code goes into the bundle so the result
		// screen can tell which search produced the list.
		if(code == XHEventCode.HTTP_GetAdvancedSearch || 
				code == XHEventCode.HTTP_GetAdvancedNameSearch){
			// A failed event opens nothing here.
			if(event.isSuccess()){
				// The users are expected at return index 0; any other type there throws
				// ClassCastException at this cast.
				ArrayList<UserInfo> Users = (ArrayList<UserInfo>)event.getReturnParamAtIndex(0);
				Bundle bundle = new Bundle();
				bundle.putInt("code", code);
				bundle.putSerializable("Users", Users);
				// The page and condition are looked up by class rather than by position among the
				// return values.
				bundle.putSerializable("page", event.findReturnParam(HttpPageParam.class));
				bundle.putSerializable("condition", event.findReturnParam(UserInfo.class));
				launchActivity(AdvancedSearchResultActivity.class, bundle);
			}
		}
	}
	
}
