/*
 * Pull-to-refresh list of bookable rooms for the merchant named by the "id" extra. onInitAttribute
 * reads the merchant extras and registers GetRunner for HTTP_GetMerchantBookList. Refresh pushes
 * that event with the merchant id; load-more also passes the pagination cursor. Each row's book
 * button opens MerchantRoomBookActivity with the merchant's id, pic, price and name plus the row's
 * tid.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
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

public class MerchantBookListActivity extends SimplePullToRefreshActivity<MerchantBookListActivity.Book> {
	
	private String mId;
	private String mPic,mPrice,mName;

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);

		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		baseAttribute.mTitleTextStringId = R.string.book_list;
		baseAttribute.mAddBackButton = true;
		
		mId = getIntent().getStringExtra("id");
		mPic = getIntent().getStringExtra("pic");
		mPrice = getIntent().getStringExtra("price");
		mName = getIntent().getStringExtra("name");

		// Registering here gives the events pushed by onRefresh and onStartLoadMore a runner that
		// builds Book objects.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetMerchantBookList, new GetRunner());
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pushEventRefresh(XHEventCode.HTTP_GetMerchantBookList, mId);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter endlessAdapter) {
		// The extra argument is the cursor XHUtils derives from the current pagination state.
		pushEventLoad(XHEventCode.HTTP_GetMerchantBookList, mId,XHUtils.getHttpLast(mHttpPagination));
	}

	@Override
	protected SetBaseAdapter<Book> onCreateSetAdapter() {
		return new BookAdapter();
	}

	protected static class Book extends NameObject {

		private static final long serialVersionUID = 1L;
		
		String pic;
		String price;
		String original;

		/**
		 * getString throws JSONException when "tid" or "name" is missing; pic, price and original
		 * are left to JsonParseUtils.parse.
		 */
		public Book(JSONObject jobj) throws JSONException {
			super(jobj.getString("tid"));
			mName = jobj.getString("name");
			
			JsonParseUtils.parse(jobj, this);
		}
	}
	
	private class BookAdapter extends SetBaseAdapter<Book> implements View.OnClickListener{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflation, view injection, the click listener and the strike-through are done only
			// once per row view; the bound Book is re-tagged on every call so clicks act on the
			// current row.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_merchant_book, null);
			
				vh = new ViewHolder();
				FinalActivity.initInjectedView(vh, convertView);
				
				vh.mViewBook.setOnClickListener(this);
			
				vh.mTextViewOldPrice.getPaint().setFlags(vh.mTextViewOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);  
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Book service = (Book) getItem(position);
			vh.mViewBook.setTag(service);
			XApplication.setBitmapEx(vh.mImageViewPic, service.pic, R.drawable.default_pic_126);
			vh.mTextViewName.setText(service.getName());
			// Renders as the localized label, a colon, then the value, e.g. "<favorable>:88".
			vh.mTextViewDiscountPrice.setText(parent.getContext().getString(R.string.favorable)+":"+service.price);
			vh.mTextViewOldPrice.setText(parent.getContext().getString(R.string.original)+":"+service.original);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			// Only a tagged Book launches booking; the merchant fields come from this activity,
			// not from the row.
			if(obj!=null&&obj instanceof Book){
				Book book =(Book) obj;
				Bundle b = new Bundle();
				b.putString("id", mId);
				b.putString("tid", book.getId());
				b.putString("pic",mPic);
				b.putString("price", mPrice);
				b.putString("name",mName);
				
				// Launched through the Launch_Activity_IN_GROUP event instead of a direct
				// startActivity.
				AndroidEventManager.getInstance().runEvent(XHEventCode.Launch_Activity_IN_GROUP,
						MerchantRoomBookActivity.class, b);
			}	
		}
	}
		
	private static class ViewHolder{
		@ViewInject(id=R.id.ivPic)
		ImageView mImageViewPic;
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id=R.id.tvDiscountPrice)
		TextView mTextViewDiscountPrice;
		@ViewInject(id=R.id.tvOldPrice)
		TextView mTextViewOldPrice;
		@ViewInject(id=R.id.btnBook)
		View mViewBook;
		
	}
	
	/**
	 * Supplies SimpleHttpRunner with the room endpoint, a factory that turns each JSON object into
	 * a Book, and "sid" as the id name.
	 */
	private static class GetRunner extends SimpleHttpRunner<Book>{
		@Override
		protected String getUrl() {
			return "http://admin.shop.example/api/api.php?m=Store&a=room";
		}

		@Override
		protected Book createObject(JSONObject jobj)
				throws JSONException {
			return new Book(jobj);
		}
		@Override
		protected String getIdName() {
			return "sid";
		}
		
	}
}
