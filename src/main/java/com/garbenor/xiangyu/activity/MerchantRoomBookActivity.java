/*
 * Loads a merchant's booking form from the server, lets the user fill it in and submits the
 * reservation. onCreate reads the merchant id, tid, picture, price and name from the intent,
 * registers GetRunner and SubmitRunner, and pushes the load event. onEventRunEnd fills the views
 * from the parsed OrderInfo and inflates one choice row per OrderParam. Picking a date and then a
 * time sets mTime, and choosing parameter items fills mMapOrderParamToTypeId; the title-right
 * button checks both before pushing the submit event. A successful submit shows a dialog that
 * either closes the screen or opens sharing, which is handled in OnClick(int).
 */
package com.garbenor.xiangyu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.ShareDialog;
import com.garbenor.xiangyu.ShareUtils;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包间预定
 */
public class MerchantRoomBookActivity extends XHBaseActivity implements ShareDialog.OnShareDialogClickListener{
	
	@ViewInject(id = R.id.tvName)
	TextView mTextViewName;
	@ViewInject(id = R.id.tvType)
	TextView mTextViewType;
	@ViewInject(id = R.id.tvFlag)
	TextView mTextViewFlag;
	@ViewInject(id = R.id.et)
	EditText mEditText;
	@ViewInject(id = R.id.etBookPhone)
	EditText mEditTextBookPhone;
	@ViewInject(id = R.id.etBookName)
	EditText mEditTextBookName;
	@ViewInject(id = R.id.tvTip)
	TextView mTextViewTip;
	@ViewInject(id = R.id.etNum)
	EditText mEditTextNum;
	@ViewInject(id = R.id.btnAdd, click="onClick")
	View mViewAdd;
	@ViewInject(id = R.id.btnReduce, click="onClick")
	View mViewReduce;
	@ViewInject(id = R.id.tvDiscount)
	TextView mTextViewDiscount;
	@ViewInject(id = R.id.tvBookTime,click = "onClick")
	TextView mTextViewTime;
	@ViewInject(id = R.id.view)
	LinearLayout mViewParamWrapper;
	@ViewInject(id = R.id.tvRule,click="onClick")
	TextView mTextViewRule;
	
	/**
	 * Null until the load event succeeds; while it is null the submit button does nothing.
	 */
	private OrderInfo mOrderInfo;
	/**
	 * Chosen item id for each parameter. A parameter counts as chosen only once it is a key here,
	 * and choosing again overwrites its value.
	 */
	private HashMap<OrderParam, String> mMapOrderParamToTypeId = new HashMap<MerchantRoomBookActivity.OrderParam, String>();
	private String mMerchantId;
	/**
	 * Starts from the intent and is replaced by the server's tid when order info loads, so the
	 * submit sends the server value.
	 */
	private String mTid;
	/**
	 * Booking time in seconds since the epoch; 0 means no time has been chosen yet and blocks
	 * submission.
	 */
	private long mTime;
	private String mPic;
	private String mPrice;
	/**
	 * Set just before submitting; the short-message share text reads it later.
	 */
	private String mBookUserName;
	private String mName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMerchantId = getIntent().getStringExtra("id");
		mTid = getIntent().getStringExtra("tid");
		mPic = getIntent().getStringExtra("pic");
		mPrice = getIntent().getStringExtra("price");
		mName = getIntent().getStringExtra("name");
		
		addTextButtonInTitleRight(R.string.submit);
		
		// Injection has to run before the injected fields below are touched, such as mEditTextNum
		// on the next step.
		FinalActivity.initInjectedView(this);
		
		mEditTextNum.setText("1");
		
