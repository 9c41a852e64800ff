/*
 * Binds a feed of Dynamic entries into list rows. getView inflates or reuses a row, and
 * ViewHolder.setValue fills in the avatar, name, a preview chosen by the entry's type code,
 * type-specific action text and colours, the time and a type icon. The avatar and the preview both
 * carry the Dynamic as their tag and share onClick. onClick tells them apart by view id: a preview
 * tap opens a photo viewer through AndroidEventManager or starts the video player, and an avatar
 * tap goes to the onHeadViewClicked set with setMyheadViewClicked.
 */
package com.garbenor.xiangyu.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.activity.LookPhotoActivity;
import com.garbenor.xiangyu.activity.VideoPlayActivity;
import com.garbenor.xiangyu.model.Dynamic;

public class FriendActionAdapter extends UrlImageAdapter<Dynamic> implements View.OnClickListener
{

	private Activity mActivity;
	private onHeadViewClicked myheadViewClicked = null;
	
	class ViewHolder{
		ImageView head;
		TextView name;
		LinearLayout content;
		TextView action;
		TextView info;
		TextView add;
		TextView time;
		ImageView pic;
		ImageView video;
		ImageView icon;
		public ViewHolder(View view) {			
			head = (ImageView)view.findViewById(R.id.head);
			// The avatar's listener is attached here, and the preview's listener in getView; both
			// lead to onClick.
			head.setOnClickListener(FriendActionAdapter.this);
			name = (TextView)view.findViewById(R.id.name);
			content = (LinearLayout) view.findViewById(R.id.content);
			action = (TextView) content.findViewById(R.id.action);
			info = (TextView) content.findViewById(R.id.info);
			add = (TextView) content.findViewById(R.id.add);
			time = (TextView)view.findViewById(R.id.time);
			View v = view.findViewById(R.id.picinfo);
			pic = (ImageView) v.findViewById(R.id.pic);
			video = (ImageView) v.findViewById(R.id.video);
			icon = (ImageView) view.findViewById(R.id.icon);
		}
		
		public void setValue(Dynamic dy,int position) {
			
			// Tags are reset on every bind, so a tap on a recycled row reports the entry now shown
			// in it.
			head.setTag(dy);
			pic.setTag(dy);
			setBitmap(head, dy.getPicUrl(), R.drawable.avatar_user);
			name.setText(dy.getName());
			// The video marker is hidden first, and only types 17 and 22 turn it back on.
			video.setVisibility(View.GONE);
			// Only picture and video dynamics show a preview
			if (dy.getType()==6 || dy.getType()==17 
					||dy.getType()==21 ||dy.getType()==22) {
				pic.setVisibility(View.VISIBLE);
				if (dy.getType()==6) {
					setBitmap(pic, dy.getD_pic(), R.drawable.pic_default);
				}else if (dy.getType()==17) {
					setBitmap(pic, dy.getD_video(), R.drawable.pic_default);
					video.setVisibility(View.VISIBLE);
				}else if (dy.getType()==21) {
					setBitmap(pic, dy.getD_pic(), R.drawable.pic_default);
				}else if (dy.getType()==22) {
					setBitmap(pic, dy.getVideoPic(), R.drawable.pic_default);
					video.setVisibility(View.VISIBLE);
				}
				
			}else {
				// INVISIBLE keeps the preview's space, so rows without media keep the same layout.
				pic.setVisibility(View.INVISIBLE);
			}
			// The three text views are cleared because each branch below sets only the fields it
			// uses.
			action.setText("");
			add.setText("");
			info.setText("");
			if (dy.getType() == 16) {
				action.setText(
						XHApplication.getApplication().getString(R.string.type_join));
				info.setTextColor(Color.RED);
				info.setText(dy.getTypeStr());
				add.setText(
						XHApplication.getApplication().getString(R.string.type_group));
			}else if(dy.getType() == 15) {
				SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(
						dy.getTypeStr());
				// Colours the type text from character 8 to its end, so the string must be at
				// least 8 characters long or setSpan throws.
				mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 158, 42)),
						8, dy.getTypeStr().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				
				action.setText(mSpannableStringBuilder);
			}else if (dy.getType() == 14) {
				action.setText(
						XHApplication.getApplication().getString(R.string.type_dui));
				info.setTextColor(Color.rgb(255, 132, 0));
				info.setText(dy.getTypeStr());
				add.setText(
						XHApplication.getApplication().getString(R.string.type_talk));
			}else if(dy.getType() == 13) {
				action.setText(
						XHApplication.getApplication().getString(R.string.type_zai));
				info.setTextColor(Color.rgb(255, 132, 0));
				info.setText(dy.getTypeStr());
				add.setText(
						XHApplication.getApplication().getString(R.string.type_sign));
			}else{
				// Any type not handled above shows its type string as the action text.
				action.setText(dy.getTypeStr());
			}
			
			// This check runs after the chain above, so for types 23 and 24 the action keeps the
			// type string and info shows getD_dis_name or getD_group_name.
			if (dy.getType() == 23 || dy.getType() == 24) {
				info.setTextColor(Color.rgb(24, 146, 0));
				if (dy.getType() == 23) {
					info.setText(dy.getD_dis_name());
				}else{
					info.setText(dy.getD_group_name());
				}
			}

			time.setText(dy.getTime());
			icon.setImageResource(dy.getTypeRes());
			
			// Asks the text views and their container to be measured again after their text has
			// changed.
			content.requestLayout();
			action.requestLayout();
			add.requestLayout();
			info.requestLayout();
		}
	}
	public interface onHeadViewClicked
	{
		void headClicked(Dynamic dynamic);
	}
	public FriendActionAdapter(Activity act){
		
		mActivity = act;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewholder = null;
		if (convertView==null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.adapter_friendaction, null);
			viewholder = new ViewHolder(convertView);
			viewholder.pic.setOnClickListener(this);
			convertView.setTag(viewholder);
		}else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		Dynamic dy =(Dynamic) getItem(position);
		viewholder.setValue(dy,position);	
		return convertView;
	}
	
	@Override
	protected String getUrl(int position) {
		return null;
	}
	@Override
	public void onClick(View v) {
		
		// Avatar and preview taps both arrive here, so the view id decides which one was tapped.
		if (v.getId()==R.id.pic) {
			Object obj = v.getTag();
			if (obj != null && obj instanceof Dynamic) {
				Dynamic dy = (Dynamic)obj;
				// Types 21 and 6 open LookPhotoActivity with getBigPic under the key "picurl".
				// Types 22 and 17 play getD_video. A tap on any other type's preview does nothing.
				if(dy.getType()==21 || dy.getType()==6){
					Bundle bundle=new Bundle();
					bundle.putString("picurl", dy.getBigPic());
					AndroidEventManager.getInstance().runEvent(
							XHEventCode.Launch_Activity_IN_GROUP, LookPhotoActivity.class, bundle);
				}else if(dy.getType() == 22 || dy.getType()==17){
					VideoPlayActivity.launch(mActivity, dy.getD_video());
				}
			}
		}else {
			// Any view other than the preview is the avatar, whose tag is the row's Dynamic.
			if (myheadViewClicked != null) {
				myheadViewClicked.headClicked((Dynamic)v.getTag());
			}
		}
		
	}
	
	public void setMyheadViewClicked(onHeadViewClicked myheadViewClicked)
	{
		this.myheadViewClicked = myheadViewClicked;
	}
}
