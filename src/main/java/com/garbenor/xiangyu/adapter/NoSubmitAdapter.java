/*
 * Lists merchant records that have not been submitted yet, one row per MerchantInfo, with the
 * row's state chosen from getStatus(). The submit and continue buttons share one click handler. It
 * first runs checkBeforeUpload to set the item's can-upload flag, switches the row to the
 * uploading view when that flag is true, and then hands the click to the OnSubmitClickedListener.
 * The refresh overloads replace the whole list, one position, or every item with a matching mId,
 * and each leads to a data-set change so getView redraws.
 */
package com.garbenor.xiangyu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.model.MerchantInfo;
import com.garbenor.xiangyu.model.MerchantPhotoInfo;
import com.garbenor.xiangyu.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

public class NoSubmitAdapter extends SetBaseAdapter<MerchantInfo> {

	/**
	 * Receives every submit or continue click; the handler calls it without a null check, so it
	 * must be set through setOnSubmitClickedListener before any row is clicked.
	 */
	private OnSubmitClickedListener mListener;
	public class ViewHolder {
		protected TextView mTextViewName,mTextViewAddress,mTextViewLastEditTime,mTextViewType,mTextViewPercent;
         protected ImageView mImageViewPhoto,mImageViewVedio;
         protected View  mSubmitButton,mUploadingView,mContinueButton,mSubmitImageView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.adapter_basemerchantinfo, null);
			// Turns on the not-submitted section of the shared layout once, at inflation; recycled
			// rows keep that visibility, so later binds never reset it.
			convertView.findViewById(R.id.nosubmit).setVisibility(View.VISIBLE);
			holder.mTextViewName = (TextView) convertView.findViewById(R.id.name);
			holder.mTextViewAddress = (TextView) convertView
					.findViewById(R.id.address);
			holder.mTextViewType = (TextView) convertView.findViewById(R.id.classify);
			holder.mTextViewLastEditTime = (TextView) convertView.findViewById(R.id.time);
			holder.mImageViewPhoto = (ImageView) convertView.findViewById(R.id.pic);
			holder.mImageViewVedio = (ImageView) convertView.findViewById(R.id.vedio);
			holder.mSubmitButton = convertView.findViewById(R.id.submit_btn);
			holder.mContinueButton = convertView.findViewById(R.id.btn_continue);
			holder.mUploadingView = convertView.findViewById(R.id.uploading);
			holder.mTextViewPercent = (TextView) convertView.findViewById(R.id.loading_pro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MerchantInfo info = (MerchantInfo) getItem(position);
		ArrayList<MerchantPhotoInfo> photoInfos = info.getmPhotoInfos();
		// holder is reassigned above, so the anonymous listener needs this final copy to reach the
		// row's views.
		final ViewHolder holderRef = holder;
		View.OnClickListener submitListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBeforeUpload(info);
				if(info.getIsCanUpload()){
					holderRef.mUploadingView.setVisibility(View.VISIBLE);
					holderRef.mContinueButton.setVisibility(View.GONE);
					holderRef.mSubmitButton.setVisibility(View.GONE);
				}
				mListener.onSubmitClick(v,position,info);
			}
		};
		// Status 1 updates the percent text and shows the uploading view in place of the continue
		// and submit buttons.
		if(info.getStatus() == 3){
			holder.mUploadingView.setVisibility(View.GONE);
			holder.mContinueButton.setVisibility(View.VISIBLE);
			holder.mSubmitButton.setVisibility(View.GONE);
			holder.mContinueButton.setOnClickListener(submitListener);
		}else if(info.getStatus() == 1){
			holder.mUploadingView.setVisibility(View.VISIBLE);
			holder.mContinueButton.setVisibility(View.GONE);
			holder.mSubmitButton.setVisibility(View.GONE);
			if(holder.mTextViewPercent != null){
				holder.mTextViewPercent.setText(info.getPercent()+"%");
			}
		}
		else{
			holder.mUploadingView.setVisibility(View.GONE);
			holder.mContinueButton.setVisibility(View.GONE);
			holder.mSubmitButton.setVisibility(View.VISIBLE);
			String path = "";
			// Only the first photo is used as the thumbnail; its memory-cached bitmap is evicted
			// so a file rewritten under the same path is decoded again, and the video marker
			// follows that photo's flag.
			if(photoInfos.size() > 0){
				MerchantPhotoInfo photoInfo = info.getmPhotoInfos().get(0);
				path = photoInfo.getmPhotoPath();

				FinalBitmap  finalBitmap = FinalBitmap.create(parent.getContext());	
				finalBitmap.clearMemoryCache(path);

				if(photoInfo.getmIsVideo()){
					holder.mImageViewVedio.setVisibility(View.VISIBLE);
				}else{
					holder.mImageViewVedio.setVisibility(View.GONE);
				}
			}

			// With no photos the path stays empty and only the default resource is supplied.
			XHApplication.setBitmapEx(holder.mImageViewPhoto, path, R.drawable.default_pic_add_126);

			holder.mUploadingView.setVisibility(View.GONE);
			holder.mSubmitButton.setVisibility(View.VISIBLE);


			holder.mTextViewName.setText(info.mName);
			holder.mTextViewAddress.setText(info.mAddress);
			holder.mTextViewType.setText(info.getSecondType().getName());
			// mLastEditTime is a numeric string of epoch milliseconds; Long.valueOf throws
			// NumberFormatException if it is not numeric.
			long time = Long.valueOf(info.mLastEditTime);
			holder.mTextViewLastEditTime.setText(getLastEditTime(time));
			holder.mSubmitButton.setOnClickListener(submitListener);
			holder.mContinueButton.setOnClickListener(submitListener);
		}
		return convertView;
	}
	public void refresh(ArrayList<MerchantInfo> mMerchantInfos) {
		replaceAll(mMerchantInfos);
	}
	public OnSubmitClickedListener getmListener() {
		return mListener;
	}
	public void setOnSubmitClickedListener(OnSubmitClickedListener mListener) {
		this.mListener = mListener;
	}
	public static interface OnSubmitClickedListener{
		public void onSubmitClick(View view,int position ,MerchantInfo info);
	}
	/**
	 * Sets the flag false if name, type id, phone, address or business time is an empty string or
	 * there are no photos, otherwise true; for type ids 2, 3 and 4 an empty sorts list also clears
	 * it, so a fully filled type 3 merchant with no sorts still cannot upload.
	 */
	private void  checkBeforeUpload(MerchantInfo info){
		int type = Integer.valueOf(info.mType_id);
		if("".equals(info.mName) || "".equals(info.mType_id) 
				|| "".equals(info.mPhone) || "".equals(info.mAddress) ||
				"".equals(info.mBussinessTime) || info.getmPhotoInfos().size() <= 0){
			info.setIsCanUpload(false);
		}else{
			info.setIsCanUpload(true);
		}
		if(type == 2 || type == 3 || type == 4){//这些类型必须至少有一个分类
			if(info.getSorts().size() <= 0){
				info.setIsCanUpload(false);
			}
		}	
	}
	/**
	 * Replaces the item at position in place; position must lie within the current list.
	 */
	public void refresh(int position,MerchantInfo info){
		mListObject.set(position, info);
		notifyDataSetChanged();
	}
	private String getLastEditTime(long time){
		Date curDate = new Date(time);   
		return DateFormatUtils.dfSlashMd.format(curDate);
	}
	/**
	 * Matches by mId and replaces every entry with that id; with no match the list is unchanged
	 * but the view still refreshes.
	 */
	public void refresh(MerchantInfo info){
		for(int i=0;i < mListObject.size();i++){
			MerchantInfo merchantInfo = mListObject.get(i);
			if(info.mId.equals(merchantInfo.mId)){
				mListObject.set(i, info);
			}
		}
		notifyDataSetChanged();
	}

}
