/*
 * Shows a pull-to-refresh, endlessly loading list of merchants related to one merchant's photo
 * album, and opens a merchant's home page when its row is tapped. The "id" and "aid" intent extras
 * are read once in onInitAttribute. Every refresh or load-more pushes them as parameters of the
 * HTTP_GetMerchantPhotoRelated event, and a load-more also adds a pagination cursor. GetRunner
 * posts those values, then returns the parsed Merchant list and the page info as the event's
 * result parameters. MerchantAdapter binds each Merchant into a recycled row.
 */
package com.garbenor.xiangyu.activity;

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
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantPhotoRelationActivity extends SimplePullToRefreshActivity<MerchantPhotoRelationActivity.Merchant>{
	
	private String mMerchantId;
	private String mAlbumId;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// Both ids are read here, before any refresh can push them; if an extra is absent the
		// value is null and goes into the request map as null.
		mMerchantId = getIntent().getStringExtra("id");
		mAlbumId = getIntent().getStringExtra("aid");
		
		setNoResultTextId(R.string.no_related_merchant);
		
		// Java string concatenation turns a missing "name" extra into the text "null" ahead of the
		// suffix.
		baseAttribute.mTitleText = getIntent().getStringExtra("name") + getString(R.string.merchant_relate); 
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		baseAttribute.mAddBackButton = true;
		
		// The event code is bound to GetRunner here, so every pushEventRefresh or pushEventLoad
		// with this code below is served by it.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetMerchantPhotoRelated, new GetRunner());
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh sends only the two ids and no "last" cursor, unlike onStartLoadMore.
		pushEventRefresh(XHEventCode.HTTP_GetMerchantPhotoRelated,mMerchantId,mAlbumId);
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// The third parameter is the cursor derived from mHttpPagination; GetRunner reads it at
		// index 2 as "last".
		pushEventLoad(XHEventCode.HTTP_GetMerchantPhotoRelated,mMerchantId,mAlbumId,
				XHUtils.getHttpLast(mHttpPagination));
	}
	
	@Override
	protected SetBaseAdapter<Merchant> onCreateSetAdapter() {
		return new MerchantAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Going through the AdapterView resolves the position against the list's own adapter, and
		// the instanceof test skips any row that is not a Merchant.
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof Merchant){
			XHUtils.launchMerchantHomePage(((Merchant)obj).getId());
		}
	}
	
	/**
	 * Static, so the runner keeps no reference to the activity.
	 */
	private static class GetRunner extends HttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			HashMap<String, String> values = new HashMap<String, String>();
			String id = (String)event.getParamAtIndex(0);
			String aid = (String)event.getParamAtIndex(1);
			String last = (String)event.getParamAtIndex(2);
			values.put("sid", id);
			values.put("aid", aid);
			values.put("last", last);
			
			// If doPost or parsing throws, the exception leaves onEventRun before
			// setSuccess(true), so the event is never marked successful.
			JSONObject json = doPost("http://admin.xiangyu.net/api/api.php?m=Store&a=rel", values);
			// Result order matters: the merchant list is return parameter 0 and the page info
			// built from the same JSON is parameter 1.
			event.addReturnParam(JsonParseUtils.parseArrays(json, "list", Merchant.class));
			event.addReturnParam(new HttpPageParam(json));
			event.setSuccess(true);
		}
	}
	
	/**
	 * The id comes from the "sid" key, and getString throws JSONException when that key is
	 * missing; JsonParseUtils.parse then fills the remaining fields from the same object.
	 */
	static class Merchant extends IDObject{
		private static final long serialVersionUID = 1L;
		String pic;
		String name;
		boolean discount;
		boolean group;
		boolean card;
		String type;
		String area;
		String price;
		float star;
		boolean auth;
		long distance;
		public Merchant(JSONObject json)throws JSONException {
			super(json.getString("sid"));
			JsonParseUtils.parse(json, this);
		}
	}
	
	private static class MerchantAdapter extends SetBaseAdapter<Merchant>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder pattern: views are looked up once per inflated row and then reused
			// through the tag.
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.adapter_photo_related_merchant, null);
				holder = new ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				// The maximum is set once per inflated row; getRatingBarProgress converts star
				// into progress on this 0 to 100 scale.
				holder.mRatingBar.setMax(100);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			Merchant m = (Merchant)getItem(position);
			XApplication.setBitmapEx(holder.mImageViewPic, m.pic, R.drawable.default_pic_126);
			holder.mTextViewName.setText(m.name);
			// Each flag sets visibility both ways, so a recycled row never keeps the badges of the
			// merchant it showed before.
			holder.mViewDiscount.setVisibility(m.discount ? View.VISIBLE : View.GONE);
			holder.mViewGroup.setVisibility(m.group ? View.VISIBLE : View.GONE);
			holder.mViewCard.setVisibility(m.card ? View.VISIBLE : View.GONE);
			holder.mRatingBar.setProgress(XHUtils.getRatingBarProgress(m.star));
			// Price text is the per-capita label, then the raw price string, then the currency
			// unit.
			holder.mTextViewPrice.setText(parent.getContext().getString(R.string.per_capita) + m.price 
					+ parent.getContext().getString(R.string.money_unit));
			holder.mTextViewArea.setText(m.area);
			holder.mTextViewType.setText(m.type);
			holder.mTextViewDistance.setText(XHUtils.getDistanceShow(m.distance));
			return convertView;
		}
		
		private static class ViewHolder{
			@ViewInject(id=R.id.ivPic)
			ImageView mImageViewPic;
			@ViewInject(id=R.id.tvName)
			TextView mTextViewName;
			@ViewInject(id=R.id.ivDiscount)
			View mViewDiscount;
			@ViewInject(id=R.id.ivGroup)
			View mViewGroup;
			@ViewInject(id=R.id.ivCard)
			View mViewCard;
			@ViewInject(id=R.id.rb)
			RatingBar mRatingBar;
			@ViewInject(id=R.id.tvPrice)
			TextView mTextViewPrice;
			@ViewInject(id=R.id.tvArea)
			TextView mTextViewArea;
			@ViewInject(id=R.id.tvType)
			TextView mTextViewType;
			@ViewInject(id=R.id.tvDistance)
			TextView mTextViewDistance;
		}
	}
}
