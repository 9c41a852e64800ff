/*
 * Shows a merchant's comments in a pull-to-refresh list with endless loading, fetched through the
 * HTTP_GetMerchantCommentList event, whose runner turns each JSON item into a Comments object.
 * onRefresh pushes only the merchant id, while onStartLoadMore also passes the paging marker taken
 * from mHttpPagination. The title's right button opens RegistrationActivity to write a comment,
 * and tapping a row opens MerchantCommentsReplyActivity for that comment. Because the activity
 * also listens for HTTP_AddMerchantComment, a successful add seen here starts a pull-to-refresh
 * that fetches the list again.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.garbenor.xiangyu.httprunner.SimpleHttpRunner;
import com.garbenor.xiangyu.utils.DateFormatUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantCommentsListActivity extends SimplePullToRefreshActivity<MerchantCommentsListActivity.Comments>{
	
	/**
	 * Merchant id from the intent's "id" extra; it is pushed with every refresh and load and
	 * forwarded to both child screens.
	 */
	protected String mId;
	protected int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		// Defaults to 1 when the extra is absent; it is only handed on to RegistrationActivity.
		mType = getIntent().getIntExtra("type", 1);
		
		addTextButtonInTitleRight(R.string.comments);
		// Listening for this code lets onEventRunEnd see a finished comment add and reload the
		// list.
		addAndManageEventListener(XHEventCode.HTTP_AddMerchantComment);
		
		// GetCommentsRunner serves the list's fetch event, building one Comments per JSON item.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetMerchantCommentList, new GetCommentsRunner());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		ba.mTitleTextStringId = R.string.merchant_comments;
		ba.mAddBackButton = true;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pushEventRefresh(XHEventCode.HTTP_GetMerchantCommentList, mId);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// The marker from getHttpLast goes in as the second event parameter; a refresh sends none,
		// so it starts from the first page.
		pushEventLoad(XHEventCode.HTTP_GetMerchantCommentList, mId,XHUtils.getHttpLast(mHttpPagination));
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// RegistrationActivity receives the merchant id, sign set to false, and the type read in
		// onCreate.
		Bundle b = new Bundle();
		b.putString("id", mId);
		b.putBoolean("sign", false);//false为无签到
		b.putInt("type", mType);
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, RegistrationActivity.class, b);
	}

	@Override
	protected SetBaseAdapter<Comments> onCreateSetAdapter() {
		return new CommentsAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// getItemAtPosition takes any ListView header rows into account; the instanceof check
		// skips null and anything that is not a Comments.
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof Comments){
			Comments c = (Comments) obj;
			Bundle b = new Bundle();
			b.putString("id", mId);
			// The reply screen needs the merchant id, the comment id and the author's name, which
			// it shows as the reply target.
			b.putString("cid", c.getId());
			b.putString("name", c.name);
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantCommentsReplyActivity.class, b);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_AddMerchantComment){
			if(event.isSuccess()){
				// setRefreshing drives the widget into its refreshing state, which calls onRefresh
				// and re-requests the first page so the new comment shows.
				mRefreshView.setRefreshing();
			}
		}
	}

	static class CommentsAdapter extends SetBaseAdapter<Comments>{
		
		private static class ViewHolder{
			@ViewInject(id = R.id.ivAvatar)
			ImageView mImageViewAvatar;
			@ViewInject(id = R.id.tvName)
			TextView mTextViewName;
			@ViewInject(id = R.id.tvPer)
			TextView mTextViewPer;
			@ViewInject(id = R.id.tvInfo)
			TextView mTextViewInfo;
			@ViewInject(id = R.id.tvTime)
			TextView mTextViewTime;
			@ViewInject(id = R.id.rb)
			RatingBar mRatingBar;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				// Inflating with a null parent only happens when no recycled row is offered;
				// recycled rows skip straight to binding.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comments, null);
				holder = new ViewHolder();
				// Injection fills the holder from the ViewInject ids once per inflated row;
				// recycled rows get the same holder back through the tag.
				FinalActivity.initInjectedView(holder, convertView);
				// The bar's scale is set to 100 once per row, and getRatingBarProgress values are
				// applied against it.
				holder.mRatingBar.setMax(100);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Comments c = (Comments) getItem(position);
			XApplication.setBitmapEx(holder.mImageViewAvatar, c.pic, R.drawable.avatar_user);
			holder.mTextViewName.setText(c.name);
			// A null or empty price hides the per-capita line; otherwise it reads per_capita text,
			// the price, then the money_unit text.
			if(TextUtils.isEmpty(c.price)){
				holder.mTextViewPer.setVisibility(View.GONE);
			}else{
				holder.mTextViewPer.setVisibility(View.VISIBLE);
				holder.mTextViewPer.setText(new StringBuilder(parent.getContext().getString(R.string.per_capita)).append(c.price).append(parent.getContext().getString(R.string.money_unit)).toString());
			}
			// An empty cname marks a plain comment with its star rating; a non-empty one marks a
			// reply, shown as the reply label, cname, a colon and the text, with the rating
			// hidden. Both branches set visibility because rows are recycled.
			if(TextUtils.isEmpty(c.cname)){
				holder.mTextViewInfo.setText(c.info);
				holder.mRatingBar.setVisibility(View.VISIBLE);
				holder.mRatingBar.setProgress(XHUtils.getRatingBarProgress(c.star));
			}else{
				holder.mTextViewInfo.setText(new StringBuilder(parent.getContext().getString(R.string.reply)).append(" ").append(c.cname).append(":").append(c.info).toString());
				holder.mRatingBar.setVisibility(View.GONE);
			}
			holder.mTextViewTime.setText(c.timeShow);
			return convertView;
		}
	}
	
	/**
	 * One list entry; JsonParseUtils.parse fills its public fields from the item's JSON object.
	 */
	static class Comments extends IDObject{

		private static final long serialVersionUID = 1L;
		public String uid;
		public String pic;
		public String name;
		public String price;
		public float star;
		public String info;
		public long time;
		public String cname;//回复谁
		
		public String timeShow;
		
		public Comments(JSONObject jo) throws JSONException {
			// getString throws JSONException when "id" is missing, so such an item fails to build.
			super(jo.getString("id"));
			JsonParseUtils.parse(jo, this);
			// The display time is formatted once at parse time, so getView only copies the string.
			timeShow = DateFormatUtils.format(time, DateFormatUtils.dfSlash);
		}
	}
	
	/**
	 * Gives SimpleHttpRunner the endpoint, the per-item factory and "sid" as the id parameter
	 * name.
	 */
	private static class GetCommentsRunner extends SimpleHttpRunner<Comments>{

		@Override
		protected String getUrl() {
			return "http://admin.appserver.example/api/api.php?m=Store&a=comment";
		}

		@Override
		protected Comments createObject(JSONObject jo) throws JSONException {
			return new Comments(jo);
		}

		@Override
		protected String getIdName() {
			return "sid";
		}
	}
}
