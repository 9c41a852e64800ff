/*
 * Shows and edits twelve personal-privacy choice fields, each stored as a 1-based index, or a
 * comma-separated list of them, into a string-array resource. If the launching intent carries a
 * Fengcai under "fc", the screen only displays it: the row arrows are hidden and no row listeners
 * or save button are installed. Otherwise it asks for the current values through the
 * HTTP_GetHomePageFengcai event, and each row opens a single-choice dialog that updates its
 * TextView and records the choice in a pending map. The save button, or a confirmed back press,
 * pushes HTTP_ChangeHomePageBaseData with a copy of that map. onEventRunEnd then clears the map
 * and finishes the activity once the save succeeds.
 */
package com.garbenor.xiangyu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.Fengcai;

import java.util.HashMap;

/**
 * <b>功能描述：</b>个人隐私信息<br />
 */
public class EditPrivacyInfoActivity extends XHBaseActivity{

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they only need to be distinct
	 * from each other and from ids the superclass handles (offset +9 is not used).
	 */
	private static final int DIALOG_PAREA =			1015;			//交友地区
	private static final int DIALOG_PCHARACTER = 	DIALOG_PAREA+1;		//几口之家
	private static final int DIALOG_WINE =			DIALOG_PAREA+2;		//饮酒
	private static final int DIALOG_SMOKE = 		DIALOG_PAREA+3;		//吸烟
	private static final int DIALOG_CONSUME =		DIALOG_PAREA+4;		//消费项目
	private static final int DIALOG_PSHOP = 		DIALOG_PAREA+5;		//购物套路
	private static final int DIALOG_PET =			DIALOG_PAREA+6;		//宠物
	private static final int DIALOG_HABIT =			DIALOG_PAREA+7;		//爱好
	private static final int DIALOG_CLOTHES = 		DIALOG_PAREA+8;		//着装风格
	private static final int DIALOG_TYPE = 			DIALOG_PAREA+10;	//性格类型
	private static final int DIALOG_HOUSE =			DIALOG_PAREA+11;	//住房情况
	private static final int DIALOG_CAR = 			DIALOG_PAREA+12;	//交通工具
	
	/**
	 * Set from the intent in view mode, or by updateUI when the fetch returns in edit mode;
	 * onCreateDialog reads it to preselect the stored choice, so a dialog opened before the fetch
	 * completes has nothing checked.
	 */
	private Fengcai mPersonalInfo;
	
	protected TextView mTextViewPArea;
	protected TextView mTextViewPCharacter;
	protected TextView mTextViewWine;
	protected TextView mTextViewSmoke;
	protected TextView mTextViewPConsume;
	protected TextView mTextViewPShop;
	protected TextView mTextViewPet;
	protected TextView mTextViewHabit;
	protected TextView mTextViewClothes;
	protected TextView mTextViewType;
	protected TextView mTextViewHouse;
	protected TextView mTextViewCar;
	
	/**
	 * Pending edits keyed by the server field names ("pdate", "pwine", ...) with 1-based index
	 * strings as values; picking the same row again overwrites its entry, so each field is sent at
	 * most once.
	 */
	private HashMap<String, String> mMapPrivacyValues = new HashMap<String, String>();
	/**
	 * Set by any dialog pick, even one that re-selects the current value; makes onBackPressed ask
	 * before leaving and is cleared only after a successful save.
	 */
	private boolean mHasChange = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A passed-in record switches the screen to read-only; without one mPersonalInfo stays
		// null until the fetch result arrives.
		if(getIntent() != null){
			Fengcai fc = (Fengcai) getIntent().getSerializableExtra("fc");
			if(fc!=null){
				mPersonalInfo = fc;
			}
		}

		mTextViewPArea = (TextView) findViewById(R.id.tvDatingSites);
		mTextViewPCharacter = (TextView) findViewById(R.id.tvCharacter);
		mTextViewWine = (TextView) findViewById(R.id.tvWine);
		mTextViewSmoke = (TextView) findViewById(R.id.tvSmoke);
		mTextViewPConsume = (TextView) findViewById(R.id.tvConsumer);
		mTextViewPShop = (TextView) findViewById(R.id.tvPShop);
		mTextViewPet = (TextView) findViewById(R.id.tvPet);
		mTextViewHabit = (TextView) findViewById(R.id.tvHabits);
		mTextViewClothes = (TextView) findViewById(R.id.tvDressStyle);
		mTextViewType = (TextView) findViewById(R.id.tvType);
		mTextViewHouse = (TextView) findViewById(R.id.tvHousing);
		mTextViewCar = (TextView) findViewById(R.id.tvCar);
		
