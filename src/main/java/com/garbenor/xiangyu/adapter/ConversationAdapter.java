/*
 * Recent chat adapter that runs the base row update and then asks the name view for a new layout
 * pass.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;

import com.garbenor.im.ui.simpleimpl.AbsBaseAdapter;
import com.garbenor.im.ui.simpleimpl.RecentChatAdapter;

/**
 * 显式地设置Layout
 */
public class ConversationAdapter extends RecentChatAdapter{
    
    public ConversationAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onUpdateView(AbsBaseAdapter.ViewHolder viewHolder, Object item, int position) {
        super.onUpdateView(viewHolder, item, position);
        
        RcViewHolder holder = (RcViewHolder) viewHolder;
        holder.mTextViewName.requestLayout();
    }

    
}
