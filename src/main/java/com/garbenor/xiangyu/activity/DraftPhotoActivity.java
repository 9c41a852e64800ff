/*
 * Lists saved photo and video drafts four per row, with a fixed "click to upload" footer, and
 * toggles between an upload mode and a delete mode. Drafts are reloaded from XDB on every resume
 * into OwnAdapter, which a SectionAdapter stacks above BottomAdapter. In upload mode, tapping a
 * thumbnail opens the matching upload screen. In delete mode, each cell shows a delete icon, the
 * footer section is removed, and tapping the icon deletes the draft. Row cells send their clicks
 * to the activity's onClick, which reads the Draft from the tapped view's tag.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.db.XDB;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.model.Draft;

import java.util.ArrayList;
import java.util.List;

public class DraftPhotoActivity extends XHBaseActivity{
	private OwnAdapter ownAdapter = null;
	private BottomAdapter bottomAdapter = null;
	private SectionAdapter sectionAdapter = null;
	/**
	 * true means upload mode, which is the default, and false means delete mode; the flag decides
	 * both the delete-icon visibility and what onClick does.
	 */
	private boolean uploadOrdelete;		//true 是上传 false 是删除
	private ListView listView;
	
	TextView textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textView = (TextView)addTextButtonInTitleRight(R.string.edit);
		
		ownAdapter = new OwnAdapter();
		bottomAdapter = new BottomAdapter();
		sectionAdapter = new SectionAdapter();
		sectionAdapter.addSection(ownAdapter);
		sectionAdapter.addSection(bottomAdapter);
		
		listView = (ListView)findViewById(R.id.lv);
		listView.setAdapter(sectionAdapter);
		
		uploadOrdelete=true;			//默认是上传
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reading in onResume means drafts that were uploaded or changed on another screen are
		// shown up to date on return.
		List<Draft> ds = XDB.getInstance().readAll(Draft.class, true);
		ownAdapter.replaceAll(ds);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.photo_draft;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		uploadOrdelete = ! uploadOrdelete;
		// The adapter is detached and reattached so the ListView requeries the section count and
		// view types after the footer section is added or removed.
		listView.setAdapter(null);
		if(uploadOrdelete){
			sectionAdapter.addSection(bottomAdapter);
			textView.setText(R.string.edit);
		}else{
			sectionAdapter.removeSection(bottomAdapter);
			textView.setText(R.string.complete);
		}
		listView.setAdapter(sectionAdapter);
		sectionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Presents the flat draft list as rows of NUM drafts; getCount and getItem work in rows, while
	 * mListObject still holds single drafts.
	 */
	class OwnAdapter extends SetBaseAdapter<Draft> {

		final int NUM = 4;

		@Override
		public int getCount() {
			int count = super.getCount();
			// Rounds up: 9 drafts give 9/4 = 2 full rows plus 1 partial row, so 3 rows.
			return count > 0 ? (count / 4) + (count % 4 == 0 ? 0 : 1) : 0;
		}
		
		public void delete( Draft obj){
			mListObject.remove(obj);
		}
		@SuppressWarnings("unchecked")
		@Override
		public Object getItem(int position) {
			List<Draft> lists = null;
			if (getCount() > 0) {
				// For row 2 of 9 drafts: start = 8, end = 11 is clamped to the last index 8, so
				// subList(8, 9) returns only the last draft.
				int count = mListObject.size() - 1;
				int start = position * 4;
				int end = start + 4 - 1;
				lists = new ArrayList<Draft>();
				end = end > count ? count : end;
				lists.addAll(mListObject.subList(start, end + 1));
			}
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled view is reused only when its tag is this ViewHolder type; anything else
			// gets a freshly inflated row.
			if (convertView != null
					&& convertView.getTag() != null && (convertView
							.getTag() == null || convertView.getTag()
							.getClass().getName()
							.equals(ViewHolder.class.getName()))) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater
						.from(parent.getContext()).inflate(
								R.layout.adapter_photodraftitem, null);
				viewHolder = new ViewHolder(
						convertView);
				convertView.setTag(viewHolder);
			}
			
			viewHolder.setValue((List<Draft>) getItem(position));
			
			return convertView;
		}

		class ViewHolder {
			ChildView[] views = new ChildView[NUM];
			
			public ViewHolder(View view) {
				views[0] = new ChildView(view.findViewById(R.id.one));
				views[1] = new ChildView(view.findViewById(R.id.two));
				views[2] = new ChildView(view.findViewById(R.id.three));
				views[3] = new ChildView(view.findViewById(R.id.four));
			}

			
			public void setValue(List<Draft> lists){
				if (lists != null) {
					int i = 0;
					// Fills one cell per draft in the row; the loop leaves i at the row size, so
					// the next loop hides the unused cells and the row keeps its width.
					for (int j = lists.size()-1; i <= j; i++) {
						if(uploadOrdelete){
							views[i].delete.setVisibility(View.INVISIBLE);
						}else{
							views[i].delete.setVisibility(View.VISIBLE);
						}
						views[i].view.setVisibility(View.VISIBLE);
						Draft d = lists.get(i);
						// Both the delete icon and the thumbnail carry the Draft so onClick can
						// act on it.
						views[i].delete.setTag(lists.get(i));
						views[i].imageView.setTag(lists.get(i));
						
						// Video drafts get a thumbnail read from the file plus the video marker;
						// photos load through setBitmapEx with a default picture.
						if(d.isVideo()){
							views[i].viewVideo.setVisibility(View.VISIBLE);
							Bitmap bmp = SystemUtils.getVideoThumbnail(d.getPhotopath());
							views[i].imageView.setImageBitmap(bmp);
						}else{
							views[i].viewVideo.setVisibility(View.GONE);
							XApplication.setBitmapEx(views[i].imageView, d.getPhotopath(),R.drawable.default_pic_126);
						}
					}
					for (; i < NUM; i++) {
						views[i].view.setVisibility(View.INVISIBLE);
					}
				}
			}
			class ChildView {
				View view;
				ImageView imageView;
				ImageView delete;
				View viewVideo;
				public ChildView(View view) {
					this.view = view;
					imageView = (ImageView) view.findViewById(R.id.image);
					delete = (ImageView) view.findViewById(R.id.delete);
					viewVideo = view.findViewById(R.id.viewVideo);
					imageView.setOnClickListener(DraftPhotoActivity.this);
					delete.setOnClickListener(DraftPhotoActivity.this);
				}
			}

		}

	}

	/**
	 * A one-row footer section; its view is built once and reused on every call.
	 */
	class BottomAdapter extends BaseAdapter{
		
		private LinearLayout layout;
		
		public BottomAdapter() {
		}
		
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getCount() {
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
			if (layout == null) {
				layout = new LinearLayout(parent.getContext());
				TextView view = new TextView(parent.getContext());
				view.setGravity(Gravity.CENTER|Gravity.BOTTOM);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,SystemUtils.dipToPixel(getParent(), 50));
				view.setLayoutParams(layoutParams);
				view.setText(getString(R.string.photo_clicktoupload));
				view.setTextSize(15);
				layout.addView(view, layoutParams);
			}
			return layout;
		}
	}
	@Override
	public void onClick(View v) {
		// Deletion works only in delete mode and removes both the stored draft and the adapter
		// item.
		if(v.getId() == R.id.delete && !uploadOrdelete){
			if (v.getTag() != null) {
				Draft d = (Draft)v.getTag();
				Draft.deleteDraft(d);
				ownAdapter.removeItem(d);
			}
		}else if(v.getId() == R.id.image){
			if(uploadOrdelete){
				if(v.getTag() != null){
					Draft d = (Draft)v.getTag();
					// Merchant photo drafts go to their own upload screen; other drafts open
					// UploadPhotoActivity in the group, with the draft as a serializable extra.
					if(d.isMerchantPhoto()){
						XHUtils.launchUploadMerchantPhotoActivity(d);
					}else{
						Bundle bundle = new Bundle();
						bundle.putSerializable("draft", d);
						mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, UploadPhotoActivity.class,bundle,0,false);
					}
				}
			}
		}
	}
}
