/*
 * Runs a four-slot scratch-card game screen with a rotating advertisement banner and one shared
 * pop-up dialog. onCreate builds the views, resets every slot and pushes HTTP_Gameinit and
 * HTTP_Gamead. onEventRunEnd receives each finished event: it stores the game state in curResult
 * and the ads in mAdvertisements, then redraws through updataUi and updateAdvertisement. The
 * ImageEraser callbacks report scratched slots with HTTP_GameNotice, and card purchases go through
 * HTTP_GameBuy. Every dialog is opened by setting dialogid and calling showDialog(count++), so
 * onCreateDialog runs on every call and rebuilds the one cached Dialog.
 */
package com.garbenor.xiangyu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.view.PageIndicator;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.Advertisement;
import com.garbenor.xiangyu.model.Gift;
import com.garbenor.xiehou.view.DashTextView;
import com.garbenor.xiehou.view.ImageEraser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GameActivity extends XHBaseActivity implements ImageEraser.EraserListener,ViewPager.OnPageChangeListener {

	/**
	 * Link for starting another card; it is made visible only once islastOne reports that no slot
	 * can still be scratched.
	 */
	private DashTextView again; 
	private DashTextView explain;
	private TextView exchange;
	private TextView number;
	private TextView content,textnumber;
	private ViewPager pager;
	private PageIndicator indicator;
	private List<ViewHolder> lists;
	/**
	 * Latest state from HTTP_Gameinit. It stays null until the first success, which is why the
	 * click and eraser handlers check it.
	 */
	private GameResult curResult;
	private View dialogView,rightView;
	private LinearLayout textLayout,picLayout;
	private Button left,middle;
	private ImageView picImage,clearImageView;
	private TextView textUp,picUp;
	private TextView  picDown,textDown;
	private MyPagerAdapter pagerAdapter;
	private List<Advertisement> mAdvertisements;
	private String lidString;
	/**
	 * One Dialog instance is shared by all dialog kinds; dialogid picks which content
	 * onCreateDialog writes into it.
	 */
	private Dialog dialog;
	private int dialogid;
	/**
	 * These values are only ever stored in dialogid. The id passed to showDialog comes from count.
	 */
	final private int Firstjoin=1;
	final private int NoMoreCard=2;
	final private int Award=3;
	final private int NoAward=4;
	final private int NeaxtCard=5;
	final private int Exchange=6;
	/**
	 * Grows on every showDialog call, so each id is new. The activity therefore never returns an
	 * earlier dialog and always calls onCreateDialog again.
	 */
	private int count=0;
	/**
	 * Raw pager position, which is not wrapped by pagecount; pagecount holds the number of ads.
	 */
	private int currentpage=0;
	private int pagecount=0;
	/**
	 * Auto-advance for the banner. onPageSelected re-arms message 0 five seconds after each
	 * selection, so the pager keeps stepping forward. It only moves when there are at least two
	 * ads.
	 */
	private Handler scrollerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(pagecount>=2){
				pager.setCurrentItem(currentpage+1,true);
			}
		}
	};
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mButtonBack != null) {
			ImageView iv = (ImageView) mButtonBack;
			// When the "istop" extra is true, the back button shows the menu icon instead.
			if(getIntent().getBooleanExtra("istop", false)){
				iv.setImageResource(R.drawable.store_nav_menu);
			}
		}
		mTextViewTitle.setBackgroundResource(R.drawable.game_nav_title);
		// Right-hand title view. Its textnumber badge stays hidden until HTTP_GameNewreward
		// reports a positive total.
		rightView=LayoutInflater.from(this).inflate(R.layout.framelayout_titleright, null);
		rightView=addViewInTitleRight(rightView, -2, -2,
				mBaseUIFactory.getTitleRightImageButtonTopMargin(),
				mBaseUIFactory.getTitleRightImageButtonRightMargin());
		rightView.setOnClickListener(this);
		textnumber=(TextView) rightView.findViewById(R.id.textnumber);
		textnumber.setVisibility(View.INVISIBLE);
		number=(TextView) findViewById(R.id.number);
		again=(DashTextView) findViewById(R.id.again);
		again.setVisibility(View.INVISIBLE);
		explain=(DashTextView) findViewById(R.id.explain);
		exchange=(TextView) findViewById(R.id.exchange);
		pager=(ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(this);
		content=(TextView) findViewById(R.id.content);
		indicator=(PageIndicator) findViewById(R.id.indicator);
		pagerAdapter=new MyPagerAdapter();
		again.setDashHight(3);
		explain.setDashHight(3);
		again.setOnClickListener(this);
		explain.setOnClickListener(this);
		exchange.setOnClickListener(this);
		// The four slots are kept in layout order. Index + 1 is the slot number used by updataUi
		// for open and id, and by HTTP_GameNotice.
		lists=new ArrayList<GameActivity.ViewHolder>();
		lists.add(new ViewHolder(findViewById(R.id.one)));
		lists.add(new ViewHolder(findViewById(R.id.two)));
		lists.add(new ViewHolder(findViewById(R.id.three)));
		lists.add(new ViewHolder(findViewById(R.id.four)));
		// initDialog must run before any showDialog call, because onCreateDialog only fills in the
		// views it prepares.
		initDialog();
		hideAll();
		pushEvent(XHEventCode.HTTP_Gameinit);
		pushEvent(XHEventCode.HTTP_Gamead);
	}

	/**
	 * Does nothing for a null or empty list. pagecount is set before setAdapter, so the modulo in
	 * onPageSelected never divides by zero. onPageSelected(0) is called directly to fill the
	 * caption and start the timer.
	 */
	protected void updateAdvertisement(List<Advertisement> advertisements) {
		if(advertisements!=null&&!advertisements.isEmpty()){
			indicator.setSelectColor(Color.WHITE);
			indicator.setNormalColor(0x40ffffff);
			pagecount=advertisements.size();
			indicator.setPageCount(advertisements.size());
			indicator.setPageCurrent(0);
			pager.setAdapter(pagerAdapter);
			onPageSelected(0);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * Wraps the endless position onto the ad list: with 3 ads, position 7 shows ad 7 % 3 = 1. The
	 * pending message is removed before the new one is sent, so only one timer is live at a time.
	 */
	@Override
	public void onPageSelected(int position) {
		currentpage=position;
		indicator.setPageCurrent(position%pagecount);
		content.setText(mAdvertisements.get(position%pagecount).getInfo());
		scrollerHandler.removeMessages(0);
		scrollerHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	// Endless pager: positions wrap around the advertisement list
	private class MyPagerAdapter extends PagerAdapter{

		/**
		 * One view is kept per ad index, keyed by position modulo the list size, so every pager
		 * position that maps to the same ad reuses that view.
		 */
		private SparseArray<View> mMapPosToView = new SparseArray<View>();
		
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in the map for later reuse.
			View v = mMapPosToView.get(position%mAdvertisements.size());
			container.removeView(v);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mMapPosToView.get(position%mAdvertisements.size());
			if (v == null){
				v = getView(position%mAdvertisements.size());
				mMapPosToView.put(position%mAdvertisements.size(), v);
			}
			// Two adjacent positions can map to the same ad, for example when there is a single
			// ad. The view may then already be attached, and adding a view that has a parent would
			// throw.
			if (v.getParent() == null)
				container.addView(v);
			return v;
		}
		
		/**
		 * The Advertisement is stored as the tag, and the view's clicks go to the default branch
		 * of onClick, which opens the ad.
		 */
		protected View getView(int position){
			ImageView imageView = (ImageView) LayoutInflater.from(GameActivity.this).inflate(R.layout.image, null);
			XHApplication.setBitmapEx(imageView, mAdvertisements.get(position).getPic(), 0);
			imageView.setOnClickListener(GameActivity.this);
			imageView.setTag(GameActivity.this.mAdvertisements.get(position));
			return imageView;
		}

		@Override
		public int getCount() {
			// Reports a practically endless count once ads are loaded, so the pager can keep
			// moving forward.
			return mAdvertisements == null?0:Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextLayoutId = R.layout.imageview_title;
		ba.mTitleText = "";
	}
	
	protected void setCanEraser(){
		for(ViewHolder item:lists){
			item.eraser.setCanEraser(true);
		}
	}
	
	/**
	 * Sets every slot to a visible, non-scratchable eraser with the default no-award face.
	 * setValue(null) also clears the tip tag.
	 */
	protected void hideAll(){
		for(ViewHolder item:lists){
			item.eraser.hide();
			item.eraser.setCanEraser(false);
			item.eraser.setVisibility(View.VISIBLE);
			item.setValue(null);
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the new-reward badge each time the screen comes back to the front.
		pushEvent(XHEventCode.HTTP_GameNewreward);
	}
	
	@Override
	protected void onDestroy() {
		// Drops the pending auto-scroll message so it cannot move the pager after the activity is
		// gone.
		scrollerHandler.removeMessages(0);
		super.onDestroy();
	}
	
	protected void initDialog() {
		dialogView=LayoutInflater.from(this).inflate(R.layout.dialog_game, null);
		textLayout=(LinearLayout) dialogView.findViewById(R.id.f_text);
		textUp=(TextView) dialogView.findViewById(R.id.up_text);
		textDown=(TextView) dialogView.findViewById(R.id.down_text);
		picLayout=(LinearLayout) dialogView.findViewById(R.id.f_pic);
		picImage=(ImageView) dialogView.findViewById(R.id.image);
		picUp=(TextView) dialogView.findViewById(R.id.up);
		picDown=(TextView) dialogView.findViewById(R.id.down);
		left=(Button) dialogView.findViewById(R.id.left);
		middle=(Button) dialogView.findViewById(R.id.middle);
		clearImageView=(ImageView) dialogView.findViewById(R.id.clear);
		clearImageView.setOnClickListener(this);
	}
	
	/**
	 * Filled from the server JSON by JsonParseUtils. card is the count shown next to the zhang
	 * string, id is the slot (1 to 4) that holds the result, open is a comma-separated list of
	 * slot numbers, and cid is sent back with each scratch.
	 */
	static public class GameResult{
		public static final int AwardMoney=1;
		public static final int AwardFood=2;
		public static final int  NoAward = 3;
		int card;
		int type;
		String aid;
		String name;
		String pic;
		String score;
		String cid;
		boolean isfirst;
		int id;
		String open;
		public GameResult(JSONObject josnobject) {
			JsonParseUtils.parse(josnobject, this);
		}
	}
	
	/**
	 * True when none of the four erasers can still be scratched. The slot count of 4 is fixed
	 * here.
	 */
	protected boolean islastOne(){
		for(int i=0;i<4;i++){
			if(lists.get(i).eraser.isCanEraser()){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * When cards remain, the result goes into slot id and every slot is enabled. Then each slot
	 * whose number is not listed in open is revealed, or every slot is revealed when open is
	 * empty. For example, open "1,3" reveals slots 2 and 4. The tip is shown if the revealed slot
	 * is the result slot.
	 */
	protected void updataUi(){
		if(curResult.card>=1){
			if(curResult.id>=1&&curResult.id<=4){
				lists.get(curResult.id-1).setValue(curResult);
			}
			setCanEraser();
			if(!TextUtils.isEmpty(curResult.open)){
				String[] id=curResult.open.split(",");
				// Used only as a set, for lookups by slot-number string.
				HashMap<String,String> value=new HashMap<String, String>();
				for(String item:id){
					value.put(item, item);
				}
				for(int start=0;start<4;start++){
					if(!value.containsKey((start+1)+"")){
						lists.get(start).eraser.show();
						lists.get(start).eraser.setVisibility(View.GONE);
						if(curResult.id-1==start){
							lists.get(start).tip.setVisibility(View.VISIBLE);
						}
					}
				}
			}else {
				for(int start=0;start<4;start++){
						lists.get(start).eraser.show();
						lists.get(start).eraser.setVisibility(View.GONE);
						if(curResult.id-1==start){
							lists.get(start).tip.setVisibility(View.VISIBLE);
						}					
				}
			}
			// When nothing is left to scratch, the card in play counts as used: a card value of 3
			// is shown as 2 and the again link appears.
			if(islastOne()){
				number.setText((curResult.card-1)+getString(R.string.zhang));
				again.setVisibility(View.VISIBLE);
			}else {
				number.setText(curResult.card+getString(R.string.zhang));
				again.setVisibility(View.INVISIBLE);
			}
		}else {
			number.setText(curResult.card+getString(R.string.zhang));
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode()==XHEventCode.HTTP_Gameinit&&event.isSuccess()){
				curResult=(GameResult) event.getReturnParamAtIndex(0);
				// A first-time player sees the welcome dialog before the slots are drawn.
				if(curResult.isfirst){
					dialogid=Firstjoin;
					showDialog(count++);
				}
				updataUi();
		}else if(event.getEventCode()==XHEventCode.HTTP_GameBuy&&event.isSuccess()){
			mToastManager.show(R.string.game_exchangesuccess);
			// Parameter 0 is null when the card was bought for oneself, so the local count goes
			// up. A purchase carrying a friend's uid leaves the count unchanged.
			if(event.getParamAtIndex(0)==null){
				curResult.card++;
			}
			if(islastOne()){
				number.setText((curResult.card-1)+getString(R.string.zhang));
				again.setVisibility(View.VISIBLE);
			}else {
				number.setText(curResult.card+getString(R.string.zhang));
			}	
			// Set by the no-more-cards dialog. After such a purchase, a new card is started
			// immediately instead of showing a dialog.
			if(nomorecard){
				nomorecard=false;
				hideAll();
				pushEvent(XHEventCode.HTTP_Gameinit,"1");
			}else if(event.getParamAtIndex(0)==null&&islastOne()){
				// A card bought for oneself once the card in play is scratched: the next-card
				// dialog offers the new round.
				dialogid=NeaxtCard;
				showDialog(count++);
			}
		}else if(event.getEventCode()==XHEventCode.HTTP_GameNotice){
			if(event.isSuccess()){
				if(event.getReturnParamAtIndex(0)!=null){
					lidString=(String)event.getReturnParamAtIndex(0);
					ViewHolder viewHolder=(ViewHolder) event.getParamAtIndex(2);
					viewHolder.tip.setVisibility(View.VISIBLE);
					dialogid=Award;
					showDialog(count++);
					pushEvent(XHEventCode.HTTP_GameNewreward);
				}
			}else {
				ViewHolder viewHolder=(ViewHolder) event.getParamAtIndex(2);
				viewHolder.eraser.hide();
				viewHolder.eraser.setCanEraser(true);
				viewHolder.eraser.setVisibility(View.VISIBLE);
			}
		}else if(event.getEventCode()==XHEventCode.HTTP_GameNewreward){
			if(event.isSuccess()){
				// A non-positive total hides the badge and is forwarded as 0.
				int total=(Integer)event.getReturnParamAtIndex(0);
				if(total<=0){
					textnumber.setVisibility(View.INVISIBLE);
					total=0;
				}else {
					textnumber.setVisibility(View.VISIBLE);
					textnumber.setText(total+"");
				}
				mEventManager.runEvent(XHEventCode.ChangeAppPluginStatus, GameActivity.class.getName(), total);
			}
		}else if (event.getEventCode() == XHEventCode.HTTP_Gamead && event.isSuccess()) {
			mAdvertisements = (List<Advertisement>) event.getReturnParamAtIndex(0);
			updateAdvertisement(mAdvertisements);
		} 
	}
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// Built once with the parent activity as context. Each branch below rewrites the texts,
		// visibility and click listeners of the shared views, so a branch must set every button it
		// shows; otherwise a listener from an earlier dialog stays in place.
		if (dialog == null) {
			dialog = new Dialog(getParent(), R.style.dialog);
			dialog.setContentView(dialogView);
		}
		if (dialogid==Firstjoin) {
			textLayout.setVisibility(View.GONE);
			picLayout.setVisibility(View.VISIBLE);
			picUp.setText(R.string.game_firstjoin);
			picDown.setText(R.string.game_givecard);
			picImage.setImageResource(R.drawable.game_icon_card);
			left.setVisibility(View.GONE);
			middle.setVisibility(View.VISIBLE);
			middle.setText(R.string.ensure);
			middle.setOnClickListener(this);
		}else if(dialogid==NoMoreCard){
			textLayout.setVisibility(View.VISIBLE);
			picLayout.setVisibility(View.GONE);
			textDown.setText(R.string.game_exchange);
			left.setVisibility(View.GONE);
			middle.setVisibility(View.VISIBLE);
			middle.setText(R.string.game_goexchange);
			// Leads on to the exchange dialog and raises nomorecard, so that a purchase made from
			// there starts the next card.
			middle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogid=Exchange;
					nomorecard=true;
					showDialog(count++);
				}
			});
		}else if (dialogid==NoAward) {
			textLayout.setVisibility(View.VISIBLE);
			picLayout.setVisibility(View.GONE);
			textUp.setText(R.string.game_noaward);
			textDown.setText(R.string.game_tryto);
			left.setVisibility(View.GONE);
			middle.setVisibility(View.VISIBLE);
			middle.setText(R.string.ensure);
			middle.setOnClickListener(this);
		}else if (dialogid==NeaxtCard) {
			textLayout.setVisibility(View.VISIBLE);
			picLayout.setVisibility(View.GONE);
			textUp.setText(R.string.game_havecard);
			textDown.setText(R.string.game_isnext);
			left.setVisibility(View.GONE);
			middle.setVisibility(View.VISIBLE);
			middle.setText(R.string.game_next);
			middle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideAll();
					pushEvent(XHEventCode.HTTP_Gameinit,"1");
					dialog.dismiss();
				}
			});
		}else if(dialogid==Award){
			textLayout.setVisibility(View.GONE);
			picLayout.setVisibility(View.VISIBLE);
			// A money award opens the contact form with type 1. Any other award shows its picture
			// and offers the sign-in form (type 2) or the award details.
			if(curResult.type==GameResult.AwardMoney){
				picImage.setImageResource(R.drawable.game_icon_ticket);
				left.setVisibility(View.GONE);
				middle.setVisibility(View.VISIBLE);
				middle.setText(R.string.game_writecontaction);
				middle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle=new Bundle();
						bundle.putString("type","1");
						bundle.putString("lid",lidString);
						bundle.putString("gid",curResult.aid);
						bundle.putString("name",curResult.name);
						mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, 
								WriteSigninfoActivity.class, bundle, 0, false);
						dialog.dismiss();
					}
				});
			}else{
				if(TextUtils.isEmpty(curResult.pic)){
					picImage.setImageResource(R.drawable.game_icon_card);
				}else{
					XHApplication.setBitmapEx(picImage, curResult.pic, R.drawable.game_icon_card);
				}
				left.setVisibility(View.VISIBLE);
				middle.setVisibility(View.VISIBLE);
				left.setText(R.string.game_writesigned);
				middle.setText(R.string.game_awarddetailinfo);
				left.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle=new Bundle();
						bundle.putString("type","2");
						bundle.putString("pic",curResult.pic);
						bundle.putString("lid",lidString);
						bundle.putString("gid",curResult.aid);
						bundle.putString("name",curResult.name);
						mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, 
								WriteSigninfoActivity.class, bundle, 0, false);
						dialog.dismiss();
					}
				});
				middle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle=new Bundle();
						bundle.putString("aid",curResult.aid);
						mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, 
								AwardDetailActivity.class, bundle, 0, false);
						dialog.dismiss();
					}
				});
				
			}
			picUp.setText(R.string.game_award);
			picDown.setText(curResult.name);
		}else if(dialogid==Exchange){
			textLayout.setVisibility(View.GONE);
			picLayout.setVisibility(View.VISIBLE);
			picImage.setImageResource(R.drawable.game_icon_card);
			left.setVisibility(View.VISIBLE);
			middle.setVisibility(View.VISIBLE);
			left.setText(R.string.game_get);
			middle.setText(R.string.game_friend);
			left.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Buying for oneself sends no parameter, which the HTTP_GameBuy handler reads
					// as a purchase that adds to the own count.
					dialog.dismiss();
					pushEvent(XHEventCode.HTTP_GameBuy);
				}
			});
			middle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					bundle.putString("action", "exchangecard");
					bundle.putString("type", "3");
					// Opens the friend chooser with request code 1; the chosen uid arrives in
					// onXActivityResult.
					bundle.putSerializable("gift", new Gift(""));
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, 
							GiftChooseFriendActivity.class, bundle, 1, false);
					dialog.dismiss();
				}
			});
			picUp.setText(R.string.game_exchangecard);
			// The price shown is the score field of the current result.
			picDown.setText(getString(R.string.price_with_colon)+curResult.score);
		}
		return dialog;
	}
	
	@Override
	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		return p;
	}

	@Override
	protected View onCreateBackButton() {
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		return iv;
	}

	@Override
	public void onClick(View v) {
		// Ad image views and rightView have no dedicated case, so they fall through to the default
		// branch, which tells them apart.
		switch (v.getId()) {
		case R.id.again:
			if(curResult!=null){
				// The card in play is included in card, so a fresh card needs at least 2;
				// otherwise the no-more-cards dialog is shown.
				if(curResult.card>=2){
					hideAll();
					pushEvent(XHEventCode.HTTP_Gameinit,"1");
				}else {
					dialogid=NoMoreCard;
					showDialog(count++);
				}
			}
			break;
		case R.id.explain:
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GameAwardListActivity.class, new Bundle(), 0, false);
			break;
		case R.id.exchange:
			if(curResult!=null){
				dialogid=Exchange;
				showDialog(count++);
			}
			break;
		case R.id.look:
			// The tip's tag is the GameResult that setValue stores for prize slots; it is null on
			// no-award slots.
			GameResult gameResult=(GameResult)v.getTag();
			if(gameResult!=null&&!TextUtils.isEmpty(gameResult.aid)){
				Bundle bundle=new Bundle();
				bundle.putString("aid", gameResult.aid);
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GameUserListActivity.class, bundle, 0, false);
			}
			break;
		case R.id.clear:
		// Only dialogs that leave this activity as middle's listener reach this case; the dialogs
		// that install their own listener bypass it.
		case R.id.middle:
			dialog.dismiss();
			break;
		default:
			if(v==rightView){
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GameRecordListActivity.class, new Bundle(), 0, false);
			}else if(v instanceof ImageView){
				Advertisement advertisement=(Advertisement) v.getTag();
				if(advertisement!=null){
					if("1".equals(advertisement.getType())){
						WebViewActivity.launch(this, advertisement.getText(),advertisement.getInfo(),true);
					}else{
						WebViewActivity.launch(this, advertisement.getText());
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void onEraserOver(ImageEraser view) {
		view.show();
		view.setVisibility(View.GONE);
		ViewHolder viewHolder=(ViewHolder) view.getTag();
		pushEvent(XHEventCode.HTTP_GameNotice,curResult.cid,(lists.indexOf(viewHolder)+1)+"",viewHolder);
		if(viewHolder.tip.getTag()==null){
			dialogid=NoAward;
			showDialog(count++);
		}
		if(islastOne()){
			number.setText((curResult.card-1)+getString(R.string.zhang));
			again.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Raised by the no-more-cards dialog and cleared by the next successful HTTP_GameBuy.
	 */
	private boolean nomorecard=false;
	
	@Override
	public void onWantEraser(ImageEraser view) {
		if(curResult!=null){
			if(curResult.card<=0){	
				dialogid=NoMoreCard;
				showDialog(count++);
			}
		}
	}
	
	@Override
	public void onXActivityResult(int resultCode, int requestCode, Intent data) {
		super.onXActivityResult(resultCode, requestCode, data);
		// Result code 1 is what GiftChooseFriendActivity, launched from the exchange dialog, sets
		// with the chosen friend. The chosen friend's uid is sent with the purchase.
		if(resultCode==1&&data!=null){
			pushEvent(XHEventCode.HTTP_GameBuy,data.getStringExtra("uid"));
		}
	}
	
	/**
	 * Binds one slot's views. The holder is set as the eraser's tag so that onEraserOver can find
	 * the slot through getTag and lists.indexOf.
	 */
	class ViewHolder{
		
		ImageView image;
		TextView text;
		TextView tip;
		ImageEraser eraser;
		
		public ViewHolder(View parent){
			image=(ImageView) parent.findViewById(R.id.image);
			text=(TextView) parent.findViewById(R.id.text);
			tip=(TextView) parent.findViewById(R.id.look);
			eraser=(ImageEraser)parent.findViewById(R.id.eraser);
			tip.setOnClickListener(GameActivity.this);
			eraser.seteraserListener(GameActivity.this);
			eraser.setTag(this);
		}
		
		/**
		 * A null result or a NoAward type shows the default face and clears the tip tag. A money
		 * award shows the ticket icon, and other awards load their picture. The tip tag marks a
		 * prize slot. The tip is always hidden here and is shown later by updataUi or by the
		 * HTTP_GameNotice result.
		 */
		public void setValue(GameResult item){
			if(item==null||GameResult.NoAward == item.type){
				image.setImageResource(R.drawable.game_icon_xy);
				text.setText(R.string.game_tkjoin);
				text.setTextColor(Color.BLACK);
				tip.setTag(null);
			}else if(GameResult.AwardMoney==item.type){
				image.setImageResource(R.drawable.game_icon_ticket);
				text.setText(item.name);
				text.setTextColor(Color.RED);
				tip.setTag(item);
			}else{
				XApplication.setBitmapEx(image, item.pic, R.drawable.game_icon_card);
				text.setText(item.name);
				text.setTextColor(Color.RED);
				tip.setTag(item);
			}
			tip.setVisibility(View.GONE);
		}
	}
}