		// ORs the underline flag into the existing paint flags so the others are kept.
		mTextViewRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|mTextViewRule.getPaintFlags());
		mTextViewType.setVisibility(View.GONE);
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetOrderInfo, new GetRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_MerchantSubmitOrder, new SubmitRunner());
		
		// Results of this request arrive in onEventRunEnd, which builds the form.
		pushEvent(XHEventCode.HTTP_GetOrderInfo,mMerchantId,mTid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.orderreserve;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resize mode shrinks the layout when the soft keyboard opens, so the input fields stay
		// reachable.
		mEventManager.runEvent(XHEventCode.Set_SoftInputMode, 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		if(eventCode == XHEventCode.HTTP_GetOrderInfo){
			if(event.isSuccess()){
				OrderInfo info = (OrderInfo)event.getReturnParamAtIndex(0);
				this.mOrderInfo = info;
				this.mTid = info.tid;
				
				mTextViewTip.setText(getString(R.string.merchant_book_tip,info.score));
				
				mTextViewName.setText(getString(R.string.merchant_name)+":  "+info.store);
				if(TextUtils.isEmpty(info.room)){
					mTextViewType.setVisibility(View.GONE);
				}else{
					mTextViewType.setVisibility(View.VISIBLE);
					mTextViewType.setText(getString(R.string.room_type_with_colon)+"  "+info.room);
				}
				if(TextUtils.isEmpty(info.ad)){
					mTextViewDiscount.setText(null);
				}else{
					mTextViewDiscount.setText(getString(R.string.orderreserve_Preferential)+"  "+info.ad);
				}
				
				// Each parameter gets a row whose EditText is tagged with the OrderParam and
				// routed to this activity's onClick, where the final else branch opens its choice
				// dialog.
				for(OrderParam op : info.params){
					View v = LayoutInflater.from(this).inflate(R.layout.adapter_merchantbook_param, null);
					TextView tv = (TextView)v.findViewById(R.id.tvParamName);
					EditText et = (EditText)v.findViewById(R.id.tvParamValue);
					tv.setText(op.getName());
					et.setHint(getString(R.string.merchant_book_choose)+op.getName());
					et.setOnClickListener(this);
					et.setTag(op);
					mViewParamWrapper.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				
				String[] flags = getResources().getStringArray(R.array.merchant_book_flags);
				// The array is indexed from type minus one, so type 1 shows the first entry and
				// type 2 the second.
				mTextViewFlag.setText(flags[info.type-1]);
			}
		}else if(eventCode == XHEventCode.HTTP_MerchantSubmitOrder){
			if(event.isSuccess()){
		        AlertDialog.Builder b = new AlertDialog.Builder(this);
		        b.setTitle(R.string.orderreserve_success);
		        // Not cancelable, so the user has to press one of the two buttons, and both paths
		        // end in finish().
		        b.setCancelable(false);
		        b.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		        b.setNegativeButton(R.string.share, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShareDialog s = new ShareDialog(MerchantRoomBookActivity.this, MerchantRoomBookActivity.this);
						// However the share dialog is closed, the screen finishes afterwards.
						s.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface d) {
								finish();
							}
						});
						s.show();
					}
				}).show();
			}
		}
	}
	
	@Override
	public void OnClick(int type) {
		if(type == ShareDialog.TYPE_FRIEND){
			XHUtils.launchFriendShareActivity(getString(R.string.share_book_friend_text,mName), mPic, XHMessage.IMGTEXT_SUBTYPE_Share_HomePageBook, mMerchantId);
		}else if(type == ShareDialog.TYPE_SHORTMSG){
			// Address and phone come from the launching intent; mBookUserName is the name entered
			// at submit time.
			ShareUtils.doShare(type,
					getString(R.string.share_book_shortmsg_text,
							mName,getIntent().getStringExtra("address"),
							getIntent().getStringExtra("phone"),mBookUserName)
					,mPic);
		}else{
			ShareUtils.doShare(type,
					getString(R.string.share_book_text,
							mName)
					,mPic);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tvBookTime){
			// Only the date is picked here; the time picker follows from onDateChooseResult.
			showDatePicker(0, System.currentTimeMillis());
		}else if(id == R.id.tvRule){
			launchActivity(ScoreRuleActivity.class, null);
		}else if(id == R.id.btnReduce){
			// Text that fails to parse leaves 1, and the result is clamped at 1, so "1" becomes 0
			// and is set back to 1.
			int num = 1;
			try {
				num = Integer.parseInt(mEditTextNum.getText().toString());
			} catch (Exception e) {
			}
			--num;
			if(num < 1){
				num = 1;
			}
			mEditTextNum.setText(String.valueOf(num));
		}else if(id == R.id.btnAdd){
			// Caps at 99: a value of 99 drops to 98 before the increment and stays 99. Text that
			// fails to parse starts from 0 and becomes 1. A value typed above 99 is still
			// incremented.
			int num = 0;
			
			try {
				num = Integer.parseInt(mEditTextNum.getText().toString());
				if(num == 99){
					num = 98;
				}
			} catch (Exception e) {
			}
			++num;
			mEditTextNum.setText(String.valueOf(num));
		}else{
			Object tag = v.getTag();
			if(tag != null && tag instanceof OrderParam){
				final OrderParam p = (OrderParam)tag;
		        AlertDialog.Builder b = new AlertDialog.Builder(this);
		        
		        // Names are kept in p.items order, so the dialog's which index maps straight back
		        // to the matching item.
		        final String[] items = new String[p.items.size()];
		        int index = 0;
				for(OrderExt op : p.items){
		        	items[index++] = op.getName();
		        }
				final TextView tv = (TextView)v;
				// -1 shows the list with nothing preselected.
				b.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tv.setText(items[which]);
						mMapOrderParamToTypeId.put(p, p.items.get(which).getId());
					}
				});
				b.setTitle(p.getName());
				b.create().show();
			}
		}
	}

	@Override
	protected void onDateChooseResult(Calendar cal) {
		super.onDateChooseResult(cal);
		// Stores the calendar so onTimeChooseResult can add the hour and minute to the chosen
		// date; the time picker must follow the date for that to work.
		setTag(cal);
		showTimePicker();
	}

	@Override
	protected void onTimeChooseResult(int hourOfDay, int minute) {
		super.onTimeChooseResult(hourOfDay, minute);
		Object tag = getTag();
		// Without a stored calendar, the time choice is ignored and mTime keeps its value.
		if(tag != null && tag instanceof Calendar){
			Calendar cal = (Calendar)tag;
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			// Integer division drops the milliseconds, e.g. 1,500 ms gives 1.
			mTime = cal.getTimeInMillis() / 1000;
			mTextViewTime.setText(DateFormatUtils.format(mTime, DateFormatUtils.dfSlash));
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		// Checks run in this order: info loaded, time chosen, fields filled, number non-zero,
		// phone valid, every parameter chosen.
		if(mOrderInfo != null){
			if(mTime == 0){
				mToastManager.show(R.string.toast_choose_book_time);
			}else{
				String num = mEditTextNum.getText().toString();
				String name = mEditTextBookName.getText().toString();
				String phone = mEditTextBookPhone.getText().toString();
				String msg = mEditText.getText().toString();
				if(!TextUtils.isEmpty(num) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)){
					int iNum;
					try {
						iNum = Integer.parseInt(num);
					} catch (NumberFormatException e) {
						// Non-numeric text falls through to the same error as a count of zero.
						iNum = 0;
					}
					if(iNum == 0){
						mToastManager.show(R.string.toast_book_number_error);
					}else if(!XHUtils.isPhoneNumber(phone)){
						mToastManager.show(R.string.toast_phone_error);
					}else{
						// Stops at the first parameter with no choice and names it in the toast.
						for(OrderParam op : mOrderInfo.params){
							if(!mMapOrderParamToTypeId.containsKey(op)){
								mToastManager.show(getString(R.string.merchant_book_choose)+op.getName());
								return;
							}
						}
						// Joins the chosen ids with "#!#", e.g. "3" and "7" give "3#!#7". The
						// order follows HashMap iteration, not the parameter order. The trailing
						// separator is cut by its length of 3, and with no parameters the result
						// is empty.
						StringBuffer sb = new StringBuffer();
						for(String s : mMapOrderParamToTypeId.values()){
							sb.append(s).append("#!#");
						}
						String typeid;
						if(sb.length() > 0){
							typeid = sb.substring(0, sb.length()-3);
						}else{
							typeid = "";
						}
						mBookUserName = name;
						// SubmitRunner reads these by position 0 to 7, so the order must match.
						// mTime travels as a long and is turned into text there.
						pushEvent(XHEventCode.HTTP_MerchantSubmitOrder, mMerchantId,mTime,num,mTid,name,phone,msg,typeid);
					}
				}else{
					mToastManager.show(R.string.toast_please_fill_full);
				}
			}
		}
	}

	
	/**
	 * Parsed from the load response: JsonParseUtils.parse fills the scalar fields and the "list"
	 * array becomes params.
	 */
	private static class OrderInfo{
		String ad,tid,room,store,score;
		int type;
		List<OrderParam> params = new ArrayList<MerchantRoomBookActivity.OrderParam>();
		
		public OrderInfo(JSONObject jo) throws JSONException{
			JsonParseUtils.parse(jo, this);
			JsonParseUtils.parseArrays(jo, params, "list", OrderParam.class);
		}
	}
	
	/**
	 * A bookable parameter with id and name, whose selectable items come from its own nested
	 * "list" array.
	 */
	private static class OrderParam extends NameObject{

		private static final long serialVersionUID = 1L;
		
		List<OrderExt> items = new ArrayList<MerchantRoomBookActivity.OrderExt>();
		
		public OrderParam(JSONObject jo) throws JSONException{
			super(jo.getString("id"));
			mName = jo.getString("name");
			JsonParseUtils.parseArrays(jo, items, "list", OrderExt.class);
		}
	}
	/**
	 * The item's id is read from "typeid", which is the value sent back on submit.
	 */
	private static class OrderExt extends NameObject{

		private static final long serialVersionUID = 1L;
		
		public OrderExt(JSONObject jo) throws JSONException{
			super(jo.getString("typeid"),jo.getString("name"));
		}
	}
	
	/**
	 * Posts sid and tid and returns one OrderInfo. A JSON error thrown while parsing leaves
	 * onEventRun before success is set.
	 */
	private static class GetRunner extends HttpRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			final String sid = (String)event.getParamAtIndex(0);
			final String tid = (String)event.getParamAtIndex(1);

			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("sid", sid);
			mapValues.put("tid", tid);
			
			String url = "http://api.shop-host.example/api/api.php?m=Store&a=book";
			JSONObject jo = doPost(url, mapValues);
			event.addReturnParam(new OrderInfo(jo));
			event.setSuccess(true);
		}
	}
	
	private static class SubmitRunner extends HttpRunner {
		
		
		@Override
		public void onEventRun(Event event) throws Exception {
			final String sid = (String)event.getParamAtIndex(0);
			// toString is used because the time arrives as a long, not a String.
			final String time = event.getParamAtIndex(1).toString();
			final String people = event.getParamAtIndex(2).toString();
			final String tid = (String)event.getParamAtIndex(3);
			final String name = (String)event.getParamAtIndex(4);
			final String phone = (String)event.getParamAtIndex(5);
			final String info = (String)event.getParamAtIndex(6);
			final String typeids = (String)event.getParamAtIndex(7);
			
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("sid", sid);
			mapValues.put("time", time);
			mapValues.put("people", people);
			mapValues.put("tid", tid);
			mapValues.put("name", name);
			mapValues.put("phone", phone);
			mapValues.put("info", info);
			// typeid is left out of the request when no parameter choices were joined.
			if(!TextUtils.isEmpty(typeids)){
				mapValues.put("typeid", typeids);
			}
			
			String url = "http://api.shop-host.example/api/api.php?m=Store&a=addbook";
			JSONObject jo = doPost(url, mapValues);
			int status = jo.getInt("status");
			// Only status 1 marks success; any other status gets no dialog in onEventRunEnd.
			if(status == 1){
				event.setSuccess(true);
			}
		}
	}
}
