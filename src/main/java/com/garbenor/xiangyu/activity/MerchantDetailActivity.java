/*
 * Shows one merchant's detail page inside a pull-to-refresh list whose single row is an inflated
 * layout with three tabbed panels: home page, introduction and customers. onCreate wires the views
 * and registers the HTTP runners. A pull refresh pushes the home-page request; its runner parses
 * the JSON into a MerchantHomePage, which onEventRunEnd stores in mHomePage and draws through
 * updateUI. The customer tab loads lazily and pages through a second request keyed by the last
 * marker held in mCustomerHttpPageParam. Most click handlers do nothing until mHomePage has
 * arrived, and the same object is saved and restored with the instance state.
 */
package com.garbenor.xiangyu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.FilePaths;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.ShareDialog;
import com.garbenor.xiangyu.ShareUtils;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.HomePagePhotoAdapter;
import com.garbenor.xiangyu.adapter.MerchantItemAdapter;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MerchantItem;
import com.garbenor.xiangyu.utils.DateFormatUtils;
import com.garbenor.xiehou.view.MechantPhotoImageView;
import com.garbenor.xiehou.view.XHPullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for bottom-of-list paging, voice playback callbacks, share
 * dialog choices and header image size changes, so all of that routing ends in this class.
 */
public class MerchantDetailActivity extends PullDownloadRefreshActivity 
			implements ScrollBottomLoadListView.OnScrollBottomListener,
			XHBaseActivity.PlayVoiceListenerWrapper,
			ShareDialog.OnShareDialogClickListener,MechantPhotoImageView.OnSizeChangeListener{
	
	/**
	 * Item ids for the booking context menu, built in onCreateContextMenu and dispatched in
	 * onContextItemSelected; MENU_CANCEL has no case there, so picking it only closes the menu.
	 */
	private static final int MENU_NORMAL_BOOK 		= 1; 
	private static final int MENU_PREFETIAL_BOOK 	= 2; 
	private static final int MENU_CANCEL 			= 3; 

	/**
	 * Values of MerchantHomePage.type that decide what the book button does in onClick and
	 * handleNormalBook, and which price text updateUI shows.
	 */
	public static final int MerchantType_Food = 1;
	public static final int MerchantType_Shop = 5;
	public static final int MerchantType_Travel = 6;
	
	/**
	 * Serves two event codes with one class: the merchant home page and one page of customers.
	 * onCreate registers a separate instance per code, so the branch is chosen only by the event
	 * code.
	 */
	private static class MerchantDetailRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			if(event.getEventCode() == XHEventCode.HTTP_GetMerchantHomePage){
				// Param 0 is the merchant id pushed as mId, sent as the sid form field.
				String id = (String) event.getParamAtIndex(0);
				final HashMap<String, String> mapValues = new HashMap<String, String>();
				mapValues.put("sid", id);
				
				String url = "http://admin.merchant-service.example/api/api.php?m=Store&a=index";
				
				// If doPost or the MerchantHomePage constructor throws, the exception leaves
				// onEventRun before setSuccess(true), so the event is not marked successful.
				JSONObject jo = doPost(url, mapValues);
				event.addReturnParam(new MerchantHomePage(jo));
				event.setSuccess(true);
			}else if(event.getEventCode() == XHEventCode.HTTP_GetCustomer){
				String id = (String) event.getParamAtIndex(0);
				// Param 1 is the paging marker: onBottomLoad passes the previous reply's last
				// value, while the first load pushes only the id.
				String last = (String) event.getParamAtIndex(1);
				
				final HashMap<String, String> mapValues = new HashMap<String, String>();
				mapValues.put("sid", id);
				mapValues.put("last", last);
				
				String url = "http://admin.merchant-service.example/api/api.php?m=Store&a=customer";
				
				JSONObject jo = doPost(url, mapValues);
				
				// Return param 0 is the customer list from the "list" array and param 1 the paging
				// info from the same reply; onEventRunEnd reads the list by index and the paging
				// object by class.
				List<MerchantItem> customers = new ArrayList<MerchantItem>();
				JsonParseUtils.parseArrays(jo, customers, "list", MerchantItem.class);
				
				event.addReturnParam(customers);
				event.addReturnParam(new HttpPageParam(jo));
				event.setSuccess(true);
			}
		}
	}
	
	/**
	 * Toggles following of the merchant on the server. The reply's status field gives the new
	 * state, returned as a Boolean that is true only when status is 1.
	 */
	private static class MerchantAttentionRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String sid = (String) event.getParamAtIndex(0);
			final HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("sid", sid);
			
			JSONObject jo = doPost("http://admin.merchant-service.example/api/api.php?m=Store&a=follow", mapValues);
			int status = jo.getInt("status");
			event.addReturnParam(status == 1);//1：关注
			event.setSuccess(true);
		}
	}
	/**
	 * One gallery picture, filled from JSON keys of the same names; storepictype is used as a
	 * 1-based tab index when onClick opens the photo pages.
	 */
	protected static class PicInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public String storepic;
		public String storepicname;
		public int storepictype;
		
		public PicInfo(JSONObject jo){
			JsonParseUtils.parse(jo, this);
		}
	}
	
	/**
	 * Parsed home-page reply. JsonParseUtils fills fields from JSON keys of the same names, so
	 * renaming a field changes which key it reads. It is Serializable so onSaveInstanceState can
	 * store it in the Bundle.
	 */
	private static class MerchantHomePage implements Serializable{
		private static final long serialVersionUID = 1L;
		public String pic;//商家头像
		public String sound;//语音介绍文件
		public String spic;//报到头像
		public String sname;//报到名称(谁在哪里报)
		public long stime;//报到时间
		
		public int type;//商家类型1：美食，5：逛街，6：景点
		public String name;//商家名称
		public double star;//总评分
		public double cstar;//点评的评分
		public String text;//店铺介绍
		public String point;//地理信息
		public String city;//城市id
		public String phone;//商家手机号
		public String address;//商家地址
		public String info;//餐厅特色
		public boolean card;//是否支持消费卡
		public boolean discount;
		public boolean group;
		public String recommend;//推荐菜
		public String cnum;//点评数量
		public String cname;//点评姓名
		public String cpic;
		public String cprice;
		public String cinfo;//点评内容
		public long ctime;//点评时间
		public String snum;//报到数
		public String taste;
		public String service;
		public String did;//优惠id
		public String dnum;//优惠几条
		public String dpic;
		public String dis_name;//优惠名称
		public String dsale;//折扣
		public String dgroup;//组合人数
		public String dgroupsale;//组合折扣
		public String doriginal;//原价
		public String deal;//成交数
		public String view;//浏览数
		public long online;
		public String nearby;
		public String price;
		public String environment;
		public String ad;//广播消息
		public int follownum;//粉丝数量
		public String opentime;
		public boolean ismine;//是否是自己店铺
		public boolean isbind;//是否已经绑定聊天
		public boolean isfollow;//是否已经关注
		public boolean auth;
		public String suid;
		public List<PicInfo> pics = new ArrayList<PicInfo>();
		public List<Nearby> nearbys = new ArrayList<Nearby>();
		
		public String dname;//预订
		public String dprice;
		
		public double lat;
		public double lng;
		
		/**
		 * The reflective fill runs first; the two lists, the phone separator, the coordinates and
		 * the shortened recommendation are then derived from the filled fields.
		 */
		public MerchantHomePage(JSONObject jo) throws JSONException{
			JsonParseUtils.parse(jo, this);
			JsonParseUtils.parseArrays(jo, pics, "piclist", PicInfo.class);
			// nearbylist is read with getJSONArray, so a reply without that key throws and the
			// whole page parse fails.
			JSONArray ja = jo.getJSONArray("nearbylist");
			int count = ja.length();
			for(int i = 0;i < count;++i){
				nearbys.add(new Nearby(ja.getJSONObject(i)));
			}
			// Phone numbers arrive joined by "#!#" and are rewritten with "/", which the header
			// shows and callPhone splits on; "111#!#222" becomes "111/222".
			phone = phone.replaceAll("#!#", "/");
			
			// pointToLocation returns a two-element array read as latitude then longitude; a zero
			// in either later stops the map button from doing anything.
			double[] d = XHApplication.pointToLocation(point);
			lat = d[0];
			lng = d[1];
			
			// Keeps at most the first 10 items split on the ideographic comma. Each kept item is
			// appended with a trailing separator and the final character is cut, so "a、b、c" stays
			// "a、b、c" while a 12-item list loses its last two.
			if(recommend != null){
				String[] temps = recommend.split("、");
				if(temps != null){
					int length = temps.length > 10 ? 10 : temps.length;
					StringBuffer sb = new StringBuffer();
					for(int i = 0;i < length;++i){
						sb.append(temps[i]).append("、");
					}
					recommend = sb.substring(0, sb.length()-1);
				}
			}
		}
		
		public boolean hasPic(){
			return pics.size() > 0;
		}
		
		public boolean hasPreferential(){
			return !TextUtils.isEmpty(did);
		}
		
		public boolean hasRecommend(){
			return !TextUtils.isEmpty(recommend);
		}
		
		/**
		 * A comment count of "0" counts as no comments, so updateUI hides the comments block.
		 */
		public boolean hasComments(){
			return !TextUtils.isEmpty(cnum) && !"0".equals(cnum);
		}
		
		public boolean hasNearby(){
			return nearbys.size() > 0;
		}
		
		
		/**
		 * A nearby person for the grid: the id comes from nuid and the avatar URL from npic, and
		 * both keys are required.
		 */
		public static class Nearby extends PicUrlObject{
			private static final long serialVersionUID = 1L;

			public Nearby(JSONObject jo) throws JSONException{
				super(jo.getString("nuid"));
				mPicUrl = jo.getString("npic");
			}
		}
	}
	
	@ViewInject(id=R.id.gvNearby)
	GridView mGridViewNearby;
	@ViewInject(id=R.id.viewTabInList)
	View mTabViewInList;
	@ViewInject(id=R.id.lvConsume)
	ScrollBottomLoadListView mListViewCustomer;
	@ViewInject(id=R.id.ivPhoto1)
	ImageView	mImageViewPhoto1;
	@ViewInject(id=R.id.ivPhoto2)
	ImageView	mImageViewPhoto2;
	@ViewInject(id=R.id.ivPhoto3)
	ImageView	mImageViewPhoto3;
	@ViewInject(id=R.id.ivPhoto4)
	ImageView	mImageViewPhoto4;
	@ViewInject(id=R.id.ivPreferential)
	ImageView	mImageViewPreferential;
	@ViewInject(id=R.id.rb)
	RatingBar 	mRatingBar;
	@ViewInject(id=R.id.tvName)
	TextView 	mTextViewName;
	@ViewInject(id=R.id.tvTaste)
	TextView 	mTextViewTaste;
	@ViewInject(id=R.id.tvService)
	TextView 	mTextViewService;
	@ViewInject(id=R.id.tvEnvironment)
	TextView 	mTextViewEnvironment;
	@ViewInject(id=R.id.tvPerCapita)
	TextView 	mTextViewPerCapita;
	@ViewInject(id=R.id.tvDiscountPrompt)
	TextView 	mTextViewDiscountPrompt;	
	@ViewInject(id=R.id.tvRecommend)
	TextView 	mTextViewRecommend;
	@ViewInject(id=R.id.tvPreferentialInfo)
	TextView mTextViewPreferentialInfo;
	@ViewInject(id=R.id.tvDiscountInfo)
	TextView mTextViewPreferentialDiscountInfo;
	@ViewInject(id=R.id.tvDiscount)
	TextView mTextViewPreferentialDiscount;
	@ViewInject(id=R.id.viewPreferential)
	TextView mTextViewPreferential;

	@ViewInject(id=R.id.ivCommentsAvatar)
	ImageView	mImageViewCommentsAvatar;
	@ViewInject(id=R.id.tvCommentsName)
	TextView 	mTextViewCommentsName;
	@ViewInject(id=R.id.rbComments)
	RatingBar 	mRatingBarComments;
	@ViewInject(id=R.id.tvCommentsPer)
	TextView 	mTextViewCommentsPer;
	@ViewInject(id=R.id.tvCommentsInfo)
	TextView 	mTextViewCommentsInfo;
	@ViewInject(id=R.id.tvCommentsTime)
	TextView 	mTextViewCommentsTime;
	@ViewInject(id=R.id.viewComments)
	TextView 	mTextViewComments;
	@ViewInject(id=R.id.viewComments1)
	View 	mViewComments1;
	@ViewInject(id=R.id.viewNearby)
	View 	mViewNearby;
	
	@ViewInject(id=R.id.ivSignAvatar)
	ImageView	mImageViewSignAvatar;
	@ViewInject(id=R.id.tvSignName)
	TextView 	mTextViewSignName;
	@ViewInject(id=R.id.tvSignTime)
	TextView 	mTextViewSignTime;
	@ViewInject(id=R.id.tvNoSign)
	View 	mViewNoSign;
	@ViewInject(id=R.id.viewSign)
	TextView 	mTextViewSign;
	
	@ViewInject(id=R.id.tvInfo)
	TextView 	mTextViewInfo;
	@ViewInject(id=R.id.tvBusinessTime)
	TextView 	mTextViewBusinessTime;
	@ViewInject(id=R.id.tvTasteFlag)
	TextView	mTextViewTasteFlag;
	@ViewInject(id=R.id.tvPhone)
	TextView 	mTextViewPhone;
	@ViewInject(id=R.id.tvLocation)
	TextView 	mTextViewLocation;
	@ViewInject(id=R.id.tvNoConsume)
	TextView 	mTextViewCustomer;
	
	@ViewInject(id=R.id.viewHomePage)
	View		mViewHomePage;
	@ViewInject(id=R.id.viewIntroduction)
	View		mViewIntroduction;
	@ViewInject(id=R.id.viewCustomer)
	View		mViewCustomer;
	@ViewInject(id=R.id.viewPhotos)
	View		mViewPhotos;
	@ViewInject(id=R.id.viewPhotos1)
	View		mViewPhotos1;
	@ViewInject(id=R.id.viewPreferential1)
	View		mViewPreferential1;
	@ViewInject(id=R.id.viewRecommend)
	View 		mViewRecommend;
	
	@ViewInject(id=R.id.tvIntro)
	TextView	mTextViewIntro;
	@ViewInject(id=R.id.tvIntroPhone)
	TextView	mTextViewIntroPhone;
	@ViewInject(id=R.id.ivIntroPhone,click="onClick")
	View		mViewIntroPhone;
	@ViewInject(id=R.id.ivIntroLocation,click="onClick")
	View		mViewIntroLocation;

	@ViewInject(id=R.id.tvIntroLocation)
	TextView	mTextViewIntroLocation;

	@ViewInject(id=R.id.btnFood,click="onClick")
	View	mBtnFood;
	
	@ViewInject(id=R.id.btnStay,click="onClick")
	View	mBtnStay;
	
	@ViewInject(id=R.id.btnMusic,click="onClick")
	View	mBtnMusic;
	
	@ViewInject(id=R.id.btnShop,click="onClick")
	View	mBtnShop;
	
	/**
	 * Found by hand in the activity layout in onCreate rather than injected from the row.
	 */
	private View	mViewAuth;
	
	@ViewInject(id=R.id.ivDiscount)
	View 	mViewDiscount;
	@ViewInject(id=R.id.ivGroup)
	View	mViewGroup;
	@ViewInject(id=R.id.ivCard)
	View	mViewCard;
	
	@ViewInject(id=R.id.viewBook)
	View	mViewBook;
	@ViewInject(id=R.id.btnBook)
	View	mBtnBook;
	@ViewInject(id=R.id.tvBookInfo)
	TextView	mTextViewBookInfo;
	@ViewInject(id=R.id.tvBookPrice)
	TextView	mTextViewBookPrice;
	
	@ViewInject(id=R.id.ivPhone,click="onClick")
	View 	mViewPhone;
	@ViewInject(id=R.id.ivLocation,click="onClick")
	View 	mViewLocation;
	
	@ViewInject(id=R.id.viewFrame1)
	View		mViewFrame1;
	@ViewInject(id=R.id.viewFrame2)
	View		mViewFrame2;
	@ViewInject(id=R.id.viewFrame3)
	View		mViewFrame3;
	@ViewInject(id=R.id.viewFrame4)
	View		mViewFrame4;
	
	@ViewInject(id=R.id.tvType1)
	TextView 	mTextViewType1;
	@ViewInject(id=R.id.tvType2)
	TextView 	mTextViewType2;
	@ViewInject(id=R.id.tvType3)
	TextView 	mTextViewType3;
	@ViewInject(id=R.id.tvType4)
	TextView 	mTextViewType4;

	/**
	 * These views come from the activity layout or the list header and are found by hand in
	 * onCreate, not injected.
	 */
	private TextView	mTextViewTransaction;
	private TextView 	mTextViewOnline;
	private TextView 	mTextViewVisit;
	private TextView 	mTextViewFansCount;

	/**
	 * Floating copy of the tab bar, shown outside the list once the in-list tab bar scrolls mostly
	 * out of view; see onScroll.
	 */
	private View		mTabView;
	private ImageView	mImageViewPhoto;
	private ImageView	mImageViewAttention;
	private ImageView	mImageViewVoice;
	private MediaPlayer	mMediaPlayer;

	private TextView mTextViewCustomerTab;
	private TextView mTextViewCustomerTab1;
	
	private View	 mViewBaseInfo;
	
	/**
	 * Selected tab: 0 home page, 1 introduction, 2 customers. It starts at 0, matching the
	 * indicators set in onCreate.
	 */
	private int 	mCurrentTab;
	
	/**
	 * Reused by every onScroll call to receive the in-list tab bar's visible rectangle.
	 */
	private Rect mRect = new Rect();
	
	/**
	 * mId is the merchant id from the launching intent; mName is set only in updateUI, so actions
	 * that need it wait for the page to load.
	 */
	private String mId;
	private String mName;
	
	private HomePagePhotoAdapter<MerchantHomePage.Nearby> mNearbyAdapter;
	
	/**
	 * Null until the first home-page load or a restored state; most click paths check it before
	 * acting.
	 */
	private MerchantHomePage mHomePage;
	
	/**
	 * Two indicators are kept in step: one in the tab bar inside the list row and one in the
	 * floating tab bar.
	 */
	private BaseActivity.TabIndicatorMoveRunnable mTabInListViewRunnable;
	private BaseActivity.TabIndicatorMoveRunnable mTabRunnable;
	
	private MerchantItemAdapter 	mCustomerAdapter;
	/**
	 * Paging info from the latest customer reply; onBottomLoad reads its last marker to ask for
	 * the next page.
	 */
	private HttpPageParam 			mCustomerHttpPageParam;
	
	private DetailAdapter mAdapter;
	
	/**
	 * Adapter with exactly one row that always returns the same prebuilt view, so the whole detail
	 * layout scrolls inside the pull-to-refresh list.
	 */
	private static class DetailAdapter extends BaseAdapter{
		
		private View mConvertView;
		public DetailAdapter(View convertView){
			mConvertView = convertView;
		}
		
		@Override
		public int getCount() {
			return 1;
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
			return mConvertView;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The merchant id must come in the "id" extra; every request and launched page uses it.
		mId = getIntent().getStringExtra("id");
		View v = LayoutInflater.from(this).inflate(R.layout.adapter_merchantdetail, null);
		
		// Both indicators get a 13dp value and the width of one of three tabs from
		// calculateTabViewWidth, then start on tab 0.
		mTabInListViewRunnable = new BaseActivity.TabIndicatorMoveRunnable(v.findViewById(R.id.ivIndicator), 
				SystemUtils.dipToPixel(this, 13),calculateTabViewWidth());
		mTabRunnable = new BaseActivity.TabIndicatorMoveRunnable(findViewById(R.id.ivIndicator), 
				SystemUtils.dipToPixel(this, 13),calculateTabViewWidth());
		mTabInListViewRunnable.onTabChanged(0);
		mTabRunnable.onTabChanged(0);
		
		addImageButtonInTitleRight(R.drawable.navbar_icon_share);
		
		TextView tvFengcai = (TextView)v.findViewById(R.id.tvMyFengcai);
		tvFengcai.setText(R.string.homepage);
		tvFengcai.setOnClickListener(this);
		
		TextView tvMyShare = (TextView)v.findViewById(R.id.tvMyShare);
		tvMyShare.setText(R.string.merchant_introduction);
		tvMyShare.setOnClickListener(this);
		
		TextView tvInfo = (TextView)v.findViewById(R.id.tvMyInfo);
		tvInfo.setText(R.string.merchant_my_customer);
		tvInfo.setOnClickListener(this);
		mTextViewCustomerTab = tvInfo;
		
		// The same three tab labels also exist in the floating tab bar of the activity layout, so
		// each is set up twice and both copies reach the same onClick branches.
		tvFengcai = (TextView)findViewById(R.id.tvMyFengcai);
		tvFengcai.setText(R.string.homepage);
		tvFengcai.setOnClickListener(this);
		
		tvMyShare = (TextView)findViewById(R.id.tvMyShare);
		tvMyShare.setText(R.string.merchant_introduction);
		tvMyShare.setOnClickListener(this);
		
		tvInfo = (TextView)findViewById(R.id.tvMyInfo);
		tvInfo.setText(R.string.merchant_my_customer);
		tvInfo.setOnClickListener(this);
		mTextViewCustomerTab1 = tvInfo;
		
		mTabView = findViewById(R.id.viewTab);
		
		mTextViewOnline = (TextView)findViewById(R.id.tvOnline);
		mTextViewTransaction = (TextView)findViewById(R.id.tvTransaction);
		mTextViewVisit = (TextView)findViewById(R.id.tvVisit);
		mViewAuth = findViewById(R.id.viewAuth);
		mViewBaseInfo = findViewById(R.id.viewBaseInfo);
		
		// The voice button, heart and fans count live in the list's header view, reached through
		// the XHPullToRefreshListView cast.
		View viewInfo = ((XHPullToRefreshListView)mListView).getViewInfo();
		mImageViewVoice = (ImageView)viewInfo.findViewById(R.id.ivVoice);
		mImageViewPhoto = (ImageView)findViewById(R.id.ivAvatar);
		mImageViewAttention = (ImageView)viewInfo.findViewById(R.id.ivHeart);
		mTextViewFansCount = (TextView)viewInfo.findViewById(R.id.tvFans);
		viewInfo.findViewById(R.id.tvNumber).setVisibility(View.GONE);
		
		((MechantPhotoImageView)mImageViewPhoto).setOnSizeChangeListener(this);
		
		mTextViewFansCount.setOnClickListener(this);
		mImageViewAttention.setOnClickListener(this);
		
		// Injection has to run before any injected field is used below; the fields found above are
		// looked up by hand.
		FinalActivity.initInjectedView(this, v);
		
		// The row view is handed to the single-row adapter, which makes the injected views list
		// content.
		mAdapter = new DetailAdapter(v);
		mListView.setAdapter(mAdapter);
		mViewBook.setOnClickListener(this);
		
		// Two instances of one runner class serve the home-page and customer codes; the attention
		// toggle has its own runner.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetMerchantHomePage, new MerchantDetailRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetCustomer, new MerchantDetailRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_MerchantAttention, new MerchantAttentionRunner());
		
		mTextViewSign.setOnClickListener(this);
		v.findViewById(R.id.viewSign1).setOnClickListener(this);
		mTextViewComments.setOnClickListener(this);
		mViewComments1.setOnClickListener(this);
		mViewNearby.setOnClickListener(this);
		mTextViewPreferential.setOnClickListener(this);
		mViewPreferential1.setOnClickListener(this);
		mViewPhotos.setOnClickListener(this);
		
		findViewById(R.id.tvNearby).setOnClickListener(this);
		findViewById(R.id.tvUpload).setOnClickListener(this);
		findViewById(R.id.tvComments).setOnClickListener(this);
		findViewById(R.id.tvChat).setOnClickListener(this);
		
		// Binds the add-comment and add-sign event codes to a home-page request with mId as its
		// parameter.
		bindTriggerEvent(XHEventCode.HTTP_AddMerchantComment, XHEventCode.HTTP_GetMerchantHomePage,false,mId);
		bindTriggerEvent(XHEventCode.HTTP_AddSign, XHEventCode.HTTP_GetMerchantHomePage,false,mId);
		
		// State before any data: only the home-page panel shows, and the optional badges, auth
		// mark, voice button and booking row stay hidden until updateUI decides.
		mViewIntroduction.setVisibility(View.GONE);
		mViewCustomer.setVisibility(View.GONE);
		mViewAuth.setVisibility(View.GONE);
		mImageViewVoice.setVisibility(View.GONE);
		mViewDiscount.setVisibility(View.GONE);
		mViewGroup.setVisibility(View.GONE);
		mViewCard.setVisibility(View.GONE);
		mViewBook.setVisibility(View.GONE);
		
		// INVISIBLE rather than GONE keeps the label's space in the layout until updateUI fills
		// and shows it.
		mTextViewTasteFlag.setVisibility(View.INVISIBLE);
		
		mBtnBook.setOnClickListener(this);
		// The book button gets a context menu, which onClick opens only for merchants with a
		// preferential offer that are neither travel nor shop type.
		registerForContextMenu(mBtnBook);
		
		// A restored page is drawn at once from the Bundle without waiting for a network reply.
		if(savedInstanceState != null){
			mHomePage = (MerchantHomePage) savedInstanceState.getSerializable("data");
			if(mHomePage != null){
				updateUI(mHomePage);
			}
		}
		
		// An optional "page" extra opens a tab directly; 0 or a missing extra keeps the home tab,
		// since changeTab ignores the current tab.
		int page = getIntent().getIntExtra("page", 0);
		if(page != 0){
			changeTab(page);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases a player still present at destroy time; in normal use onPlayStateChanged
		// releases it on stop, completion or error.
		if(mMediaPlayer != null){
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(this);

			try{
				mMediaPlayer.release();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.merchant_detail;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mHomePage != null){
			outState.putSerializable("data", mHomePage);
		}
	}
	
	/**
	 * One third of the screen width after a 10dp margin; a 720px screen at 2x density gives (720 -
	 * 20) / 3 = 233px.
	 */
	protected int calculateTabViewWidth(){
		return (XApplication.getScreenWidth() - SystemUtils.dipToPixel(this, 10)) / 3;
	}
	
	@Override
	public void onSizeChanged(int w, int h) {
		// Clamps the header image height between two thirds of the screen width minus 50dp and two
		// thirds of the width. On a 720px screen at 2x density the range is 380 to 480px, so 600
		// becomes 480 and 300 becomes 380.
		if(h > XApplication.getScreenWidth() * 2 / 3 ){
			h = XApplication.getScreenWidth() * 2 / 3;
		}else if(h < XApplication.getScreenWidth() * 2 / 3 - SystemUtils.dipToPixel(this, 50)){
			h = XApplication.getScreenWidth() * 2 / 3 - SystemUtils.dipToPixel(this, 50);
		}
		((XHPullToRefreshListView)mListView).setImageViewMinHeight(h);
	}
	
	@Override
	public void onStartRun(PulldownableListView l) {
		// A pull refresh always reloads the home page and, while the customer tab shows, reloads
		// its first page with no marker, which makes onEventRunEnd replace the list.
		pushEventRefresh(XHEventCode.HTTP_GetMerchantHomePage,mId);
		if(mCurrentTab == 2){
			pushEventNoProgress(XHEventCode.HTTP_GetCustomer, mId);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll state reaches the customer list only while its tab is selected.
		if(mCurrentTab == 2){
			mListViewCustomer.onScrollStateChanged(view, scrollState);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Picks which tab bar to show from where the in-list bar sits on screen. At 1280px screen
		// height and 2x density, value is 70px: a visible rect starting at 100 and only 40px tall
		// shows the floating bar and hides the in-list bar and base info; a rect 70px or taller
		// not at top 0 restores them.
		mTabViewInList.getGlobalVisibleRect(mRect);
		int value = SystemUtils.dipToPixel(this, 35);
		if(mRect.top < XApplication.getScreenHeight() / 2 &&( mRect.height() < value || mRect.top == 0)){//如果距离小于半页，而且可见度小于35dp，显示tabview
			mTabView.setVisibility(View.VISIBLE);
			mTabViewInList.setVisibility(View.INVISIBLE);
			mViewBaseInfo.setVisibility(View.INVISIBLE);
		}else{
			mTabView.setVisibility(View.GONE);
			mTabViewInList.setVisibility(View.VISIBLE);
			mViewBaseInfo.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// One handler serves every view whose listener is this activity. Branches match on view
		// id, and several id pairs cover the same action in the list row and in its header or
		// floating copy.
		final int id = v.getId();
		if(id == R.id.tvMyFengcai){
			changeTab(0);
		}else if(id == R.id.tvMyShare){
			changeTab(1);
		}else if(id == R.id.tvMyInfo){
			changeTab(2);
		}else if(id == R.id.tvFans){
			XHUtils.launchIDActivity(mId, MerchantFansListActivity.class);
		}else if(id == R.id.viewSign || id == R.id.viewSign1){
			if(mHomePage != null){
				Bundle b = new Bundle();
				b.putString("id", mId);
				b.putInt("type", mHomePage.type);
				launchActivity(MerchantSignListActivity.class, b);
			}
		}else if(id == R.id.viewComments || id == R.id.viewComments1){
			if(mHomePage != null){
				Bundle b = new Bundle();
				b.putString("id", mId);
				b.putInt("type", mHomePage.type);
				launchActivity(MerchantCommentsListActivity.class, b);
			}
		}else if(id == R.id.viewNearby ){
			launchNearbyPeopleActivity();
		}else if(id == R.id.viewPreferential || id == R.id.viewPreferential1){
			launchPreferentialListActivity();
		}else if(id == R.id.tvNearby){
			launchNearbyPeopleActivity();
		}else if(id == R.id.tvUpload){
			if(mHomePage != null){
				// Offers photo or video upload; choice 0 opens the gallery picker and choice 1
				// calls launchCamera(true), whose result onCameraResult treats as video when
				// mIsCameraVideo is set.
				Context context = getDialogContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				MenuItemAdapter adapter = new MenuItemAdapter(context);
				adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.photo));
				adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.video));
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							choosePhoto();
						}else if(which == 1){
							launchCamera(true);
						}
					}
				});
				builder.create().show();
			}
		}else if(id == R.id.tvComments){
			if(mHomePage != null){
				Bundle b = new Bundle();
				b.putString("id", mId);
				b.putBoolean("sign", false);
				b.putInt("type", mHomePage.type);
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, RegistrationActivity.class, b);
			}
		}else if(id == R.id.tvChat){
			if(mHomePage != null){
				// Chat opens only when the merchant is bound to a chat account; suid is the chat
				// peer id and mName its display name.
				if(mHomePage.isbind){
					Bundle b = new Bundle();
					b.putString("id", mHomePage.suid);
					b.putString("name", mName);
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, XHSingleChatActivity.class, b);
				}else{
					mToastManager.show(R.string.toast_merchant_no_chat);
				}
			}
		}else if(id == R.id.ivVoice){
			// Works as a toggle: with no player it starts playback, downloading the file first if
			// needed; with a player it stops and releases it.
			if(mMediaPlayer == null){
				playVoice(true);
			}else{
				onPlayStateChanged(false);
			}
		}else if(id == R.id.viewPhotos){
			launchMerchantPhotosActivity(0);
		}else if(id == R.id.ivPhoto1 || id == R.id.ivPhoto2 || id == R.id.ivPhoto3 || id == R.id.ivPhoto4){
			// Each thumbnail carries its PicInfo as a tag set in updateUI; storepictype minus one
			// picks the photo tab, so type 1 opens page 0. A thumbnail without a tag does nothing.
			Object tag = v.getTag();
			if(tag != null && tag instanceof PicInfo){
				PicInfo p = (PicInfo) tag;
				launchMerchantPhotosActivity(p.storepictype - 1);
			}
		}else if(id == R.id.viewRecommend || id == R.id.tvRecommend){
			if(mHomePage != null){
				Bundle b = new Bundle();
				b.putString("id", mId);
				b.putInt("type", mHomePage.type);
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantRecommendActivity.class, b);
			}
		}else if(id == R.id.ivLocation || id == R.id.ivIntroLocation){
			// Opens a map app with a geo URI holding the coordinates and the address as query; a
			// zero latitude or longitude means no location, and a failure to start the activity is
			// caught and printed.
			if(mHomePage != null && mHomePage.lat != 0 && mHomePage.lng != 0){
				try{
					Uri uri = Uri.parse("geo:" + mHomePage.lat + "," + mHomePage.lng + "?q=" + mHomePage.address);  
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		            startActivity(intent);  
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(id == R.id.ivPhone || id == R.id.ivIntroPhone){
			callPhone();
		}else if(id == R.id.btnFood){
			// Each category button opens the merchant list with its type code plus this merchant's
			// point and city.
			launchMerchantList("1");
		}else if(id == R.id.btnStay){
			launchMerchantList("2");
		}else if(id == R.id.btnMusic){
			launchMerchantList("4");
		}else if(id == R.id.btnShop){
			launchMerchantList("5");
		}else if(id == R.id.ivHeart){
			// The server decides the new follow state; onEventRunEnd applies it to the heart and
			// the fans count.
			pushEvent(XHEventCode.HTTP_MerchantAttention, mId);
		}else if(id == R.id.viewBook){
			launchBookListActivity();
		}else if(id == R.id.btnBook){
			// Book button by merchant type: travel merchants get the phone chooser, shops get the
			// offer list, others with an offer choose from the context menu, and the rest go
			// straight to normal booking.
			if(mHomePage != null){
				if(mHomePage.type == MerchantType_Travel){
					callPhone();
				}else if(mHomePage.type == MerchantType_Shop){
					launchPreferentialListActivity();
				}else if(mHomePage.hasPreferential()){
					openContextMenu(mBtnBook);
				}else{
					handleNormalBook();
				}
			}
		}
	}
	
	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// Asks the crop step for a 1:1 square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	}
	
	protected void callPhone(){
		// Splits the slash-joined numbers into a chooser, so "111/222" lists two entries; picking
		// one opens the dialer with that number filled in rather than calling directly.
		if(mHomePage != null && TextUtils.isEmpty(mHomePage.phone) == false){
			final String[] phones = mHomePage.phone.split("/");
			if(phones != null && phones.length > 0){
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(R.string.merchant_choose_phone)
				 .setItems(phones, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							String phone = phones[id];
	    					Intent intent = new Intent();
	    					intent.setAction(Intent.ACTION_DIAL);
	    					intent.setData(Uri.parse("tel:" + phone));
	    					startActivity(intent);
						}
					});
	            b.show();
			}
		}
	}
	
	protected void handleNormalBook(){
		// Food merchants open the room booking page with offer price, address and phone; every
		// other type falls back to the booking list. mHomePage must already be set, which the book
		// button path checks.
		if(mHomePage.type == MerchantType_Food){
			Bundle b = new Bundle();
			b.putString("id", mId);
			b.putString("pic", mHomePage.pic);
			b.putString("price", mHomePage.dprice);
			b.putString("name", mHomePage.name);
			b.putString("address", getAddress());
			b.putString("phone", mHomePage.phone);
			launchActivity(MerchantRoomBookActivity.class,b);
		}else{
			launchBookListActivity();
		}
	}
	
	/**
	 * Address with the nearby landmark appended in parentheses when present; address "A" and
	 * nearby "B" give "A(B)".
	 */
	protected String getAddress(){
		String address = mHomePage.address;
		if(TextUtils.isEmpty(mHomePage.nearby) == false){
			address += "(" + mHomePage.nearby + ")";
		}
		return address;
	}
	
	protected void launchBookListActivity(){
		if(mHomePage != null){
			Bundle b = new Bundle();
			b.putString("id", mId);
			b.putString("pic", mHomePage.pic);
			b.putString("price", mHomePage.dprice);
			b.putString("name", mHomePage.name);
			launchActivity(MerchantBookListActivity.class,b);
		}
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// The chosen picture goes to the merchant photo upload page together with the merchant
		// type and a false video flag.
		XHUtils.launchUploadMerchantPhotoActivity(mId, filePath,mHomePage.type,false);
	}

	@Override
	protected void onlaunchVideoCapture() {
		Intent intent = new Intent(this, VideoRecordActivity.class);
		intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, REQUEST_CAMERA);
	}
	
	@Override
	protected void onCameraResult(Intent data) {
		// For video captures the returned URI's path is used as the file with a zero duration;
		// photo results go to the superclass.
		if(mIsCameraVideo){
			String path = data.getData().getPath();
			onVideoChoose(path, 0);
		}else{
			super.onCameraResult(data);
		}
	}
	
	@Override
	protected void onVideoChoose(String videoPath, long duration) {
		super.onVideoChoose(videoPath, duration);
		// Same upload page as for pictures, with the video flag set to true.
		XHUtils.launchUploadMerchantPhotoActivity(mId, videoPath,mHomePage.type,true);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The share dialog opens only once the page is loaded, because OnClick reads name,
		// address, phone and picture from mHomePage.
		if(mHomePage != null){
			ShareDialog d = new ShareDialog(this, this);
			d.show();
		}
	}

	@Override
	public void OnClick(int type) {
		// Friend sharing sends an in-app message carrying the merchant picture and id; every other
		// share type goes to ShareUtils with text built from name, address and phone.
		String address = getAddress();
		if(type == ShareDialog.TYPE_FRIEND){
			XHUtils.launchFriendShareActivity(getString(R.string.share_merhcant_friend, mHomePage.name,address,mHomePage.phone), 
					mHomePage.pic, XHMessage.IMGTEXT_SUBTYPE_Share_HomePageBook,mId);
		}else{
			ShareUtils.doShare(type, getString(R.string.share_merchant, mHomePage.name,address,mHomePage.phone), mHomePage.pic);
		}
	}

	protected void launchMerchantList(String type){
		if(mHomePage != null){
			Bundle b = new Bundle();
			b.putString("type", type);
			// The point is rebuilt as "lat,lng" from the parsed coordinates rather than passing
			// the raw point string.
			b.putString("point", mHomePage.lat + "," + mHomePage.lng);
			b.putString("cityid", mHomePage.city);
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, FMTabActivity.class, b);
		}
	}
	
	protected void launchMerchantPhotosActivity(int page){
		if(mHomePage != null){
			Bundle b = new Bundle();
			b.putString("id", mId);
			b.putString("name", mName);
			b.putInt("type", mHomePage.type);
			b.putInt("page", page);
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantPhotosTabActivity.class, b);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// All three items are added each time the menu is built.
		menu.add(0, MENU_NORMAL_BOOK, 0, R.string.merchant_normal_book);
		menu.add(0, MENU_PREFETIAL_BOOK, 0, R.string.merchant_preferetion_book);
		menu.add(0, MENU_CANCEL, 0, R.string.cancel);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Cancel matches neither case and only reaches the superclass.
		switch (item.getItemId()) {
		case MENU_NORMAL_BOOK:
			handleNormalBook();
			break;
		case MENU_PREFETIAL_BOOK:
			launchPreferentialListActivity();
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	protected void playVoice(boolean bDownload){
		if(mHomePage != null){
			// The voice file is cached under a path derived from its URL. If the file exists
			// playback starts; otherwise one download is pushed, and on success onEventRunEnd
			// calls back with bDownload false, so a missing file at that point does not start
			// another download.
			String path = FilePaths.getUrlFileCachePath(mHomePage.sound);
			if(FileHelper.isFileExists(path)){
				mMediaPlayer = requestPlayVoice(path, this);
				onPlayStateChanged(true);
			}else if(bDownload){
				pushEvent(EventCode.Http_Download, mHomePage.sound,path);
			}
		}
	}
	
	protected void onPlayStateChanged(boolean isPlaying){
		if(isPlaying){
			// The animated drawable is set before getDrawable is cast to AnimationDrawable and
			// started.
			mImageViewVoice.setImageResource(R.drawable.animlist_homepage_play_voice);
			AnimationDrawable d = (AnimationDrawable) mImageViewVoice.getDrawable();
			d.start();
		}else{
			// Stopping abandons audio focus, restores the static icon and releases and clears the
			// player, so the next tap on the voice button starts afresh.
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(this);

			mImageViewVoice.setImageResource(R.drawable.home_btn_yuyin1);
			if(mMediaPlayer != null){
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Errors stop playback through the same path as completion; returning false reports the
		// error as not handled, and a repeated stop finds the player null and skips the release.
		onPlayStateChanged(false);
		return false;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		onPlayStateChanged(false);
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		if(parent == mGridViewNearby){
			// In the nearby grid, position 3 opens the full nearby people list; any other cell
			// opens that user's home page.
			if(position == 3){
				launchNearbyPeopleActivity();
			}else{
				Object item = parent.getItemAtPosition(position);
				XHUtils.launchUserHomePage(item);
			}
		}else if(parent == mListViewCustomer){
			Object item = parent.getItemAtPosition(position);
			XHUtils.launchUserHomePage(item);
		}
	}

	protected void launchNearbyPeopleActivity(){
		// Needs mName, which only updateUI sets, so taps before the page loads do nothing.
		if(TextUtils.isEmpty(mName) == false){
			Bundle b = new Bundle();
			b.putString("id", mId);
			b.putString("name", mName);
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantNearbyPeopleActivity.class, b);
		}
	}
	
	protected void launchPreferentialListActivity(){
		XHUtils.launchIDActivity(mId, MerchantPreferentialListActivity.class);
	}
	
	protected void changeTab(int tab){
		// Selecting the current tab again is ignored. Both indicators move together and exactly
		// one of the three panels is made visible.
		if(mCurrentTab != tab){
			mCurrentTab = tab;
			mTabInListViewRunnable.onTabChanged(tab);
			mTabRunnable.onTabChanged(tab);
			if(tab == 0){
				mViewHomePage.setVisibility(View.VISIBLE);
				mViewIntroduction.setVisibility(View.GONE);
				mViewCustomer.setVisibility(View.GONE);
			}else if(tab == 1){
				mViewHomePage.setVisibility(View.GONE);
				mViewIntroduction.setVisibility(View.VISIBLE);
				mViewCustomer.setVisibility(View.GONE);
			}else if(tab == 2){
				mViewHomePage.setVisibility(View.GONE);
				mViewIntroduction.setVisibility(View.GONE);
				mViewCustomer.setVisibility(View.VISIBLE);
				
				// The customer list is set up on first visit: listeners, adapter and the
				// empty-state text, whose minimum height fills the screen below the header; at
				// 1280x720 and 2x density that is 1280 - 480 - 320 = 480px.
				if(mCustomerAdapter == null){
					mCustomerAdapter = new MerchantItemAdapter(R.string.merchant_consumer_to_shop);
					mListViewCustomer.setOnScrollBottomListener(this);
					mListViewCustomer.setOnItemClickListener(this);
					mListViewCustomer.setDivider(null);
					mListViewCustomer.setAdapter(mCustomerAdapter);
					
					mTextViewCustomer.setText(R.string.no_customer);
					mTextViewCustomer.setVisibility(View.GONE);
					
					int height = XApplication.getScreenHeight() - 
							XApplication.getScreenWidth() * 2 / 3 - 
							SystemUtils.dipToPixel(this, 160);
					mTextViewCustomer.setMinHeight(height);
				}
				// Fetches the first page only when the adapter is empty, so returning to the tab
				// does not refetch.
				if(mCustomerAdapter.getCount() <= 0){
					pushEventNoProgress(XHEventCode.HTTP_GetCustomer, mId);
				}
			}
		}
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView l) {
		// Asks for the page after the last item of the previous reply.
		pushEventNoProgress(XHEventCode.HTTP_GetCustomer, mId,mCustomerHttpPageParam.getLast());
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		final int code = event.getEventCode();
		if(code == XHEventCode.HTTP_GetMerchantHomePage){
			if(event.isSuccess()){
				// Replaces the stored page and redraws every section from it.
				MerchantHomePage m = (MerchantHomePage) event.getReturnParamAtIndex(0);
				mHomePage = m;
				
				updateUI(m);
			}
		}else if(code == XHEventCode.HTTP_GetCustomer){
			// Ends the list's loading state whether or not the request worked.
			mListViewCustomer.endLoad();
			if(event.isSuccess()){
				// The reply is applied only if it was requested for this merchant; an empty id is
				// replaced by the local user id before the comparison.
				String user = (String) event.getParamAtIndex(0);
				String last = (String) event.getParamAtIndex(1);
				if(TextUtils.isEmpty(user)){
					user = IMKernel.getLocalUser();
				}
				if(user.equals(mId)){
					HttpPageParam page = event.findReturnParam(HttpPageParam.class);
					mCustomerHttpPageParam = page;
					List<MerchantItem> likes = (List<MerchantItem>) event.getReturnParamAtIndex(0);
					MerchantItemAdapter adapter = mCustomerAdapter;
					// No marker means a first page, which replaces the list; a marker means a
					// later page, which is appended.
					if(TextUtils.isEmpty(last)){
						adapter.replaceAll(likes);
					}else{
						adapter.addAll(likes);
					}
					mListViewCustomer.hasMoreLoad(page.hasMore());
					checkNoCustomerUI();
				}
			}else{
				mListViewCustomer.setLoadFail();
			}
		}else if(code == EventCode.Http_Download){
			if(event.isSuccess()){
				playVoice(false);
			}
		}else if(code == XHEventCode.HTTP_MerchantAttention){
			if(event.isSuccess()){
				// Adjusts the fan count locally instead of reloading: following adds one,
				// unfollowing subtracts one but never below zero.
				boolean bAttention = (Boolean) event.getReturnParamAtIndex(0);
				if(mHomePage != null){
					mHomePage.isfollow = bAttention;
					if(mHomePage.isfollow){
						mHomePage.follownum++;
					}else{
						mHomePage.follownum--;
						if(mHomePage.follownum < 0){
							mHomePage.follownum = 0;
						}
					}
					updateAttentionUI(mHomePage);
					setFansCount(mHomePage.follownum);
				}
				mToastManager.show(bAttention?R.string.toast_merchant_attention_success:R.string.toast_merchant_cancel_attention_success);
			}
		}
	}
	
	/**
	 * Draws every section from a loaded or restored page and records mName for the actions that
	 * need it; sections without data are hidden.
	 */
	protected void updateUI(MerchantHomePage m){
		mName = m.name;
		
		XApplication.setBitmapEx(mImageViewPhoto, m.pic, R.drawable.default_pic_126);
		
		mTextViewTasteFlag.setVisibility(View.VISIBLE);
		// An empty or "0" price shows the no-price text. Type 1 shows a per-person price with
		// unit, other types a lowest price; price "50" on a food merchant reads per capita, 50,
		// then the unit.
		if(TextUtils.isEmpty(m.price) == false && "0".equals(m.price) == false){
			if(m.type == 1){
				mTextViewPerCapita.setText(getString(R.string.per_capita) + m.price + getString(R.string.money_unit));
			}else{
				mTextViewPerCapita.setText(getString(R.string.lowest_price, m.price));
			}
		}else{
			if(m.type == 1){
				mTextViewPerCapita.setText(R.string.no_per_capita);
			}else{
				mTextViewPerCapita.setText(R.string.no_least_price);
			}
		}
		String[] scoreTypes = getResources().getStringArray(R.array.merchant_score_type);
		// The score label comes from a string array indexed by type minus one; a type outside the
		// array leaves the label text unchanged.
		if(m.type >= 1 && m.type <= scoreTypes.length){
			mTextViewTasteFlag.setText(scoreTypes[m.type - 1] + ":");
		}
		
		mTextViewOnline.setText(XHUtils.getOnlineStatusShow(m.online));
		mTextViewTransaction.setText(m.deal);
		mTextViewVisit.setText(m.view);
		
		mViewAuth.setVisibility(m.auth?View.VISIBLE:View.GONE);
		
		if(TextUtils.isEmpty(m.sound)){
			mImageViewVoice.setVisibility(View.GONE);
		}else{
			mImageViewVoice.setVisibility(View.VISIBLE);
		}
		
		updateAttentionUI(m);
		setFansCount(m.follownum);
		
		if(TextUtils.isEmpty(m.sound)){
			mImageViewVoice.setVisibility(View.GONE);
		}else{
			mImageViewVoice.setVisibility(View.VISIBLE);
			mImageViewVoice.setOnClickListener(this);
		}
		
		mTextViewName.setText(m.name);
		
		mViewDiscount.setVisibility(m.discount ? View.VISIBLE : View.GONE);
		mViewGroup.setVisibility(m.group ? View.VISIBLE : View.GONE);
		mViewCard.setVisibility(m.card ? View.VISIBLE : View.GONE);
		
		// Both rating bars use a 0 to 100 scale; the overall score is converted by XHUtils, while
		// the comment score is multiplied by 10, so 4.5 becomes 45.
		mRatingBar.setMax(100);
		mRatingBar.setProgress(XHUtils.getRatingBarProgress((float)m.star));
		
		mTextViewTaste.setText(m.taste);
		mTextViewService.setText(m.service);
		mTextViewEnvironment.setText(m.environment);
		mTextViewPhone.setText(m.phone);
		mTextViewLocation.setText(m.address);
		
		if(TextUtils.isEmpty(m.ad)){
			mTextViewDiscountPrompt.setVisibility(View.GONE);
		}else{
			mTextViewDiscountPrompt.setText(m.ad);
		}
		
		if(TextUtils.isEmpty(m.dname)){
			mViewBook.setVisibility(View.GONE);
		}else{
			mViewBook.setVisibility(View.VISIBLE);
			mTextViewBookInfo.setText(m.dname);
			
			// Builds "￥price  ￥original": the first span colors the current price and its sign
			// orange, the second strikes through only the original digits. dprice "88" and
			// doriginal "128" give "￥88  ￥128" with characters 0 to 2 orange and the last three
			// struck.
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append("￥").append(m.dprice).append("  ￥").append(m.doriginal);
			
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, m.dprice.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new StrikethroughSpan(), ssb.length()-m.doriginal.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			mTextViewBookPrice.setText(ssb);
		}
		
		if(m.hasPic()){
			ImageView[] imageViewPhotos = {mImageViewPhoto1,mImageViewPhoto2,mImageViewPhoto3,mImageViewPhoto4}; 
			TextView[] textViewTypes = {mTextViewType1,mTextViewType2,mTextViewType3,mTextViewType4};
			View[] viewFrames = {mViewFrame1,mViewFrame2,mViewFrame3,mViewFrame4};
			
			// All four frames are hidden first, then one frame per picture is shown in order, so
			// unused frames stay invisible but keep their space.
			mViewFrame1.setVisibility(View.INVISIBLE);
			mViewFrame2.setVisibility(View.INVISIBLE);
			mViewFrame3.setVisibility(View.INVISIBLE);
			mViewFrame4.setVisibility(View.INVISIBLE);
			
			int index = 0;
			for(PicInfo pi : m.pics){
				viewFrames[index].setVisibility(View.VISIBLE);
				imageViewPhotos[index].setTag(pi);
				XApplication.setBitmapEx(imageViewPhotos[index], pi.storepic, R.drawable.default_pic_126);
				textViewTypes[index].setText(pi.storepicname);
				
				++index;
			}
			
			mImageViewPhoto1.setOnClickListener(this);
			mImageViewPhoto2.setOnClickListener(this);
			mImageViewPhoto3.setOnClickListener(this);
			mImageViewPhoto4.setOnClickListener(this);
			
			mViewPhotos.setVisibility(View.VISIBLE);
			mViewPhotos1.setVisibility(View.VISIBLE);
		}else{
			mViewPhotos.setVisibility(View.GONE);
			mViewPhotos1.setVisibility(View.GONE);
		}
		
		if(m.hasPreferential()){
			mTextViewPreferential.setVisibility(View.VISIBLE);
			mViewPreferential1.setVisibility(View.VISIBLE);
			
			mTextViewPreferential.setText(getString(R.string.merchant_preferential) + "(" + m.dnum + getString(R.string.tiao) + ")");
			XApplication.setBitmapEx(mImageViewPreferential, m.dpic, R.drawable.default_pic_126);
			mTextViewPreferentialInfo.setText(m.dis_name);
			
			if(TextUtils.isEmpty(m.dsale)){
				mTextViewPreferentialDiscount.setVisibility(View.GONE);
			}else{
				mTextViewPreferentialDiscount.setVisibility(View.VISIBLE);
				mTextViewPreferentialDiscount.setText(m.dsale + getString(R.string.zhe));
			}
			
			// The group line shows only for a non-empty, non-zero group size that also has a group
			// discount.
			if(TextUtils.isEmpty(m.dgroup) == false && "0".equals(m.dgroup) == false &&
					TextUtils.isEmpty(m.dgroupsale) == false){
				mTextViewPreferentialDiscountInfo.setVisibility(View.VISIBLE);
				mTextViewPreferentialDiscountInfo.setText(getString(R.string.merchant_preferential_info,m.dgroup,m.dgroupsale));
			}else{
				mTextViewPreferentialDiscountInfo.setVisibility(View.GONE);
			}
		}else{
			mTextViewPreferential.setVisibility(View.GONE);
			mViewPreferential1.setVisibility(View.GONE);
		}
		
		if(m.hasRecommend()){
			
			View viewRecommend = mViewRecommend;
			mTextViewRecommend.setVisibility(View.VISIBLE);
			viewRecommend.setVisibility(View.VISIBLE);
			
			mTextViewRecommend.setText(m.recommend);
			
			mTextViewRecommend.setOnClickListener(this);
			viewRecommend.setOnClickListener(this);
		}else{
			mTextViewRecommend.setVisibility(View.GONE);
			mViewRecommend.setVisibility(View.GONE);
		}
		
		if(m.hasComments()){
			mTextViewComments.setVisibility(View.VISIBLE);
			mViewComments1.setVisibility(View.VISIBLE);
			
			mTextViewComments.setText(getString(R.string.comments) + "(" + m.cnum + getString(R.string.tiao) + ")");
			XApplication.setBitmapEx(mImageViewCommentsAvatar, m.cpic, R.drawable.avatar_user);
			mTextViewCommentsName.setText(m.cname);
			
			mRatingBarComments.setMax(100);
			mRatingBarComments.setProgress((int)(m.cstar * 10));
			
			if(TextUtils.isEmpty(m.cprice)){
				mTextViewCommentsPer.setText(null);
			}else{
				mTextViewCommentsPer.setText(getString(R.string.per_capita) + m.cprice + getString(R.string.money_unit));
			}
			mTextViewCommentsInfo.setText(m.cinfo);
			mTextViewCommentsTime.setText(DateFormatUtils.formatMdHm(m.ctime));
		}else{
			mTextViewComments.setVisibility(View.GONE);
			mViewComments1.setVisibility(View.GONE);
		}
		
		if(m.hasNearby()){
			mViewNearby.setVisibility(View.VISIBLE);
			mGridViewNearby.setVisibility(View.VISIBLE);
			
			// A new adapter is created on each update and filled with the nearby list.
			mNearbyAdapter = new HomePagePhotoAdapter<MerchantHomePage.Nearby>();
			mNearbyAdapter.setDefaultPicId(R.drawable.avatar_user);
			mGridViewNearby.setAdapter(mNearbyAdapter);
			mGridViewNearby.setOnItemClickListener(this);
			
			mNearbyAdapter.replaceAll(m.nearbys);
		}else{
			mViewNearby.setVisibility(View.GONE);
			mGridViewNearby.setVisibility(View.GONE);
		}
		
		mTextViewSign.setText(getString(R.string.merchant_sign) + "(" + m.snum + getString(R.string.tiao) + ")");
		
		// An empty sign-in name means no latest sign-in: avatar and texts are cleared and the
		// placeholder shows.
		if(TextUtils.isEmpty(m.sname)){
			mImageViewSignAvatar.setImageBitmap(null);
			mTextViewSignName.setText(null);
			mTextViewSignTime.setText(null);
			mViewNoSign.setVisibility(View.VISIBLE);
		}else{
			XApplication.setBitmapEx(mImageViewSignAvatar, m.spic, R.drawable.avatar_user);
			mTextViewSignName.setText(m.sname);
			mTextViewSignTime.setText(getString(R.string.zai) + DateFormatUtils.format(m.stime, DateFormatUtils.dfSlash) + getString(R.string.registration));
			mViewNoSign.setVisibility(View.GONE);
		}
		
		mTextViewInfo.setText(m.info);
		mTextViewBusinessTime.setText(getString(R.string.business_hours) + ":  " + m.opentime);
		
		mTextViewIntro.setText(m.text);
		mTextViewIntroPhone.setText(m.phone);
		mTextViewIntroLocation.setText(m.address);
	}

	/**
	 * The empty-state text appears only when the list is empty and no more pages remain; otherwise
	 * the list's bottom view stays for further loading.
	 */
	protected void checkNoCustomerUI(){
		if(mCustomerAdapter.getCount() == 0 && mListViewCustomer.hasMore() == false){
			mTextViewCustomer.setVisibility(View.VISIBLE);
			mListViewCustomer.hideBottomView();
		}else{
			mTextViewCustomer.setVisibility(View.GONE);
			mListViewCustomer.showBottomView();
		}
	}
	
	/**
	 * A filled heart marks a followed merchant and a dark heart an unfollowed one.
	 */
	protected void updateAttentionUI(MerchantHomePage m){
		if(m.isfollow){
			mImageViewAttention.setImageResource(R.drawable.home_fans_all_heart);
		}else{
			mImageViewAttention.setImageResource(R.drawable.home_fans_dark_heart);
		}
	}
	
	/**
	 * The label and the count are shown on two lines.
	 */
	protected void setFansCount(int n){
		mTextViewFansCount.setText(getString(R.string.fans) + "\n" + n);
	}
}
