/*
 * Shows one merchant discount offer, chosen by the "did" string passed in the launching intent.
 * onCreate binds the views through init and then pushes HTTP_FindDiscountindex with that id. When
 * the event succeeds, onEventRunEnd stores the returned MerchantFreferentialInfo in info and calls
 * update. update fills the text and image views, shows or hides the group-buy section, switches
 * between active and expired styling, and loads the HTML description into the WebView. While info
 * is null, or the offer's status is false, taps on the reserve, join, phone and merchant-name
 * views do nothing; otherwise they open the next screen with values taken from info.
 */
package com.garbenor.xiangyu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.MerchantFreferentialInfo;

/**
 * Implements Runnable so the activity itself can be posted as a task; run only delegates to
 * checkHeight, and onDestroy removes any pending post of it from the webview.
 */
public class MerchantfreferentialActivity extends XHBaseActivity implements Runnable{
	/**
	 * Discount id from the intent's "did" extra; it is the load request's parameter and is
	 * forwarded to the reservation and group-purchase screens.
	 */
	private String did;
	/**
	 * Null until HTTP_FindDiscountindex succeeds, which is why update, onClick and the title
	 * button all check it first.
	 */
	private MerchantFreferentialInfo info;
	private TextView visitnumber ,text_1 ,text_2_1 ,text_2_2 ,text_2_3 ,time 
	,joinnumber,merchantname,info1,info2,tipjoin;
	private ImageView img,tel;
	private Button reserve;
	private WebView webview;
	private LinearLayout isgroup_ll,group;
	private View isgroup_line;
	private WebViewClient mWebViewClient = new WebViewClient(){
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	};
	protected WebChromeClient mWebChromeClient = new WebChromeClient(){
	};
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.merchantfreferential;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra gives null when the extra is absent, and that null is pushed as the
		// request parameter unchanged.
		did = this.getIntent().getStringExtra("did");
		init();
		// The result arrives later in onEventRunEnd, so the freshly bound views stay empty until
		// then.
		pushEvent(XHEventCode.HTTP_FindDiscountindex, did);
		this.addImageButtonInTitleRight(R.drawable.navbar_icon_home);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Does nothing before the offer has loaded, because the merchant id passed on as "id"
		// comes from info.
		if(info!=null){
			Bundle b = new Bundle();
			b.putString("id", info.getSid());
			this.mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantDetailActivity.class, b,0,false);
		}
	}
	/**
	 * Must run before update, which writes into every field bound here; the four listeners set
	 * here all route to onClick.
	 */
	protected void init(){
		img = (ImageView)findViewById(R.id.img);
		reserve = (Button)findViewById(R.id.reserve);
		visitnumber = (TextView)findViewById(R.id.visitnumber);
		text_1 = (TextView)findViewById(R.id.text_1);
		text_2_1 = (TextView)findViewById(R.id.text_2_1);
		text_2_2 = (TextView)findViewById(R.id.text_2_2);
		text_2_3 = (TextView)findViewById(R.id.text_2_3);
		time = (TextView)findViewById(R.id.time);
		joinnumber = (TextView)findViewById(R.id.joinnumber);
		merchantname = (TextView)findViewById(R.id.merchantname);
		tel = (ImageView)findViewById(R.id.tel);
		info1 = (TextView)findViewById(R.id.info1);
		info2 = (TextView)findViewById(R.id.info2);
		tipjoin = (TextView)findViewById(R.id.tipjoin);
		isgroup_ll = (LinearLayout)findViewById(R.id.isgroup_ll);
		isgroup_line = findViewById(R.id.isgroup_line);
		webview = (WebView)findViewById(R.id.webview);
		group = (LinearLayout)findViewById(R.id.group);
		reserve.setOnClickListener(this);
		tipjoin.setOnClickListener(this);
		tel.setOnClickListener(this);
		merchantname.setOnClickListener(this);
		webview.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript is enabled for the description HTML; wide viewport plus overview mode fit the
		// page to the view's width, and removing focusability keeps the WebView from taking focus
		// inside the screen.
		webview.getSettings().setJavaScriptEnabled(true);	
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setUseWideViewPort(true);  
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.setWebViewClient(mWebViewClient);
	    webview.setWebChromeClient(mWebChromeClient);
	    webview.setFocusableInTouchMode(false);
	    webview.setFocusable(false);
	}
	/**
	 * Copies every displayed value out of info and is a no-op while info is null.
	 */
	protected void update() {
		if(info!=null){
			XHApplication.setBitmapEx(img, info.getPic(), R.drawable.default_pic_126);
			visitnumber.setText(info.getView());
			text_1.setText(info.getName());
			text_2_1.setText(info.getPrice());
			text_2_2.setText(info.getOriginal());
			text_2_3.setText(info.getDeal());
			joinnumber.setText(info.getDealnum());
			merchantname.setText(info.getSname());
			// The group-buy row and its separator are shown only for group offers, and their
			// background and arrow icon depend on whether the offer is still active.
			if(info.isIsgroup()){
				isgroup_line.setVisibility(View.VISIBLE);
				isgroup_ll.setVisibility(View.VISIBLE);
				info1.setText(info.getGroupnum());
				info2.setText(info.getGroup());
				tipjoin.setText(info.getGrouppeople());
				if(info.isStatus()){
					group.setBackgroundResource(R.drawable.contast_cheap_time_in_btn);
					tipjoin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.contast_icon_arrow, 0);
				}else{
					group.setBackgroundResource(R.drawable.contast_cheap_time_out_btn);
					tipjoin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.find_card_arrow, 0);
				}
			}else{
				isgroup_line.setVisibility(View.GONE);
				isgroup_ll.setVisibility(View.GONE);
			}
			// A true status means the offer is active: remaining time is formatted from endtime,
			// the join count turns red and the button reads "book". Otherwise the expired text, a
			// gray count and a gray button are used.
			if(info.isStatus()){
				time.setText(this.getString(R.string.merchantfreferential_remiantime, info.getEndtime()));
				joinnumber.setTextColor(Color.RED);
				reserve.setText(R.string.merchant_book);
			}else{
				time.setText(this.getString(R.string.expired));
				joinnumber.setTextColor(getResources().getColor(R.color.gray_white));
				reserve.setBackgroundResource(R.drawable.contast_over_gray_btn);
				reserve.setText(R.string.expired);
			}
			// Loads the description as UTF-8 HTML against a fixed base URL, so relative links and
			// images resolve against that host.
			webview.loadDataWithBaseURL("http://admin.example",info.getInfo(),"text/html", "utf-8","");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are handled only when the offer has loaded and its status is true, so an expired
		// offer cannot be booked, joined, dialed or opened from here.
		if(info!=null&&info.isStatus()){//tipjoin reserve tel merchantname
			if(reserve == v){
				Bundle b1 = new Bundle();
				b1.putString("did", did);
				b1.putString("pic", info.getPic());
				b1.putString("phone", info.getPhone());
				b1.putString("address", info.getAddress());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,OrderReserveActivity.class,b1,0,false);
			}else if(tipjoin == v){
				if(info!=null){
					Bundle b = new Bundle();
					b.putString("did", did);
					b.putString("pic", info.getPic());
					b.putString("name", info.getSname());
					b.putString("price", info.getPrice());
					b.putString("phone", info.getPhone());
					b.putString("address", info.getAddress());
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GroupPurchaseListActivity.class,b,0,false);
				}
			}else if(tel == v){
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				// The phone field can hold several numbers joined by "#!#", e.g. "a#!#b" yields
				// two dialog entries. Picking one opens the dialer prefilled with "tel:" plus that
				// number, without placing the call.
				final String[] items = info.getPhone().split("#!#");
				b.setTitle(R.string.dial);
				b.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri Phoneuri = Uri.parse("tel:"+items[which]);          
						Intent intent = new Intent(Intent.ACTION_DIAL,Phoneuri); 
						startActivity(intent);
					}
				});
				b.show();
			}else if(merchantname == v){
				Bundle b = new Bundle();
				b.putString("id", info.getSid());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantDetailActivity.class,b,0,false);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears any pending post of this Runnable from the webview's message queue.
		webview.removeCallbacks(this);
	}

	@Override
	public void run() {
		checkHeight();
	}
	protected void checkHeight(){}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only a successful discount request touches the screen; a failed one leaves info and the
		// views as they were.
		if(event.getEventCode() == XHEventCode.HTTP_FindDiscountindex&&event.isSuccess()){
			info = (MerchantFreferentialInfo) event.getReturnParamAtIndex(0);
			update();
		}
	}
	
}
