/*
 * Lists Consume records. Each row reads as the user's name followed by the zai string, then the
 * store and the display time. setUserName stores the one name shared by all rows and redraws them.
 */
package com.garbenor.xiangyu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.Consume;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ConsumeAdapter extends SetBaseAdapter<Consume> {

	private String mName;
	
	public void setUserName(String name){
		mName = name;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.adapter_consume, null);
			holder = new ViewHolder();
			// Fills the holder's ViewInject-annotated fields by looking up their ids in
			// convertView.
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Consume c = (Consume) getItem(position);
		
		// Before setUserName is called, mName is null and string concatenation shows it as "null".
		holder.mTextViewWho.setText(mName + "  " + parent.getContext().getString(R.string.zai));
		holder.mTextViewName.setText(c.getStore());
		holder.mTextViewTime.setText(c.getShowTime());
		
		return convertView;
	}
	
	private static class ViewHolder{
		@ViewInject(id=R.id.tvWho)
		public TextView mTextViewWho;
		
		@ViewInject(id=R.id.tvName)
		public TextView mTextViewName;
		
		@ViewInject(id=R.id.tvTime)
		public TextView mTextViewTime;
	}

}
