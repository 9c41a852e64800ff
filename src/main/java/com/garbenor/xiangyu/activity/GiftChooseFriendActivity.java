/*
 * Lets the user pick a friend to receive a gift passed in the "gift" extra. Friend pages come from
 * HTTP_GetGiftFriend, served by GetRunner, which posts the cursor, type and gift id and returns
 * the friend list and an HttpPageParam. With an "action" extra, the chosen friend's id is handed
 * back as result 1 and the screen closes. Otherwise the user confirms and HTTP_BuyGift is pushed,
 * and its success shows a toast and finishes. Tapping a friend's head opens that friend's home
 * page.
 */
package com.garbenor.xiangyu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.MyFriendAdapter;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.Gift;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MyFriend;

import java.util.HashMap;

import org.json.JSONObject;

public class GiftChooseFriendActivity extends BaseMyFriendActivity<MyFriend> 
			implements MyFriendAdapter.onHeadViewClicked{

	private String mType;
	private Gift mGift;
	private boolean fromGame;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_friend;
		ba.mTitleTextStringId = R.string.gift_choose_friend;
		setNoResultTextId(R.string.no_friend);
		// Any "action" extra, whatever its value, switches the screen to returning the chosen
		// friend instead of buying.
		if(getIntent().hasExtra("action")){
			fromGame=true;
		}else{
			fromGame=false;
		}
		
		mType = getIntent().getStringExtra("type");
		mGift = (Gift) getIntent().getSerializableExtra("gift");
		// Extras are read and the runner registered here, ahead of any request; mGift must be
		// present, since both requests call its getId.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetGiftFriend, new GetRunner());
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onStartRun(PulldownableListView view) {
		// A refresh sends a null cursor so the first page is requested; bottom loads send the
		// inherited page cursor.
		pushEventRefresh(XHEventCode.HTTP_GetGiftFriend,null,mType,mGift.getId());
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_GetGiftFriend,mHttpPageParam.getLast(),mType,mGift.getId());
	}
	
	@Override
	public void headViewClicked(MyFriend friend) {
		Bundle b = new Bundle();
		b.putString("id", friend.getId());
		launchActivity(OtherHomePageActivity.class, b);
	}

	@Override
	protected SetBaseAdapter<MyFriend> onCreateAdapter() {
		MyFriendAdapter adapter = new MyFriendAdapter();
		adapter.setmHeadViewClicked(this);
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition resolves the row through the list itself, so no manual offset is
		// applied here.
		Object item = parent.getItemAtPosition(position);
		if(item!=null && item instanceof MyFriend){
			final MyFriend f = (MyFriend) item;
			if(fromGame){
				Intent data = new Intent();
				data.putExtra("uid", f.getId());
				setXResult(1, data);
				finish();
			}else{
				showYesNoDialog(R.string.ok,R.string.cancel,R.string.gift_dialog_choose_friend,
						new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==DialogInterface.BUTTON_POSITIVE){
							// The third value follows mType: "2" is sent as "3", and any other
							// type, null included, is sent as "1".
							pushEvent(XHEventCode.HTTP_BuyGift,f.getId(),mGift.getId(),"2".equals(mType)?"3":"1",mGift);
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		final int code = event.getEventCode();
		if(code==XHEventCode.HTTP_BuyGift){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_send_success);
				finish();
			}
		}
	}
	
	private static class GetRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String last = (String) event.getParamAtIndex(0);
			String type = event.getParamAtIndex(1).toString();
			String gid = (String) event.getParamAtIndex(2);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("last", last);
			mapValues.put("type", type);
			mapValues.put("gid", gid);
			JSONObject jo = doPost("http://admin.giftshop.example/api/api.php?m=Shop&a=friend", mapValues);
			// A "score" field other than "1" aborts the run with the not-enough-gold message; a
			// response without "score" passes.
			if(jo.has("score")&&!"1".equals(jo.getString("score"))){
				throw new StringIdException(R.string.toast_gold_not_enough);
			}
			
			// The friend list becomes return parameter 0 and the page parameter becomes return
			// parameter 1.
			event.addReturnParam(JsonParseUtils.parseArrays(jo, "list", MyFriend.class));
			event.addReturnParam(new HttpPageParam(jo));
			
			event.setSuccess(true);
		}
		
	}
}
