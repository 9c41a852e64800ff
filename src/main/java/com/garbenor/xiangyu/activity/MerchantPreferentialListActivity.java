/*
 * Lists the offers of one merchant in a pull-to-refresh list that loads more on demand. The
 * merchant id from the "id" extra is pushed with HTTP_GetMerchantPreferentialList on refresh, and
 * with a pagination cursor on load-more. GetRunner supplies that event's URL, id parameter name
 * and item factory. PreferentialAdapter renders prices, discounts and group-buy counts. Tapping an
 * offer launches MerchantfreferentialActivity inside the activity group, passing the offer id.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.NameObject;
import com.garbenor.core.SimplePullToRefreshActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.httprunner.SimpleHttpRunner;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantPreferentialListActivity extends SimplePullToRefreshActivity<MerchantPreferentialListActivity.Preferential>{
	
	private String mId;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.preferential_list;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		baseAttribute.mAddBackButton = true;
		
		// A missing extra leaves mId null, and it is then pushed as null on every request.
		mId = getIntent().getStringExtra("id");
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetMerchantPreferentialList, 
				new GetRunner());
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh sends only the id; a load-more adds the cursor from mHttpPagination.
		pushEventRefresh(XHEventCode.HTTP_GetMerchantPreferentialList,mId);
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		pushEventLoad(XHEventCode.HTTP_GetMerchantPreferentialList,mId,XHUtils.getHttpLast(mHttpPagination));
	}
	
	@Override
	protected SetBaseAdapter<Preferential> onCreateSetAdapter() {
		return new PreferentialAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Only Preferential items react to a tap; any other row type is ignored.
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof Preferential){
			Preferential p = (Preferential)obj;
			Bundle b = new Bundle();
			// The detail screen receives the offer's id under "did", the same key the id was
			// parsed from.
			b.putString("did", p.getId());
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, 
					MerchantfreferentialActivity.class,b);
		}
	}
	
	/**
	 * Only the URL, the item factory and the request's id key "sid" are given here; the request
	 * and paging are done by SimpleHttpRunner.
	 */
	private static class GetRunner extends SimpleHttpRunner<Preferential>{

		@Override
		protected String getUrl() {
			return "http://admin.xiangyu.net/api/api.php?m=Discount&a=discount";
		}

		@Override
		protected Preferential createObject(JSONObject json) throws JSONException {
			return new Preferential(json);
		}
		
		@Override
		protected String getIdName() {
			return "sid";
		}
	}
	
	/**
	 * The id comes from "did" and the name from "name", and getString throws if either key is
	 * missing; the remaining public fields are filled by JsonParseUtils.parse.
	 */
	protected static class Preferential extends NameObject{
		private static final long serialVersionUID = 1L;
		public String deal;
		public String dealnum;
		public String pic;
		public String price;
		public String original;
		public boolean isgroup;
		public String groupdeal;
		public String groupwait;
		public String group;
		public Preferential(JSONObject json) throws JSONException {
			super(json.getString("did"));
			mName = json.getString("name");
			JsonParseUtils.parse(json, this);
		}
	}
	
	private static class PreferentialAdapter extends SetBaseAdapter<Preferential>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_preferential, null);
				holder = new ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				// The strike-through is applied once, when the row is inflated; OR-ing keeps the
				// paint's other flags, and recycled rows keep the effect.
				holder.mTextViewOldPrice.getPaint().setFlags(holder.mTextViewOldPrice
						.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 添加删除线效果
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			Preferential p = (Preferential)getItem(position);
			XApplication.setBitmapEx(holder.mImageViewPic, p.pic, R.drawable.default_pic_126);
			holder.mTextViewName.setText(p.getName());
			// The discount is shown as the raw deal string followed by the discount suffix.
			holder.mTextViewBookDiscount.setText(p.deal + parent.getContext()
					.getString(R.string.zhe));
			holder.mTextViewBook.setText(parent.getContext().getString(R.string.preferential_book,p.dealnum));
			holder.mTextViewPrice.setText(p.price + parent.getContext().getString(R.string.money_unit));
			holder.mTextViewOldPrice.setText(p.original + parent.getContext().getString(R.string.money_unit));
			// Group-buy details are shown only when isgroup is true; both branches set both group
			// views, so a recycled row never shows stale group data.
			if(p.isgroup){
				holder.mTextViewGroupDiscount.setVisibility(View.VISIBLE);
				holder.mTextViewGroupDiscount.setText(p.group + parent.getContext().getString(R.string.zhe));
				
				StringBuffer sb = new StringBuffer();
				boolean bAppend = false;
				// An empty value or "0" counts as absent and is left out.
				if(!TextUtils.isEmpty(p.groupdeal) && !"0".equals(p.groupdeal)){
					sb.append(parent.getContext().getString(R.string.preferential_groupdeal,p.groupdeal));
					bAppend = true;
				}
				if(!TextUtils.isEmpty(p.groupwait) && !"0".equals(p.groupwait)){
					// The comma is added only when the first part was appended. For example,
					// groupdeal "3" with groupwait "5" gives both phrases joined by a comma, while
					// groupdeal "0" with groupwait "5" gives the wait phrase alone.
					if(bAppend){
						sb.append(",");
					}
					sb.append(parent.getContext().getString(R.string.preferential_groupwait,p.groupwait));
				}
				// If both counts are absent, the no_group text is shown instead of an empty label.
				if(sb.length() == 0){
					holder.mTextViewGroup.setText(R.string.no_group);
				}else{
					holder.mTextViewGroup.setText(sb.toString());
				}
			}else{
				// INVISIBLE keeps the discount label's layout space, and the group text is cleared
				// so a recycled row does not show old text.
				holder.mTextViewGroupDiscount.setVisibility(View.INVISIBLE);
				holder.mTextViewGroup.setText(null);
			}
			return convertView;
		}
		private static class ViewHolder{
			@ViewInject(id=R.id.ivPic)
			ImageView mImageViewPic;
			@ViewInject(id=R.id.tvName)
			TextView mTextViewName;
			@ViewInject(id=R.id.tvBook)
			TextView mTextViewBook;
			@ViewInject(id=R.id.tvBookDiscount)
			TextView mTextViewBookDiscount;
			@ViewInject(id=R.id.tvGroup)
			TextView mTextViewGroup;
			@ViewInject(id=R.id.tvGroupDiscount)
			TextView mTextViewGroupDiscount;
			@ViewInject(id=R.id.tvPrice)
			TextView mTextViewPrice;
			@ViewInject(id=R.id.tvOldPrice)
			TextView mTextViewOldPrice;
		}
	}
}
