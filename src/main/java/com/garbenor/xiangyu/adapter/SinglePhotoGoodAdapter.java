/*
 * Lists users who liked a single photo, and can collapse the whole list into empty views without
 * changing its data. Each visible row shows avatar, name, distance and sign. Tapping the avatar
 * opens OtherHomePageActivity for that user's id through an application event.
 */
package com.garbenor.xiangyu.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.activity.OtherHomePageActivity;
import com.garbenor.xiangyu.model.SinglePhotoGood;

public class SinglePhotoGoodAdapter extends UrlImageAdapter<SinglePhotoGood>
		implements View.OnClickListener {
	/**
	 * When false, every row becomes an empty placeholder View; setIsShow redraws the list.
	 */
	private boolean mIsShow = true;

	@Override
	protected String getUrl(int position) {
		return null;
	}

	public void setIsShow(boolean bShow) {
		mIsShow = bShow;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (this.mIsShow) {
			return 0;
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (this.mIsShow) {
			ViewHolder viewHolder;
			// A recycled view is reused only if its tag is this ViewHolder; the tagless
			// placeholder fails the check and is replaced by a fresh inflation.
			if ((convertView == null)
					|| (convertView.getTag() == null)
					|| (!convertView.getTag().getClass().getName()
							.equals(ViewHolder.class.getName()))) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_singlephoto_gooditem, null);
				viewHolder = new ViewHolder(convertView);
				viewHolder.headImageView.setOnClickListener(this);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.setValue((SinglePhotoGood) getItem(position));
		} else if (convertView == null) {
			convertView = new View(parent.getContext());
		}
		return convertView;

	}

	class ViewHolder {
		ImageView headImageView;
		TextView nameTextView;
		TextView distanceTextView;
		TextView signTextView;

		public ViewHolder(View view) {
			this.headImageView = ((ImageView) view.findViewById(R.id.head));
			this.nameTextView = ((TextView) view.findViewById(R.id.name));
			this.distanceTextView = ((TextView) view.findViewById(R.id.distance));
			this.signTextView = ((TextView) view.findViewById(R.id.content));
		}

		public void setValue(SinglePhotoGood value) {
			// The item is stored on the avatar view so onClick can recover it.
			headImageView.setTag(value);
			setBitmap(headImageView, value.getUpic(), R.drawable.avatar_user);

			nameTextView.setText(value.getName());
			distanceTextView.setText(value.getDistance());
			signTextView.setText(value.getSign());
		}
	}

	public void onClick(View v) {
		Object object = v.getTag();
		// Clicks on views without a SinglePhotoGood tag are ignored.
		if ((object != null) && ((object instanceof SinglePhotoGood))) {
			SinglePhotoGood qieGo = (SinglePhotoGood) object;
			Bundle bundle = new Bundle();
			bundle.putString("id", qieGo.getId());
			AndroidEventManager.getInstance().runEvent(
					XHEventCode.Launch_Activity_IN_GROUP,
					OtherHomePageActivity.class, bundle);
		}
	}
}
