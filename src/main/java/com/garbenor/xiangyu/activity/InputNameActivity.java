/*
 * Lets the user type or pick a name, with the choices fetched from the server and listed in groups
 * by the first pinyin letter of each entry. onCreate registers the runner for Http_GetPhotoName,
 * and initData then fires that request with the intent's id and type. onEventRunEnd passes the
 * returned list to LoadData, which fills the adapter, mSections and mPositions before binding the
 * list view. The side index scrolls the list through mPositions, and tapping a row copies it into
 * the edit box. Both the complete button and back send the final text out as Get_UserInputName.
 */
package com.garbenor.xiangyu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.view.SectionIndexerView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.GetFoodNameRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class InputNameActivity extends MerchantDBActivity implements SectionIndexerView.OnSectionListener{
		private NormalAdapter mNormalAdapter;
		private ListView mListView;
		private EditText mTextViewName;
		private String mName = "";
		private String mTitleName = "";
		private TextView mTextViewPromt;
		private String mType;
		private String mHintName = "";
		/**
		 * Last list returned by the server; replaced as a whole on each Http_GetPhotoName result.
		 */
		private  ArrayList<String> mNames = new ArrayList<String>();
		 /**
		  * Section letters in sorted order, matching the order of the groups in the adapter, so
		  * side index i maps to mSections.get(i).
		  */
		 private  ArrayList<String> mSections = new ArrayList<String>();		            
		 /**
		  * Maps each section letter to the adapter position of the first name in that group.
		  */
		 private  HashMap<String, Integer> mPositions = new HashMap<String, Integer>();   	
		 private String mId;
		 private SectionIndexerView mSectionIndexerView;	
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Registered here, ahead of initData, which pushes this event code.
			mEventManager.registerEventRunner(XHEventCode.Http_GetPhotoName, new GetFoodNameRunner());
			mId=getIntent().getStringExtra("id");
			addTextButtonInTitleRight(R.string.complete);
			findView();
			// initData must run before initUI because initUI writes mName, which initData fills
			// from the intent.
			initData();
			initUI();
		}
		private void findView() {
			mListView = (ListView) findViewById(R.id.lv);
			mTextViewName=(EditText) findViewById(R.id.et);
			mSectionIndexerView = (SectionIndexerView) findViewById(R.id.si);
            mSectionIndexerView.setOnSectionListener(this);
            mTextViewPromt = (TextView) findViewById(R.id.promt);
			mSectionIndexerView.setOnClickListener(this);
			mSectionIndexerView.setTextViewPrompt(mTextViewPromt);
			mTextViewPromt.setOnClickListener(this);
			
		}

		private void initUI() {
			// The placeholder string is never copied into the box, so the hint shows instead.
			if(!getResources().getString(R.string.input_food_name).equals(mName)){
				mTextViewName.setText(mName);					
			}
			// The intent's hintname replaces the hint chosen in onInitAttribute, even when that
			// extra is absent.
			mHintName = getIntent().getStringExtra("hintname");
			mTextViewName.setHint(mHintName);			
			mType = getIntent().getStringExtra("type");
			// type is a decimal string; any value above 1 swaps the title set in onInitAttribute
			// for the generic choose_name text.
			if (!TextUtils.isEmpty(mType)) {
				int t = Integer.valueOf(mType);
				if (t > 1) {
					String title = getString(R.string.choose_name );
					mTextViewTitle.setText(title);
				}
			}
					
		}
		private void initData() {
			mNormalAdapter = new NormalAdapter();
			mType = getIntent().getStringExtra("type");
			pushEvent(XHEventCode.Http_GetPhotoName,mId,mType);
			String name = getIntent().getStringExtra("name");
			if(!getResources().getString(R.string.input_food_name).equals(name)){
				mName = name;
			}
		}
		@Override
		protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
			super.onInitAttribute(baseAttribute);
			// classify must be present as a decimal string: 1 to 4 pick food, room, scenic or
			// project wording for the title and hint, and any other number gets the photo-name
			// wording.
			int classify = Integer.valueOf(getIntent().getStringExtra("classify"));
			switch (classify) {
			case 1:
				mTitleName = getString(R.string.choose_foodname);
				mHintName = getString(R.string.hint_input_food_name);
				break;
			case 2:
				mTitleName = getString(R.string.choose_roomname);
				mHintName = getString(R.string.hint_input_room_name);
				break;
			case 3:
				mTitleName = getString(R.string.choose_scenicname);
				mHintName = getString(R.string.hint_input_scenic_name);
				break;
			case 4:
				mTitleName = getString(R.string.choose_projectname);
				mHintName = getString(R.string.hint_input_project_name);
				break;
			default:
				mTitleName = getString(R.string.input_photo_name);
				mHintName = getString(R.string.hint_input_photo_name);
				break;
			}
			baseAttribute.mTitleText=mTitleName;
			
		}	
		private void initListView() {
			// Called only at the end of LoadData, after mSections is filled, so the side index
			// gets the final section list.
			mSectionIndexerView.setSections(mSections);
			mListView.setAdapter(mNormalAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Tapping a row only fills the edit box; the name is sent later by the
					// complete button or by back.
					String item = (String) mNormalAdapter.getItem(position);
					mTextViewName.setText(item+"");
				}
			});
		}
		@Override
		public void onClick(View v) {
			
		}
		@Override
		public void onBackPressed() {
			String name = mTextViewName.getText().toString();
			// With an empty box, the positive button leaves without sending any name, and the
			// other button keeps the user on this screen.
			if("".equals(name)){
				showYesNoDialog(R.string.nochoose_name,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==DialogInterface.BUTTON_POSITIVE){
							finish();							
						}else{
							dialog.dismiss();
						}
					}
				});
			}else{
				// A non-empty name is published as Get_UserInputName, then normal back handling
				// closes the screen.
				mEventManager.runEvent(XHEventCode.Get_UserInputName, name);
				super.onBackPressed();
			}
			
		}
		@Override
		public void onSectionSelected(SectionIndexerView sectionIndexerView,
				int sectionIndex) {
			System.out.println( mPositions.get(mSections.get(sectionIndex)));
			// The section index becomes a letter through mSections, and that letter becomes the
			// group's first adapter position through mPositions.
			mListView.setSelection ( mPositions.get(mSections.get(sectionIndex)));
		}
		
		class ViewHolder {
			TextView mTextViewItem;
		}
		/**
		 * Joins the strings and sorts the resulting characters by UTF-16 value, so '#' comes
		 * before uppercase letters, which come before lowercase ones; LoadData relies on each
		 * input string being a single character.
		 */
		public  char[] sortABC(ArrayList<String> resArray) {
			String result = "";
			for (int i = 0; i < resArray.size(); i++) {
				result += resArray.get(i);
			}
			char[] cArr = result.toCharArray();
		    Arrays.sort(cArr); 
		    return cArr;
		}
		
		
		
		private class NormalAdapter extends SetBaseAdapter<String>{
			
			
			@Override
			public View getView(int position, View convertView, ViewGroup vgFather) {
				// Recycled rows reuse the ViewHolder stored in the tag, so each inflated row looks
				// up its TextView only once.
				ViewHolder holder = null;
				if (convertView == null) {				
					holder = new ViewHolder();
					convertView = LayoutInflater.from(vgFather.getContext()).inflate(R.layout.adapter_inputname,null);
					holder.mTextViewItem = (TextView) convertView.findViewById(R.id.item);
					convertView.setTag(holder);
				}else {				
					holder = (ViewHolder) convertView.getTag();
				}			
				String name = (String) getItem(position);				
				// An empty name leaves the row's text as it was.
				if(!"".equals(name)){
					holder.mTextViewItem.setText(name);
				}
				return convertView;
			}
		}
		@Override
		protected void onTitleRightButtonClicked(View v) {
			super.onTitleRightButtonClicked(v);
			String name = mTextViewName.getText().toString();
			if("".equals(name)){
				// An empty name is refused with a dialog whose only action dismisses it.
				showYesNoDialog(R.string.ok,0,R.string.disallow_null, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
			}else{
				mEventManager.runEvent(XHEventCode.Get_UserInputName, name);
				finish();
				
			}
			
			}
		@Override
		public void onEventRunEnd(Event event) {
			super.onEventRunEnd(event);
			int code = event.getEventCode();
			if(code==XHEventCode.Http_GetPhotoName){
				// Return value 0 is the name list; a null result leaves the list empty.
				mNames=( ArrayList<String>) event.getReturnParamAtIndex(0);
				if(mNames!=null){
					LoadData(mNames);
				}
			}
			
		}
		public void LoadData(ArrayList<String> nameList){
			HashMap<String, ArrayList<String>> name_id = 
		            new HashMap<String, ArrayList<String>>();
	           ArrayList<String> firstWordList = new ArrayList<String>();   		        
	           for (int i = 0; i < nameList.size(); i++) {
				  String name = nameList.get(i);			
				  // Each name is filed under a one-letter key: its first spelling if that starts
				  // with a letter, otherwise '#', which also covers an empty spelling.
				  String firstWord = PinyinUtils.getFirstSpell(name);
				  if (firstWord.length() == 0) {
					  //没有首字母的添加到#  
		             firstWord = "#";
		             }  else {
			          char head = firstWord.charAt(0);  
					  if (!Character.isLetter(head)) {
						  //非字母的字符添加到#
		              firstWord = "#";
		              }
		              }
				
				   // The first time a key appears, it gets a new group and is recorded once in
				   // firstWordList; later names with that key join the existing group in arrival
				   // order.
				   if (name_id.containsKey(firstWord)) {   
		          	
                     name_id.get(firstWord).add(name);  	
		             }
				  else {  
		        	 ArrayList<String> id_name = new ArrayList<String>(); 
		        	  id_name.add(name); 
		        	 
		             name_id.put(firstWord,id_name); 
		        	 
		        	 firstWordList.add(firstWord);
		         }
			 }		 
               // Example: names n1, n2, n3 and n4 keyed b, a, b and a digit give the groups
               // b=[n1,n3], a=[n2] and #=[n4], and the sorted keys '#','a','b'.
               char[] sortData = sortABC(firstWordList);			 
			   int index = 0;			   
               ArrayList<String> list ;	  
	          for (int i = 0; i < sortData.length; i++) {
		        list = name_id.get(sortData[i]+"");
		     
		       mNormalAdapter.addAllItem(list);
		        mSections.add(sortData[i]+"");
		       
		       // Continuing the example, the loop adds n4, n2, n1, n3 and records the positions
		       // #=0, a=1, b=2, each being the running count before its group.
		       int tempIndex = index;
		        index = index+list.size();
		        
		        mPositions.put(sortData[i]+"", tempIndex);
	          }
	           initListView();
			
		}
	}
