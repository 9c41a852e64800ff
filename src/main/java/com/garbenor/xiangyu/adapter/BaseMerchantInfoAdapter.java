/*
 * Base list adapter for MerchantHead rows. getView inflates a shared row layout and fills in the
 * name, category, circle name, a formatted time and a photo. It then hands the row to the subclass
 * through onViewCreated, which runs at the end of every bind. initView runs only when a row is
 * first inflated. The status panels and the current item live in protected fields that the next
 * bind overwrites, so subclasses must use them inside onViewCreated.
 */
package com.garbenor.xiangyu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.model.MerchantHead;
import com.garbenor.xiangyu.utils.DateFormatUtils;

public abstract class BaseMerchantInfoAdapter extends SetBaseAdapter<MerchantHead> {

	/**
	 * Status panels of the row currently being bound. They are reassigned on every getView call.
	 */
	protected View mNoSubmitView;
	protected View mSubmitedView;
	protected View mCheckPassedView;

	protected MerchantHead mCurrentItem;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView=getViewByRes(R.layout.adapter_basemerchantinfo);
			
			holder.mTextViewName = (TextView)convertView.findViewById(R.id.name);
			holder.mTextViewAddress = (TextView)convertView.findViewById(R.id.address);
			holder.mTextViewType = (TextView)convertView.findViewById(R.id.classify);
			holder.mTextViewLastEditTime = (TextView)convertView.findViewById(R.id.time);
			holder.mImageViewPhoto = (ImageView)convertView.findViewById(R.id.pic);
			holder.mImageViewVedio = (ImageView)convertView.findViewById(R.id.vedio);
			
			// Runs only for newly inflated rows, before the holder is tagged, so one-time per-row
			// setup belongs here.
			initView(convertView,position);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set before onViewCreated so subclasses read the row and the item being bound.
		mNoSubmitView=convertView.findViewById(R.id.nosubmit);
		mSubmitedView=convertView.findViewById(R.id.submited);
		mCheckPassedView=convertView.findViewById(R.id.check_passed);
		mCurrentItem=(MerchantHead) getItem(position);		
		holder.mTextViewName.setText(mCurrentItem.getName());		
		holder.mTextViewType.setText(mCurrentItem.getClassify());	
		// A null circle name leaves the address view unchanged, so a recycled row keeps the text
		// it already had.
		if(mCurrentItem.getCirclename()!=null){
			holder.mTextViewAddress.setText(mCurrentItem.getCirclename());
		}
		// The time string is parsed as a long and formatted with the slash month-day pattern. A
		// null or non-numeric value throws, the exception is swallowed, and the time view keeps
		// its previous text.
		try{
			long time= Long.valueOf(mCurrentItem.getTime());
			String t=DateFormatUtils.format(time, DateFormatUtils.dfSlashMd);
			holder.mTextViewLastEditTime.setText(t);
		}catch(Exception e){
			
		}
		String path=mCurrentItem.getPic();
		XApplication.setBitmapEx(holder.mImageViewPhoto, path, R.drawable.default_pic_add_126);
		
		onViewCreated(position,convertView,parent);

		return convertView;
	}
	
	protected void initView(View convertView, int position){
		
	}
	
	/**
	 * Called once per bind, after the shared fields and common views are filled. Subclasses reveal
	 * and fill their own status panel here.
	 */
	protected abstract void onViewCreated(int position, View convertView,ViewGroup parent);


	/**
	 * Inflates with the application context and no parent view.
	 */
	private View getViewByRes(int resId) {
		return LayoutInflater.from(XHApplication.getApplication()).inflate(resId, null);
	}
	
	class ViewHolder{
		protected View mSubmitButton;
		protected View mSubmitImageView;
		protected View mUploadingView;
		protected TextView mTextViewPercent;
		protected TextView mTextViewLastEditTime;
		protected TextView mTextViewName;
		protected TextView mTextViewType;
		protected TextView mTextViewAddress;
		protected ImageView mImageViewPhoto;
		protected ImageView mImageViewVedio;
	}
}
