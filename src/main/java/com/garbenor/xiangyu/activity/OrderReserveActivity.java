/*
 * Loads the booking details on creation and fills the store, discount, tip, type flag and default
 * party size from the returned OrderReserve. The time comes from a date picker followed by a time
 * picker, with the chosen day kept as the tag in between. The party size changes through plus and
 * minus buttons. The submit button checks the fields in order, then pushes HTTP_AddDiscountBook; a
 * result of 1 closes the screen.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.model.OrderReserve;
import com.garbenor.xiangyu.utils.DateFormatUtils;

import java.util.Calendar;

/**
 * Books a table for an offer ("did" extra), or for a group purchase ("gid", with its size in
 * "N"): shows the offer (HTTP_FindDiscountBook) and sends the booking (HTTP_AddDiscountBook).
 */
public class OrderReserveActivity extends XHBaseActivity{
	
	private TextView mTextViewName;
	private TextView mTextViewDiscount;
	private TextView mTextViewTip;
	private TextView mTextViewFlag;
	private TextView mTextViewTime;
	private EditText mEditTextNum;
	private EditText mEditTextBookName;
	private EditText mEditTextBookPhone;
	private EditText mEditText;
	
	private String mDid;
	private String mGid;
	/**
	 * Null until the details load; submit does nothing before then, and its tid is sent with the
	 * booking.
	 */
	private OrderReserve mOrderReserve;
	/**
	 * The booking time in seconds since the epoch; zero means none has been chosen yet.
	 */
	private long mTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDid = getIntent().getStringExtra("did");
		mGid = getIntent().getStringExtra("gid");
		
		addTextButtonInTitleRight(R.string.submit);
		
		mTextViewName = (TextView) findViewById(R.id.tvName);
		mTextViewDiscount = (TextView) findViewById(R.id.tvDiscount);
		mTextViewTip = (TextView) findViewById(R.id.tvTip);
		mTextViewFlag = (TextView) findViewById(R.id.tvFlag);
		mTextViewTime = (TextView) findViewById(R.id.tvBookTime);
		mEditTextNum = (EditText) findViewById(R.id.etNum);
		mEditTextBookName = (EditText) findViewById(R.id.etBookName);
		mEditTextBookPhone = (EditText) findViewById(R.id.etBookPhone);
		mEditText = (EditText) findViewById(R.id.et);
		mTextViewTime.setOnClickListener(this);
		findViewById(R.id.btnAdd).setOnClickListener(this);
		findViewById(R.id.btnReduce).setOnClickListener(this);
		
		String people = getIntent().getStringExtra("N");
		// The party size comes from the group purchase, or 1 if none was given.
		mEditTextNum.setText(TextUtils.isEmpty(people) ? "1" : people);
		
		// Both ids are sent, and either may be null when its extra is missing, so one request
		// serves offers and group purchases.
		pushEvent(XHEventCode.HTTP_FindDiscountBook, mGid, mDid);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.orderreserve;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume so the keyboard resizes the window instead of covering the form.
		mEventManager.runEvent(XHEventCode.Set_SoftInputMode, 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_FindDiscountBook){
			if(event.isSuccess()){
				OrderReserve or = (OrderReserve) event.getReturnParamAtIndex(0);
				mOrderReserve = or;
				mTextViewName.setText(getString(R.string.merchant_name) + ":  " + or.getStore());
				if(TextUtils.isEmpty(or.getDiscount())){
					// An empty discount clears the line instead of showing a label with nothing
					// after it.
					mTextViewDiscount.setText(null);
				}else{
					mTextViewDiscount.setText(getString(R.string.orderreserve_Preferential) + "  " + or.getDiscount());
				}
				mTextViewTip.setText(getString(R.string.merchant_book_tip, or.getScore()));
				String[] flags = getResources().getStringArray(R.array.merchant_book_flags);
				// Type is 1-based into merchant_book_flags, so type 2 shows flags[1]; a type out
				// of range leaves the flag text unchanged.
				if(or.getType() >= 1 && or.getType() <= flags.length){
					mTextViewFlag.setText(flags[or.getType() - 1]);
				}
				// The server's party size replaces the default only when no size came in the
				// intent.
				if(TextUtils.isEmpty(getIntent().getStringExtra("N")) && !TextUtils.isEmpty(or.getPeople())){
					mEditTextNum.setText(or.getPeople());
				}
			}
		}else if(code == XHEventCode.HTTP_AddDiscountBook){
			if(event.isSuccess()){
				// A return of 1 means booked; any other value shows the preferentialnoexit toast,
				// and the screen stays open.
				if(Integer.valueOf(1).equals(event.getReturnParamAtIndex(0))){
					mToastManager.show(R.string.toast_book_success);
					finish();
				}else{
					mToastManager.show(R.string.preferentialnoexit);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tvBookTime){
			// The picker opens at the current time; a chosen date leads on to the time picker.
			showDatePicker(0, System.currentTimeMillis());
		}else if(id == R.id.btnReduce || id == R.id.btnAdd){
			// Text that does not parse counts as 1 before the step.
			int num = 1;
			try {
				num = Integer.parseInt(mEditTextNum.getText().toString());
			} catch (NumberFormatException e) {
			}
			num = id == R.id.btnAdd ? num + 1 : num - 1;
			// Clamped to 1..99: 99 plus gives 99, 1 minus gives 1, and empty text minus gives 1 -
			// 1 = 0, raised to 1.
			mEditTextNum.setText(String.valueOf(Math.max(1, Math.min(99, num))));
		}
	}

	@Override
	protected void onDateChooseResult(Calendar cal) {
		super.onDateChooseResult(cal);
		// The chosen day waits in the tag until the time is picked.
		setTag(cal);
		showTimePicker();
	}

	@Override
	protected void onTimeChooseResult(int hourOfDay, int minute) {
		super.onTimeChooseResult(hourOfDay, minute);
		Object tag = getTag();
		// The tag check skips a time that did not follow a date choice.
		if(tag instanceof Calendar){
			Calendar cal = (Calendar) tag;
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			// Stored in seconds, which is the form the booking request sends.
			mTime = cal.getTimeInMillis() / 1000;
			mTextViewTime.setText(DateFormatUtils.format(mTime, DateFormatUtils.dfSlash));
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Nothing is sent until the details have loaded, as the booking needs their tid.
		if(mOrderReserve == null){
			return;
		}
		String num = mEditTextNum.getText().toString();
		String name = mEditTextBookName.getText().toString().trim();
		String phone = mEditTextBookPhone.getText().toString().trim();
		// Checks run in this order and only the first failure is shown.
		if(mTime == 0){
			mToastManager.show(R.string.toast_choose_book_time);
		}else if(TextUtils.isEmpty(num) || parseNum(num) == 0){
			mToastManager.show(R.string.toast_book_number_error);
		}else if(TextUtils.isEmpty(name)){
			mToastManager.show(R.string.orderreserve_inputname);
		}else if(TextUtils.isEmpty(phone)){
			mToastManager.show(R.string.orderreserve_intputtelnumber);
		}else if(!XHUtils.isPhoneNumber(phone)){
			mToastManager.show(R.string.toast_phone_error);
		}else{
			// Sent in this order: both ids, time, party size, tid, name, phone and the note, which
			// may be empty.
			pushEvent(XHEventCode.HTTP_AddDiscountBook, mGid, mDid, String.valueOf(mTime), num,
					mOrderReserve.getTid(), name, phone, mEditText.getText().toString());
		}
	}

	/**
	 * Text that is not an integer gives zero, which the caller treats as an invalid size.
	 */
	private static int parseNum(String s){
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
