/*
 * Lists SinglePhotoTalk comments in a list view, and lets one row at a time expand an action bar
 * with reply, report and delete buttons. getView binds each row through the inner ViewHolder,
 * whose setValue fills in the avatar, text, name and time and tags the row with its talk. The
 * holder's click handler reads that tag back. A row click toggles the expanded index whereClick,
 * while a button click stores currentTalk and passes it to the registered OnItemClickListener.
 * setIsShow switches every row between the full layout and an empty placeholder View, and additem
 * and removeItem edit the backing list in place and redraw.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.im.IMKernel;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.im.XHVCardProvider;
import com.garbenor.xiangyu.model.SinglePhotoTalk;

import java.io.Serializable;
import java.util.List;

public class SinglePhotoTalkAdapter extends UrlImageAdapter<SinglePhotoTalk> implements Serializable{

	private static final long serialVersionUID = 1L;
	private OnItemClickListener onItemClickListener;
	/**
	 * The talk whose reply, report or delete button was pressed last; ViewHolder.onClick sets it
	 * before calling the listener, so getCurrentTalk returns it afterwards.
	 */
	private SinglePhotoTalk currentTalk;
	private boolean mIsShow = true;
	/**
	 * Position of the row whose action bar (lldo) is shown; -1 means that no row is expanded.
	 */
	public int whereClick = -1;//默认为-1
	/**
	 * Set once at construction; each ViewHolder reads it when it is built to decide whether the
	 * delete button is shown.
	 */
	private boolean isown = true;
	public SinglePhotoTalkAdapter(boolean isown)
	{
		this.isown = isown;
	}

	@Override
	protected String getUrl(int position) {
		// Rows are drawn by this class's own getView, so the base class's single-image URL lookup
		// is never used here.
		return null;
	}
	
	public void setIsShow(boolean bShow){
		mIsShow = bShow;
		notifyDataSetChanged();
	}
	
	public SinglePhotoTalk getCurrentTalk() {
		return currentTalk;
	}
	
	/**
	 * Removes the first talk whose cid equals id, then stops the loop at once so iteration does
	 * not go on over the changed list; id must not be null because equals is called on it.
	 */
	public void removeItem(String id){
		
		for(SinglePhotoTalk single : mListObject)
		{
			if(id.equals(single.getCid()))
			{
				mListObject.remove(single);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Inserts talk right after current and stamps it with the local user's id. If current is null
	 * or not in the list, n is -1 and the talk goes to index 0; with current at index 2 it lands
	 * at index 3.
	 */
	public void additem(SinglePhotoTalk current,SinglePhotoTalk talk)
	{
		talk.setUid(IMKernel.getLocalUser());
		int n = -1;
		
		if(current != null)
		{
			n = mListObject.indexOf(current);
		}
		mListObject.add(n+1, talk);
		notifyDataSetChanged();
	}
	
	/**
	 * Two types keep the bare placeholder View from hidden mode and the full row layout from being
	 * recycled into each other.
	 */
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type depends only on mIsShow, so every row has the same type at any one time.
		return mIsShow ? 0 : 1;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if(mIsShow){
			ViewHolder viewHolder = null;
			// Inflates a new row when the recycled view carries no ViewHolder tag, as with a
			// placeholder left over from hidden mode.
			if (convertView == null || convertView.getTag() == null || !convertView.getTag().getClass().getName().equals(ViewHolder.class.getName()) ) 
			{  
				convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.adapter_singlephoto_talkitem, null);  
				viewHolder = new ViewHolder(convertView);  
				convertView.setTag(viewHolder);  
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			if(whereClick == position)
			{
				viewHolder.lldo.setVisibility(View.VISIBLE);
			}else
			{
				viewHolder.lldo.setVisibility(View.GONE);
			}
			
			SinglePhotoTalk value = (SinglePhotoTalk) getItem(position);
			
			viewHolder.setValue(value,parent.getContext());
		}else{
			// In hidden mode each row is an empty View with no content.
			if(convertView == null){
				convertView = new View(parent.getContext());
			}
		}
		return convertView;
	}
	@Override
	public List<SinglePhotoTalk> getAllItem() {
		return super.getAllItem();
	}
	class ViewHolder implements View.OnClickListener {
		LinearLayout llco;
		ImageView i_head;
		TextView t_content;
		TextView t_time;
		TextView t_name;
		
		LinearLayout lldo;
		Button b_reply;
		Button b_report;
		Button b_delete;
		
		public ViewHolder(View view) {
			llco = (LinearLayout) view.findViewById(R.id.llc);
			i_head = (ImageView) view.findViewById(R.id.head);
			t_content = (TextView) view.findViewById(R.id.content);
			t_time = (TextView) view.findViewById(R.id.time);
			t_name = (TextView) view.findViewById(R.id.name);
			
			lldo = (LinearLayout) view.findViewById(R.id.lld);
			b_reply = (Button) view.findViewById(R.id.b_reply);
			b_report = (Button) view.findViewById(R.id.report);
			b_delete = (Button) view.findViewById(R.id.delete);
			b_reply.setOnClickListener(this);
			b_report.setOnClickListener(this);
			b_delete.setOnClickListener(this);
			llco.setOnClickListener(this);
			
			// Runs once per inflated row, so a change to isown would reach only rows built
			// afterwards.
			if(!isown)
			{
				b_delete.setVisibility(View.GONE);
			}else{
				b_delete.setVisibility(View.VISIBLE);
			}
		}

		public void setValue(SinglePhotoTalk value,Context context) {
			// Hides the report button on the local user's own talks.
			if(IMKernel.isLocalUser(value.getUid())){
				b_report.setVisibility(View.GONE);
			}else{
				b_report.setVisibility(View.VISIBLE);
			}
			// Both tags hold this row's talk. onClick reads it back from them, and report and
			// delete also use b_reply's tag.
			llco.setTag(value);
			b_reply.setTag(value);
			// The local user's avatar comes from the vcard provider; other avatars load from upic,
			// with avatar_user as the fallback.
			if(value.getUid().equals(IMKernel.getLocalUser())){
				XHVCardProvider.getInstance_2().setAvatar(i_head, IMKernel.getLocalUser());
			}else{
				setBitmap(i_head, value.getUpic(), R.drawable.avatar_user);
			}
			t_content.setText(value.getText(context));
			t_name.setText(value.getName());
			t_time.setText(value.getTime());
		}

		@Override
		public void onClick(View v) {
			
			
			if(v == llco)
			{
				SinglePhotoTalk value = (SinglePhotoTalk)llco.getTag();
				// The row is found by its talk rather than by its position, since the holder keeps
				// no position. Clicking the expanded row again sets whereClick to -1 and collapses
				// it.
				int index = mListObject.indexOf(value);
				if(index == whereClick)
				{
					whereClick = -1 ;
				}else{
					whereClick = index;
				}
				if(onItemClickListener != null)
				{
					onItemClickListener.ItemClickListener();
				}
				// Redraws so that getView shows lldo only on the row at whereClick.
				notifyDataSetChanged();
				
				
			}else if(v == b_reply)
			{
				currentTalk =(SinglePhotoTalk)b_reply.getTag();
				
				if(onItemClickListener != null)
				{
					onItemClickListener.replyClickListener(currentTalk);
				}
			}else if(v == b_report)
			{
				currentTalk =(SinglePhotoTalk)b_reply.getTag();
				
				if(onItemClickListener != null)
				{
					onItemClickListener.reportClickListener(currentTalk);
				}
			}else if(v == b_delete)
			{
				currentTalk =(SinglePhotoTalk)b_reply.getTag();
				if(onItemClickListener != null)
				{
					onItemClickListener.deleteClickListener(currentTalk);
				}
			}
		}
		
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public interface OnItemClickListener
	{
		void replyClickListener(SinglePhotoTalk talk);
		void reportClickListener(SinglePhotoTalk talk);
		void deleteClickListener(SinglePhotoTalk talk);
		void ItemClickListener();
	}

}