		// View mode fills the rows at once and hides every arrow, and since no click listeners are
		// set the rows cannot open dialogs.
		if(mPersonalInfo!=null){
			updateUI(mPersonalInfo);
			
			findViewById(R.id.viewArrow1).setVisibility(View.GONE);
			findViewById(R.id.viewArrow2).setVisibility(View.GONE);
			findViewById(R.id.viewArrow3).setVisibility(View.GONE);
			findViewById(R.id.viewArrow4).setVisibility(View.GONE);
			findViewById(R.id.viewArrow5).setVisibility(View.GONE);
			findViewById(R.id.viewArrow6).setVisibility(View.GONE);
			findViewById(R.id.viewArrow7).setVisibility(View.GONE);
			findViewById(R.id.viewArrow8).setVisibility(View.GONE);
			findViewById(R.id.viewArrow9).setVisibility(View.GONE);
			findViewById(R.id.viewArrow10).setVisibility(View.GONE);
			findViewById(R.id.viewArrow11).setVisibility(View.GONE);
			findViewById(R.id.viewArrow12).setVisibility(View.GONE);
			
		}else{
			// Edit mode: the save button and row listeners are only added here, so onClick and
			// onTitleRightButtonClicked are reachable only in this mode.
			addTextButtonInTitleRight(R.string.save);
			
			findViewById(R.id.viewDatingSites).setOnClickListener(this);
			findViewById(R.id.viewCharacter).setOnClickListener(this);
			findViewById(R.id.viewWine).setOnClickListener(this);
			findViewById(R.id.viewSmoke).setOnClickListener(this);
			findViewById(R.id.viewConsumer).setOnClickListener(this);
			findViewById(R.id.viewPShop).setOnClickListener(this);
			findViewById(R.id.viewPet).setOnClickListener(this);
			findViewById(R.id.viewHabits).setOnClickListener(this);
			findViewById(R.id.viewDressStyle).setOnClickListener(this);
			findViewById(R.id.viewType).setOnClickListener(this);
			findViewById(R.id.viewHousing).setOnClickListener(this);
			findViewById(R.id.viewCar).setOnClickListener(this);
			
			
			// The answer comes back asynchronously in onEventRunEnd, which passes the returned
			// Fengcai to updateUI.
			pushEvent(XHEventCode.HTTP_GetHomePageFengcai);
		}
		
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		
		attribute.mTitleTextStringId = R.string.homepage_personal_privacy;
	}
	
	@Override
	public void onClick(View v) {
		// Maps each row's view id to its dialog id; clicks on any other view are ignored.
		int id = v.getId();
		if(id == R.id.viewDatingSites){ //交友地区
			showDialog(DIALOG_PAREA);
		}else if(id == R.id.viewCharacter){ //几口之家
			showDialog(DIALOG_PCHARACTER);
		}else if(id == R.id.viewWine){ //饮酒
			showDialog(DIALOG_WINE);
		}else if(id == R.id.viewSmoke){ //吸烟
			showDialog(DIALOG_SMOKE);
		}else if(id == R.id.viewConsumer){ //消费项目
			showDialog(DIALOG_CONSUME);
		}else if(id == R.id.viewPShop){ //购物套路
			showDialog(DIALOG_PSHOP);
		}else if(id == R.id.viewPet){ //宠物
			showDialog(DIALOG_PET);
		}else if(id == R.id.viewHabits){ //爱好
			showDialog(DIALOG_HABIT);
		}else if(id == R.id.viewDressStyle){ //着装风格
			showDialog(DIALOG_CLOTHES);
		}else if(id == R.id.viewType){ //性格类型
			showDialog(DIALOG_TYPE);
		}else if(id == R.id.viewHousing){ //住房情况
			showDialog(DIALOG_HOUSE);
		}else if(id == R.id.viewCar){ //交通工具
			showDialog(DIALOG_CAR);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		
		// An empty map means nothing was picked, so no request is sent; the activity is not
		// finished here but in onEventRunEnd after the save succeeds.
		if(mMapPrivacyValues.size()>0){
			pushEvent(XHEventCode.HTTP_ChangeHomePageBaseData, new HashMap<String, String>(mMapPrivacyValues));
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		// Each branch builds the same kind of single-choice list from a different array resource
		// and field key; the managed-dialog mechanism calls this once per id and reuses the
		// dialog, so the preselection reflects mPersonalInfo at the first opening.
		Dialog dialog = null;

		if(id == DIALOG_PAREA){
			AlertDialog.Builder b = new AlertDialog.Builder(this);		
			// -1 tells setSingleChoiceItems to check no item, which is kept when no record has
			// been loaded yet.
			int checkIndex = -1;
			if(mPersonalInfo!=null){
				checkIndex = getSingleChoiceIndex(mPersonalInfo.getPdate());
			}
			b.setSingleChoiceItems(R.array.parea, checkIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewPArea,R.array.parea, which);
					// which is 0-based while stored values are 1-based, so the third item (which =
					// 2) is saved as "3", the same form setTextByFlag and getSingleChoiceIndex
					// read back.
					mMapPrivacyValues.put("pdate", String.valueOf(which+1));
					mHasChange = true;
				}
			});
			b.setTitle(R.string.homepage_dating_sites);
			dialog = b.create();
		}else if(id == DIALOG_PCHARACTER){
			AlertDialog.Builder b = new AlertDialog.Builder(this);		
			int checkIndex = -1;
			if(mPersonalInfo!=null){
				checkIndex = getSingleChoiceIndex(mPersonalInfo.getPcharacter());
			}
			b.setSingleChoiceItems(R.array.pcharacter, checkIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewPCharacter,R.array.pcharacter, which);
					mMapPrivacyValues.put("pcharacter", String.valueOf(which+1));
					mHasChange = true;
				}
			});
			b.setTitle(R.string.homepage_character);
			dialog = b.create();
		}else if(id == DIALOG_WINE){
			AlertDialog.Builder b = new AlertDialog.Builder(this);		
			int checkIndex = -1;
			if(mPersonalInfo!=null){
				checkIndex = getSingleChoiceIndex(mPersonalInfo.getPwine());
			}
			b.setSingleChoiceItems(R.array.pwine, checkIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewWine,R.array.pwine, which);
					mMapPrivacyValues.put("pwine", String.valueOf(which+1));
					mHasChange = true;
				}
			});
			b.setTitle(R.string.homepage_wine);
			dialog = b.create();
		}else if(id == DIALOG_SMOKE){
			AlertDialog.Builder b = new AlertDialog.Builder(this);		
			int checkIndex = -1;
			if(mPersonalInfo!=null){
				checkIndex = getSingleChoiceIndex(mPersonalInfo.getPsmoke());
			}
			b.setSingleChoiceItems(R.array.psmoke, checkIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewSmoke,R.array.psmoke, which);
					mMapPrivacyValues.put("psmoke", String.valueOf(which+1));
					mHasChange = true;
				}
			});
			b.setTitle(R.string.homepage_smoke);
			dialog = b.create();
		}else if(id == DIALOG_CONSUME){
			AlertDialog.Builder b = new AlertDialog.Builder(this);		
			int checkIndex = -1;
			if(mPersonalInfo!=null){
				checkIndex = getSingleChoiceIndex(mPersonalInfo.getPconsume());
			}
			b.setSingleChoiceItems(R.array.pconsume, checkIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewPConsume,R.array.pconsume, which);
					mMapPrivacyValues.put("pconsume", String.valueOf(which+1));
					mHasChange = true;
				}
			});
			b.setTitle(R.string.homepage_consumer);
			dialog = b.create();
		}else if(id == DIALOG_PSHOP){
			AlertDialog.Builder b = new AlertDialog.Builder(this);		
			int checkIndex = -1;
			if(mPersonalInfo!=null){
				checkIndex = getSingleChoiceIndex(mPersonalInfo.getPshop());
			}
			b.setSingleChoiceItems(R.array.pshop, checkIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewPShop,R.array.pshop, which);
					mMapPrivacyValues.put("pshop", String.valueOf(which+1));
					mHasChange = true;
				}
			});
			b.setTitle(R.string.homepage_pshop);
			dialog = b.create();
		}else if(id == DIALOG_PET){
			AlertDialog.Builder b = new AlertDialog.Builder(this);		
			int checkIndex = -1;
			if(mPersonalInfo!=null){
				checkIndex = getSingleChoiceIndex(mPersonalInfo.getPpet());
			}
			b.setSingleChoiceItems(R.array.ppet, checkIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewPet,R.array.ppet, which);
					mMapPrivacyValues.put("ppet", String.valueOf(which+1));
					mHasChange = true;
				}
			});
			b.setTitle(R.string.homepage_pet);
			dialog = b.create();
		}else if(id == DIALOG_HABIT){
			AlertDialog.Builder b = new AlertDialog.Builder(this);		
			int checkIndex = -1;
			if(mPersonalInfo!=null){
				checkIndex = getSingleChoiceIndex(mPersonalInfo.getPhabit());
			}
			b.setSingleChoiceItems(R.array.phabit, checkIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewHabit,R.array.phabit, which);
					mMapPrivacyValues.put("phabit", String.valueOf(which+1));
					mHasChange = true;
				}
			});
			b.setTitle(R.string.homepage_habits);
			dialog = b.create();
		}else if(id == DIALOG_CLOTHES){
			AlertDialog.Builder b = new AlertDialog.Builder(this);		
			int checkIndex = -1;
			if(mPersonalInfo!=null){
				checkIndex = getSingleChoiceIndex(mPersonalInfo.getPclothes());
			}
			b.setSingleChoiceItems(R.array.pclothes, checkIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewClothes,R.array.pclothes, which);
					mMapPrivacyValues.put("pclothes", String.valueOf(which+1));
					mHasChange = true;
				}
			});
			b.setTitle(R.string.homepage_dress_style);
			dialog = b.create();
		}else if(id == DIALOG_TYPE){
			AlertDialog.Builder b = new AlertDialog.Builder(this);		
			int checkIndex = -1;
			if(mPersonalInfo!=null){
				checkIndex = getSingleChoiceIndex(mPersonalInfo.getPtype());
			}
			b.setSingleChoiceItems(R.array.ptype, checkIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewType,R.array.ptype, which);
					mMapPrivacyValues.put("ptype", String.valueOf(which+1));
					mHasChange = true;
				}
			});
			b.setTitle(R.string.homepage_type);
			dialog = b.create();
		}else if(id == DIALOG_HOUSE){
			AlertDialog.Builder b = new AlertDialog.Builder(this);		
			int checkIndex = -1;
			if(mPersonalInfo!=null){
				checkIndex = getSingleChoiceIndex(mPersonalInfo.getPhouse());
			}
			b.setSingleChoiceItems(R.array.phouse, checkIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewHouse,R.array.phouse, which);
					mMapPrivacyValues.put("phouse", String.valueOf(which+1));
					mHasChange = true;
				}
			});
			b.setTitle(R.string.homepage_housing);
			dialog = b.create();
		}else if(id == DIALOG_CAR){
			AlertDialog.Builder b = new AlertDialog.Builder(this);		
			int checkIndex = -1;
			if(mPersonalInfo!=null){
				checkIndex = getSingleChoiceIndex(mPersonalInfo.getPcar());
			}
			b.setSingleChoiceItems(R.array.pcar, checkIndex,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewCar,R.array.pcar, which);
					mMapPrivacyValues.put("pcar", String.valueOf(which+1));
					mHasChange = true;
				}
			});
			b.setTitle(R.string.homepage_car);
			dialog = b.create();
		}else{
			// Ids not listed above, such as those from showYesNoDialog, are left to the
			// superclass.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * Shows one entry of an array resource; an index outside the array leaves the TextView's
	 * current text unchanged rather than throwing.
	 */
	public void setTextByIndex(TextView tv , int arrayId , int index) {
		String[] strs = getResources().getStringArray(arrayId);
		if(strs!=null){
			if(index>= 0 && index<strs.length){
				tv.setText(strs[index]);
			}
		}
	}
	
	/**
	 * Converts a stored 1-based value to a 0-based list position, e.g. "3" gives 2. A value that
	 * does not parse, such as null, "" or a list like "1,2", is caught and yields 0, preselecting
	 * the first item, while "0" yields -1 and checks nothing.
	 */
	protected int getSingleChoiceIndex(String value){
	    int index = 0;
	    try {
	        index = Integer.parseInt(value) - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
	    return index;
	}
	
	@Override
	public void onBackPressed() {
		// Only edited screens ask before leaving; with no picks the default back behaviour closes
		// the activity directly.
		if(mHasChange){
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming sends the pending map and leaves the activity open until the save
					// succeeds; any other button discards the edits by finishing right away.
					if(which == Dialog.BUTTON_POSITIVE){
						pushEvent(XHEventCode.HTTP_ChangeHomePageBaseData, new HashMap<String, String>(mMapPrivacyValues));
					}else{
						finish();
					}
				}
			};
			showYesNoDialog(R.string.edit_info_dialog_save, listener);
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// A failed fetch is ignored, leaving the rows as they were and mPersonalInfo unchanged.
		if(code == XHEventCode.HTTP_GetHomePageFengcai){
			if(event.isSuccess()){
				Fengcai pi = (Fengcai)event.getReturnParamAtIndex(0);
				updateUI(pi);
			}
		}else if(code == XHEventCode.HTTP_ChangeHomePageBaseData){
			if(event.isSuccess()){
				// Clearing both before finishing keeps a late back press from offering to save
				// again.
				mMapPrivacyValues.clear();
				mHasChange = false;
				mToastManager.show(R.string.toast_save_success);
				finish();
			}
		}
	}
	
	/**
	 * Null results are ignored; otherwise the record replaces mPersonalInfo so dialogs created
	 * afterwards preselect its values, and all twelve rows are refilled through setTextByFlag.
	 */
	protected void updateUI(Fengcai pi){
		if(pi != null){
			mPersonalInfo = pi;
			
			setTextByFlag(mTextViewPArea,R.array.parea, pi.getPdate());
			setTextByFlag(mTextViewPCharacter,R.array.pcharacter, pi.getPcharacter());
			setTextByFlag(mTextViewWine,R.array.pwine, pi.getPwine());
			setTextByFlag(mTextViewSmoke,R.array.psmoke, pi.getPsmoke());
			setTextByFlag(mTextViewPConsume,R.array.pconsume, pi.getPconsume());
			setTextByFlag(mTextViewPShop,R.array.pshop, pi.getPshop());
			setTextByFlag(mTextViewPet,R.array.ppet, pi.getPpet());
			setTextByFlag(mTextViewHabit,R.array.phabit, pi.getPhabit());
			setTextByFlag(mTextViewClothes,R.array.pclothes, pi.getPclothes());
			setTextByFlag(mTextViewType,R.array.ptype, pi.getPtype());
			setTextByFlag(mTextViewHouse,R.array.phouse, pi.getPhouse());
			setTextByFlag(mTextViewCar,R.array.pcar, pi.getPcar());
		}
	}
	
	
	/** Shows the array texts for a comma-separated list of 1-based indices. */
	public void setTextByFlag(TextView tv , int arrayId , String str) {
	    try {
	        
	        // A null str throws here and is caught below, leaving the TextView untouched; ""
	        // splits to one empty token, which then fails parsing the same way.
	        String[] temp = str.split(",");
	        if(temp != null){
	            String[] texts = getResources().getStringArray(arrayId);
	            
	            StringBuffer sb = new StringBuffer();
	            
	            int index;
	            // Each token is parsed as a 1-based index, e.g. "2,5" gives entries 1 and 4 joined
	            // as "texts[1],texts[4]"; a token of "0" or below is skipped.
	            for(String s : temp){
	                index = Integer.parseInt(s) - 1;
	                if(index >= 0){
	                    // An index past the array end throws and is caught, so the whole update is
	                    // dropped and the partly built text is never shown.
	                    sb.append(texts[index]).append(",");
	                }
	            }
	            
	            // Removes the trailing comma added after the last entry; if every token was
	            // skipped, the not_fill text is shown instead.
	            if(sb.length() >0){
	                tv.setText(sb.substring(0, sb.length()-1));
	            }else{
	                tv.setText(R.string.not_fill);
	            }
	        }
	    } catch (Exception e) {
            // Any parse or lookup failure is only logged, so the row keeps whatever text it had
            // before this call.
            e.printStackTrace();
        }
		
	}
}
