/*
 * Shows global focus entries in two stacked sections: one top row holding up to seven entries,
 * then a grid of four entries per row for the rest. A refresh requests HTTP_GetGlobalFocus; the
 * first seven results go to TopAdapter and the remainder to NormalAdapter, while bottom loads only
 * append to the grid. Every tile carries its entry as a view tag, and onClick reads that tag to
 * open OtherHomePageActivity with the entry's id. The title button opens GlobalFocusBidActivity in
 * the group, and a successful HTTP_AddGlobalFocus event restarts the list so it reloads.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.UrlImageAdapter;
import com.garbenor.xiangyu.model.GlobalFocus;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GlobalFocusActivity extends BottomLoadActivity{

	private TopAdapter mTopAdapter;
	private NormalAdapter mNormalAdapter;
	private SectionAdapter mSectionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionAdapter = new SectionAdapter();
		mTopAdapter = new TopAdapter(this);
		mNormalAdapter = new NormalAdapter(this);
		// Sections show in the order they are added, so the single top row must be added before
		// the grid.
		mSectionAdapter.addSection(mTopAdapter);
		mSectionAdapter.addSection(mNormalAdapter);
		mListView.setAdapter(mSectionAdapter);
		addTextButtonInTitleRight(R.string.global_focus_show_me);
		// Registers for HTTP_AddGlobalFocus so onEventRunEnd below sees the result of a bid and
		// can reload the list.
		addAndManageEventListener(XHEventCode.HTTP_AddGlobalFocus);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mTitleTextStringId = R.string.global_focus;
	}

	
	@Override
	public void onStartRun(PulldownableListView listView) {
		pushEventRefresh(XHEventCode.HTTP_GetGlobalFocus);
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Pages onward from the last page marker kept by the base class instead of starting from
		// the first page again.
		pushEventLoad(XHEventCode.HTTP_GetGlobalFocus, mHttpPageParam.getLast());
	}

	@Override
	public void onClick(View v) {
		// Tags are set by both adapters on every bind; an empty slot carries a null tag, so a
		// click on it opens nothing.
		GlobalFocus gf= (GlobalFocus) v.getTag();
		if (gf!=null) {
			Bundle bundle=new Bundle();
			bundle.putString("id",gf.getId());
			launchActivity(OtherHomePageActivity.class, bundle);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GlobalFocusBidActivity.class);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code==XHEventCode.HTTP_AddGlobalFocus) {
			if (event.isSuccess()) {
				// Restarting the list makes it run again, so the entries are fetched anew and
				// include the new bid.
				mListView.startRun();
			}
		}
	}
	
	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if (event.isSuccess()) {
			@SuppressWarnings("unchecked")
			List<GlobalFocus> globalFocuses=(List<GlobalFocus>) event.getReturnParamAtIndex(0);
			
			// This must run before the removals below: TopAdapter copies the first seven element
			// references into its own fields, so trimming the list afterwards does not change what
			// it shows.
			mTopAdapter.setGlobalFocus(globalFocuses);
			
			// the first seven entries are shown by the top adapter
			for (int i = 7; i > 0 && globalFocuses.size()>0; i--) {
				// The list is trimmed in place, up to seven times, and the loop stops early once
				// it is empty. For example, 10 entries leave 3 for the grid, and 5 entries leave
				// none.
				globalFocuses.remove(0);
			}
			mNormalAdapter.replaceAll(globalFocuses);
		}
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		@SuppressWarnings("unchecked")
		List<GlobalFocus> globalFocuses=(List<GlobalFocus>) event.getReturnParamAtIndex(0);
		// Bottom loads only append to the grid; the top row keeps the entries from the last
		// refresh.
		mNormalAdapter.addAll(globalFocuses);
	}

	
	
	/**
	 * Values of 60 or more are divided by 60 with integer division and get the hour string;
	 * smaller values are shown as they are with the minute string. For example, 150 gives "2" plus
	 * the hour text, and 45 gives "45" plus the minute text.
	 */
	protected static String getTimeShow(Context context,long time) {
		return time>=60?new StringBuilder(String.valueOf(time/60)).append(context.getString(R.string.hour)).toString()
				: new StringBuilder(String.valueOf(time)).append(context.getString(R.string.minute)).toString();
	}
	
	/**
	 * Always reports exactly one row, whose seven slots are held in mGf1 to mGf7 instead of the
	 * base adapter's list.
	 */
	private static class TopAdapter extends UrlImageAdapter<GlobalFocus>{
		
		private View.OnClickListener mListener;
		private GlobalFocus mGf1;
		private GlobalFocus mGf2;
		private GlobalFocus mGf3;
		private GlobalFocus mGf4;
		private GlobalFocus mGf5;
		private GlobalFocus mGf6;
		private GlobalFocus mGf7;
		
		public TopAdapter(View.OnClickListener listener) {
			mListener=listener;
		}
		
		/**
		 * Clears all seven slots first, then fills them from indexes 0 to 6 as far as the list
		 * reaches. With 3 entries, mGf4 to mGf7 stay null and their cells are hidden on the next
		 * bind.
		 */
		public void setGlobalFocus(List<GlobalFocus> globalFocuses) {
			int size = globalFocuses.size();
			mGf1 = mGf2 = mGf3 = mGf4 = mGf5 = mGf6 = mGf7 = null;
			if(size>0){
				mGf1=globalFocuses.get(0);
			}
			if(size>1){
				mGf2=globalFocuses.get(1);
			}
			if(size>2){
				mGf3=globalFocuses.get(2);
			}
			if(size>3){
				mGf4=globalFocuses.get(3);
			}
			if(size>4){
				mGf5=globalFocuses.get(4);
			}
			if(size>5){
				mGf6=globalFocuses.get(5);
			}
			if(size>6){
				mGf7=globalFocuses.get(6);
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			
			// The single row is reported even when there are no entries; in that case all seven
			// cells are invisible.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder iv=null;
			if (convertView==null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_globalfocus_top, null);
				iv = new ViewHolder();
				iv.mImageViewTop1=(ImageView) convertView.findViewById(R.id.ivTop1);
				iv.mImageViewTop2=(ImageView) convertView.findViewById(R.id.ivTop2);
				iv.mImageViewTop3=(ImageView) convertView.findViewById(R.id.ivTop3);
				iv.mImageViewTop4=(ImageView) convertView.findViewById(R.id.ivTop4);
				iv.mTextViewTime1=(TextView) convertView.findViewById(R.id.tvTime1);
				iv.mTextViewTime2=(TextView) convertView.findViewById(R.id.tvTime2);
				iv.mTextViewTime3=(TextView) convertView.findViewById(R.id.tvTime3);
				iv.mTextViewTime4=(TextView) convertView.findViewById(R.id.tvTime4);
				iv.mView1=convertView.findViewById(R.id.view1);
				iv.mView2=convertView.findViewById(R.id.view2);
				iv.mView3=convertView.findViewById(R.id.view3);
				iv.mView4=convertView.findViewById(R.id.view4);
				// Fills the @ViewInject fields for slots 5 to 7, while slots 1 to 4 were looked up
				// above. Both must be set before the listeners are attached below.
				FinalActivity.initInjectedView(iv, convertView);
				
				iv.mImageViewTop1.setOnClickListener(mListener);
				iv.mImageViewTop2.setOnClickListener(mListener);
				iv.mImageViewTop3.setOnClickListener(mListener);
				iv.mImageViewTop4.setOnClickListener(mListener);
				iv.mImageViewTop5.setOnClickListener(mListener);
				iv.mImageViewTop6.setOnClickListener(mListener);
				iv.mImageViewTop7.setOnClickListener(mListener);
				convertView.setTag(iv);
			}else{
				iv=(ViewHolder) convertView.getTag();
			}
			
			final Context context = parent.getContext();
			
			
			// Tags are reset on every bind because the row view is reused while the slot entries
			// change on each refresh.
			iv.mImageViewTop1.setTag(mGf1);
			iv.mImageViewTop2.setTag(mGf2);
			iv.mImageViewTop3.setTag(mGf3);
			iv.mImageViewTop4.setTag(mGf4);
			iv.mImageViewTop5.setTag(mGf5);
			iv.mImageViewTop6.setTag(mGf6);
			iv.mImageViewTop7.setTag(mGf7);
			
			// INVISIBLE rather than GONE keeps the empty cell's space, so the remaining tiles stay
			// in their fixed positions.
			if (mGf1==null) {
				iv.mView1.setVisibility(View.INVISIBLE);
			}else{
				iv.mView1.setVisibility(View.VISIBLE);
				setBitmap(iv.mImageViewTop1, mGf1.getUrl(), R.drawable.avatar_user);
				iv.mTextViewTime1.setText(getTimeShow(context, mGf1.getTime()));
			}
			
			if (mGf2==null) {
				iv.mView2.setVisibility(View.INVISIBLE);
			}else{
				iv.mView2.setVisibility(View.VISIBLE);
				setBitmap(iv.mImageViewTop2, mGf2.getUrl(), R.drawable.avatar_user);
				iv.mTextViewTime2.setText(getTimeShow(context, mGf2.getTime()));
			}
			
			if (mGf3==null) {
				iv.mView3.setVisibility(View.INVISIBLE);
			}else{
				iv.mView3.setVisibility(View.VISIBLE);
				setBitmap(iv.mImageViewTop3, mGf3.getUrl(), R.drawable.avatar_user);
				iv.mTextViewTime3.setText(getTimeShow(context, mGf3.getTime()));
			}
			
			if (mGf4==null) {
				iv.mView4.setVisibility(View.INVISIBLE);
			}else{
				iv.mView4.setVisibility(View.VISIBLE);
				setBitmap(iv.mImageViewTop4, mGf4.getUrl(), R.drawable.avatar_user);
				iv.mTextViewTime4.setText(getTimeShow(context, mGf4.getTime()));
			}
			
			if (mGf5==null) {
				iv.mView5.setVisibility(View.INVISIBLE);
			}else{
				iv.mView5.setVisibility(View.VISIBLE);
				setBitmap(iv.mImageViewTop5, mGf5.getUrl(), R.drawable.avatar_user);
				iv.mTextViewTime5.setText(getTimeShow(context, mGf5.getTime()));
			}
			
			if (mGf6==null) {
				iv.mView6.setVisibility(View.INVISIBLE);
			}else{
				iv.mView6.setVisibility(View.VISIBLE);
				setBitmap(iv.mImageViewTop6, mGf6.getUrl(), R.drawable.avatar_user);
				iv.mTextViewTime6.setText(getTimeShow(context, mGf6.getTime()));
			}
			
			if (mGf7==null) {
				iv.mView7.setVisibility(View.INVISIBLE);
			}else{
				iv.mView7.setVisibility(View.VISIBLE);
				setBitmap(iv.mImageViewTop7, mGf7.getUrl(), R.drawable.avatar_user);
				iv.mTextViewTime7.setText(getTimeShow(context, mGf7.getTime()));
			}
			
			return convertView;
		}

		@Override
		protected String getUrl(int position) {
			
			return null;
		}

		/**
		 * Slots 1 to 4 are filled by findViewById in getView; slots 5 to 7 are filled by
		 * annotation injection.
		 */
		private static class ViewHolder{
			private ImageView mImageViewTop1;
			private ImageView mImageViewTop2;
			private ImageView mImageViewTop3;
			private ImageView mImageViewTop4;
			@ViewInject(id=R.id.ivTop5)
			ImageView mImageViewTop5;
			@ViewInject(id=R.id.ivTop6)
			ImageView mImageViewTop6;
			@ViewInject(id=R.id.ivTop7)
			ImageView mImageViewTop7;
			private TextView mTextViewTime1;
			private TextView mTextViewTime2;
			private TextView mTextViewTime3;
			private TextView mTextViewTime4;
			@ViewInject(id=R.id.tvTime5)
			TextView mTextViewTime5;
			@ViewInject(id=R.id.tvTime6)
			TextView mTextViewTime6;
			@ViewInject(id=R.id.tvTime7)
			TextView mTextViewTime7;
			private View mView1;
			private View mView2;
			private View mView3;
			private View mView4;
			@ViewInject(id=R.id.view5)
			View mView5;
			@ViewInject(id=R.id.view6)
			View mView6;
			@ViewInject(id=R.id.view7)
			View mView7;	
		}
	}
	
	/**
	 * Stores entries as a flat list in the base adapter and shows them as rows of four.
	 */
	private static class NormalAdapter extends UrlImageAdapter<GlobalFocus>{

		private View.OnClickListener mListener;
		
		public NormalAdapter(View.OnClickListener listener) {
			mListener=listener;
		}
		
		// one row holds four entries
		@Override
		public int getCount() {
			int count = super.getCount();
			// Rounds up, so a partly filled last row still counts. For example, 10 entries give 2
			// + 1 = 3 rows, 8 give 2, and 0 give 0.
			return count/4+(count%4>0?1:0);
		}

		@Override
		public Object getItem(int position) {
			
			return super.getItem(position);
		}

		@Override
		protected String getUrl(int position) {
			
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder iv=null;
			if (convertView==null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_globalfocus_normal, null);
				iv = new ViewHolder();
				iv.mImageViewTop1=(ImageView) convertView.findViewById(R.id.ivPhoto1);
				iv.mImageViewTop2=(ImageView) convertView.findViewById(R.id.ivPhoto2);
				iv.mImageViewTop3=(ImageView) convertView.findViewById(R.id.ivPhoto3);
				iv.mImageViewTop4=(ImageView) convertView.findViewById(R.id.ivPhoto4);
				iv.mTextViewTime1=(TextView) convertView.findViewById(R.id.tvTime1);
				iv.mTextViewTime2=(TextView) convertView.findViewById(R.id.tvTime2);
				iv.mTextViewTime3=(TextView) convertView.findViewById(R.id.tvTime3);
				iv.mTextViewTime4=(TextView) convertView.findViewById(R.id.tvTime4);
				iv.mView1=convertView.findViewById(R.id.view1);
				iv.mView2=convertView.findViewById(R.id.view2);
				iv.mView3=convertView.findViewById(R.id.view3);
				iv.mView4=convertView.findViewById(R.id.view4);
				// Clicks are taken on each whole cell container, which is also the view that
				// carries the entry tag.
				iv.mView1.setOnClickListener(mListener);
				iv.mView2.setOnClickListener(mListener);
				iv.mView3.setOnClickListener(mListener);
				iv.mView4.setOnClickListener(mListener);
				convertView.setTag(iv);
			}else{
				iv=(ViewHolder) convertView.getTag();
			}
			int size=mListObject.size();
			// Row p covers entries 4p to 4p+3. For example, with 10 entries, row 2 starts at 8:
			// gf1 and gf2 hold entries 8 and 9, and gf3 and gf4 are null, so their cells are
			// hidden.
			int fourPos=position*4;
			Context context = parent.getContext();
			
			// A row is only counted when its first index is inside the list, so the first cell
			// always has an entry and is never hidden.
			GlobalFocus gf1=mListObject.get(fourPos);
			GlobalFocus gf2=size>fourPos+1?mListObject.get(fourPos+1):null;
			GlobalFocus gf3=size>fourPos+2?mListObject.get(fourPos+2):null;
			GlobalFocus gf4=size>fourPos+3?mListObject.get(fourPos+3):null;
			
			iv.mView1.setTag(gf1);
			iv.mView2.setTag(gf2);
			iv.mView3.setTag(gf3);
			iv.mView4.setTag(gf4);
			
			setBitmap(iv.mImageViewTop1, gf1.getUrl(), R.drawable.avatar_user);
			iv.mTextViewTime1.setText(getTimeShow(context, gf1.getTime()));
			
			if (gf2==null) {
				iv.mView2.setVisibility(View.INVISIBLE);
			}else{
				iv.mView2.setVisibility(View.VISIBLE);
				setBitmap(iv.mImageViewTop2, gf2.getUrl(), R.drawable.avatar_user);
				iv.mTextViewTime2.setText(getTimeShow(context, gf2.getTime()));
			}
			
			if (gf3==null) {
				iv.mView3.setVisibility(View.INVISIBLE);
			}else{
				iv.mView3.setVisibility(View.VISIBLE);
				setBitmap(iv.mImageViewTop3, gf3.getUrl(), R.drawable.avatar_user);
				iv.mTextViewTime3.setText(getTimeShow(context, gf3.getTime()));
			}
			
			if (gf4==null) {
				iv.mView4.setVisibility(View.INVISIBLE);
			}else{
				iv.mView4.setVisibility(View.VISIBLE);
				setBitmap(iv.mImageViewTop4, gf4.getUrl(), R.drawable.avatar_user);
				iv.mTextViewTime4.setText(getTimeShow(context, gf4.getTime()));
			}
			
			return convertView;
		}
		
		private static class ViewHolder{
			private ImageView mImageViewTop1;
			private ImageView mImageViewTop2;
			private ImageView mImageViewTop3;
			private ImageView mImageViewTop4;
			private TextView mTextViewTime1;
			private TextView mTextViewTime2;
			private TextView mTextViewTime3;
			private TextView mTextViewTime4;
			private View mView1;
			private View mView2;
			private View mView3;
			private View mView4;
		}
		
	}
	
}
