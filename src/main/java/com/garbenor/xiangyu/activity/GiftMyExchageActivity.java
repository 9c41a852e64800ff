/*
 * Shows the user's gift exchange history as a pull-to-refresh list with load-more paging. Refresh
 * pushes the record event with no parameter, and load-more passes a "last" marker derived from
 * mHttpPagination. GetGiftRecordRunner posts that marker and returns the parsed GiftRecord list
 * plus an HttpPageParam. GiftRecordAdapter renders each record with its picture, name, score or
 * sender, and date. Its status line shows an expiry countdown when one is set and a color-coded
 * status otherwise.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.SimplePullToRefreshActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.utils.DateFormatUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftMyExchageActivity extends SimplePullToRefreshActivity<GiftMyExchageActivity.GiftRecord>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.no_exchange);
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetGiftRecord, new GetGiftRecordRunner());
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		// Sets the activity layout to the shared pull-to-refresh list layout.
		attribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pushEventRefresh(XHEventCode.HTTP_GetGiftRecord);
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// The value from XHUtils.getHttpLast becomes param 0, which the runner posts as "last".
		pushEventLoad(XHEventCode.HTTP_GetGiftRecord, XHUtils.getHttpLast(mHttpPagination));
	}

	@Override
	protected SetBaseAdapter<GiftRecord> onCreateSetAdapter() {
		return new GiftRecordAdapter();
	}
	
	private static class GetGiftRecordRunner extends HttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			// Param 0 is cast to String, so load-more must push a String marker.
			String last = (String)(event.getParamAtIndex(0));
			HashMap<String, String> mapValues = new HashMap<String,String>();
			mapValues.put("last", last);
			JSONObject jo = doPost("http://admin.giftshop.example/api/api.php?m=Shop&a=history", mapValues);
			// Records come from the response's "list" array. Index 0 holds the record list and
			// index 1 the paging info parsed from the same object.
			event.addReturnParam(JsonParseUtils.parseArrays(jo, "list", GiftRecord.class));
			event.addReturnParam(new HttpPageParam(jo));
			event.setSuccess(true);
		}
	}
	
	/**
	 * One history row. time is formatted with DateFormatUtils, and deadtime feeds
	 * XHUtils.getTimeDistanceShow only when it is nonzero.
	 */
	public static class GiftRecord extends IDObject{
		private static final long serialVersionUID = 1L;
		public String name; 
		public String score; 
		public String pic; 
		public String did;
		/**
		 * type only affects the displayed name: TYPE_PHYSICAL appends the localized physical
		 * label, and other values show the bare name.
		 */
		public int type;
		public long time;
		public long deadtime;
		public String benefactor; //赠送人
		
		public static final int TYPE_NORMAL = 1;//普通
		public static final int TYPE_CHATSCENE = 2;//场景
		public static final int TYPE_PHYSICAL = 3;//实用
		
		/** 1送出，2，确认收，3，申请 */
		public int status;
		
		public static final int STATUS_SENDING = 1;//送出
		public static final int STATUS_SIGNED = 2;//确认收
		public static final int STATUS_NOT_FILL = 3;//申请
		
		public GiftRecord(JSONObject jo) throws JSONException{
			// The id comes from "gid". getString throws JSONException when that key is absent, and
			// the exception propagates out of this constructor.
			super(jo.getString("gid"));
			JsonParseUtils.parse(jo, this);
		}
	}
	
	public static class GiftRecordAdapter extends SetBaseAdapter<GiftRecord>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row inflates the layout and binds a ViewHolder through
			// FinalActivity.initInjectedView, while a reused row takes its holder from the tag, so
			// every view below must be set on each call.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_giftrecord, null);
				holder = new ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			GiftRecord g = (GiftRecord)getItem(position);
			XApplication.setBitmapEx(holder.mImageViewPic, g.pic, R.drawable.default_pic_126);
			if(g.type == GiftRecord.TYPE_PHYSICAL){
				// String.valueOf turns a null name into the text "null" instead of throwing.
				holder.mTextViewName.setText(new StringBuilder(String.valueOf(g.name))
						.append("(").append(parent.getContext().getString(R.string.physical)).append(")"));
			}else{
				holder.mTextViewName.setText(g.name);
			}
			
			//score
			if(TextUtils.isEmpty(g.benefactor)){
				holder.mTextViewScore.setText(new StringBuilder(parent.getContext().getString(R.string.consume_score_with_colon))
						.append(g.score));
			}else{
				holder.mTextViewScore.setText(new StringBuilder(parent.getContext().getString(R.string.gift_sender_with_colon))
						.append(g.benefactor));
			}
			holder.mTextViewTime.setText(DateFormatUtils.format(g.time, DateFormatUtils.dfSlash));
			// A nonzero deadtime takes precedence over status and shows the remaining time in
			// gray. For example, a record with STATUS_SIGNED and a deadtime set still shows the
			// countdown.
			if(g.deadtime != 0){
				holder.mTextViewStatus.setText(parent.getContext().getString(R.string.will_deadtime, XHUtils.getTimeDistanceShow(g.deadtime)));
				holder.mTextViewStatus.setTextColor(parent.getResources().getColor(R.color.gray));
			}else{
				switch (g.status) {
					case GiftRecord.STATUS_NOT_FILL:
						holder.mTextViewStatus.setText(R.string.gift_status_wait_sign);
						holder.mTextViewStatus.setTextColor(parent.getResources().getColor(R.color.red));
					break;
					case GiftRecord.STATUS_SENDING:
						holder.mTextViewStatus.setText(R.string.gift_status_sending);
						holder.mTextViewStatus.setTextColor(parent.getResources().getColor(R.color.orange));
					break;
					case GiftRecord.STATUS_SIGNED:
						holder.mTextViewStatus.setText(R.string.gift_status_signed);
						// The signed status uses a literal ARGB color instead of a color resource.
						holder.mTextViewStatus.setTextColor(0xff17963a);
					break;
					default:
						// Unknown status values clear the text but leave the text color the
						// recycled row already had.
						holder.mTextViewStatus.setText(null);
					break;
				}
			}
			return convertView;
		}
		
		private static class ViewHolder{
			@ViewInject(id = R.id.tvName)
			TextView mTextViewName;
			@ViewInject(id = R.id.ivPic)
			ImageView mImageViewPic;
			@ViewInject(id = R.id.tvScore)
			TextView mTextViewScore;
			@ViewInject(id = R.id.tvStatus)
			TextView mTextViewStatus;
			@ViewInject(id = R.id.tvTime)
			TextView mTextViewTime;
		}
	}
}
