/*
 * Shows one user's profile header and video list: the local user's when no id, or the local user's
 * own id, is passed, otherwise another user's. A pull-down refresh pushes HTTP_GetVideoList with
 * mId, GetVideoListRunner posts the request and wraps the JSON reply in a VideoList, and
 * onOneRefreshEventEnd hands that result to the single-row VideoListAdapter. The adapter fills one
 * header view from the result and keeps the featured video's id and URL. It changes them when a
 * thumbnail in the horizontal strip is tapped, and tapping the large picture plays the featured
 * video's URL.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.view.PulldownableListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.VideoAdapter;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.BaseVideo;

import it.sephiroth.android.library.widget.HorizontalVariableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseVideoManageActivity extends PullDownloadRefreshActivity{
	
	/**
	 * Id of the user whose videos are shown; null means the local user's own list.
	 */
	protected String mId;
	/**
	 * Video id the intent asks to feature; may be null, in which case the first video of the
	 * result is featured.
	 */
	protected String mMainVideoId;
	
	protected VideoListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		// Turning the local user's own id into null makes the request, the empty-text choice and
		// the touch blocking below all treat it as the own-videos case.
		if (!TextUtils.isEmpty(mId) && IMKernel.isLocalUser(mId)) {
			mId = null;
		}
		setNoResultTextId(TextUtils.isEmpty(mId)?R.string.homepage_local_empty_video:R.string.homepage_other_empty_video);
		
		mMainVideoId = getIntent().getStringExtra("videoId");
		// The adapter inflates the header in its constructor, so mVideoListView exists by the time
		// the touch blocker below is attached.
		mAdapter = new VideoListAdapter(this, mMainVideoId);
		mListView.setAdapter(mAdapter);
		
		// Only another user's list without the isvideo flag set true is blocked; the own list
		// keeps thumbnails tappable.
		if (mId != null && !getIntent().getBooleanExtra("isvideo", false)) {
			// Consume all touches so the video list can't be interacted with
			mAdapter.mVideoListView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}

		// The runner must be registered before any refresh pushes HTTP_GetVideoList, or that event
		// would have nothing to run it.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetVideoList, new GetVideoListRunner());
	}

	@Override
	public void onClick(View v) {
		// Playback needs a featured video whose URL was set by updateMainVideoUI; until then taps
		// on the picture do nothing.
		if (v.getId() == R.id.ivVideo && !TextUtils.isEmpty(mAdapter.mMainVideoUrl)) {
			VideoPlayActivity.launch(this, mAdapter.mMainVideoUrl);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
	}

	@Override
	public void onStartRun(PulldownableListView listView) {
		// A null mId makes the runner post with no uid and label the result with the local user's
		// id.
		pushEventRefresh(XHEventCode.HTTP_GetVideoList, mId);
	}
	
	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		int code = event.getEventCode();
		if (code == XHEventCode.HTTP_GetVideoList) {
			if (event.isSuccess()) {
				VideoList vl = (VideoList)event.getReturnParamAtIndex(0);
				List<VideoList.Video> vs = vl.getVideos();
				// A non-empty result shows the header and replaces the adapter's item; an empty
				// list hides the header and shows the no-result text instead.
				if (vs.size() > 0) {
					hideNoResultView();
					mAdapter.mConvertView.setVisibility(View.VISIBLE);
					// With no requested video, the first one in server order is featured, e.g. a
					// list [a, b] features a.
					if (mAdapter.mMainVideoId == null) {
						if (vs != null && vs.size() > 0) {
							mAdapter.mMainVideoId = vs.get(0).getId();
						}
					}
					// Clearing first keeps a single VideoList in the adapter, since every row
					// returns the same header view.
					mAdapter.clear();
					mAdapter.addItem(vl);
				} else {
					mAdapter.mConvertView.setVisibility(View.GONE);
					onShowNoResultView();
				}
			}
		}
	}
	
	/**
	 * Param 0 is the user id, possibly null or empty; the only return param is the parsed
	 * VideoList.
	 */
	public static class GetVideoListRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			HashMap<String, String> mapValues = null;
			// An empty id posts with no values at all, and the result is then labelled with the
			// local user's id below.
			if (!TextUtils.isEmpty(id)) {
				mapValues = new HashMap<String, String>();
				mapValues.put("uid", id);
			}
			JSONObject jo = doPost("http://admin.videoapp.example/api/api.php?m=User&a=videolist", mapValues);
			if (TextUtils.isEmpty(id)) {
				id = IMKernel.getLocalUser();
			}
			// A JSONException from a missing field leaves onEventRun before setSuccess, so the
			// event is not marked successful.
			event.addReturnParam(new VideoList(id, jo));
			event.setSuccess(true);
		}		
	}
	
	/**
	 * Parsed reply: profile fields from the top-level object plus every entry of its list array,
	 * kept both in server order and indexed by id.
	 */
	protected static class VideoList extends NameObject{
		
		private static final long serialVersionUID = 1L;

		public VideoList(String uid,JSONObject jo)throws JSONException{
			super(uid);
			mName = jo.getString("name");
			mAvatarUrl = jo.getString("upic");
			// Sex.valueOf throws IllegalArgumentException when the sex string is not exactly one
			// of the enum's constant names.
			mSex = Sex.valueOf(jo.getString("sex"));
			mAge = jo.getString("age");
			JSONArray ja = jo.getJSONArray("list");
			int lenght = ja.length();
			for (int index = 0;index < lenght;++index) {
				Video v = new Video(ja.getJSONObject(index));
				mVideos.add(v);
				// Two entries with the same id both stay in mVideos, but the map keeps only the
				// later one.
				mMapIdToVideo.put(v.getId(), v);
			}
		}
		
		private final List<Video> mVideos = new ArrayList<Video>();
		private final HashMap<String, Video> mMapIdToVideo = new HashMap<String, Video>();
		
		private final String mAvatarUrl;
		private final Sex mSex;
		private final String mAge;
		
		public String getAvatarUrl() {
			return mAvatarUrl;
		}
		public Sex getSex() {
			return mSex;
		}
		public String getAge() {
			return mAge;
		}
		
		public List<Video> getVideos(){
			return mVideos;
		}
		
		public Video getVideoById(String id) {
			return mMapIdToVideo.get(id);
		}
		
		/**
		 * One entry of the list array; fields not declared here, such as the id and video URL it
		 * exposes, are set by the BaseVideo constructor.
		 */
		public static class Video extends BaseVideo{
			
			private static final long serialVersionUID = 1L;

			public Video(JSONObject jo)throws JSONException{
				super(jo);
				mPic = jo.getString("pic");
				mThumbPic = jo.getString("thumbpic");
				mArea = jo.getString("area");
				mVideoUrl = jo.getString("video");
				mTime = jo.getLong("time");
			}
			
			private final String mPic;
			private final String mArea;
			private final long mTime;
			
			public String getPic() {
				return mPic;
			}
			public String getArea() {
				return mArea;
			}
			public long getTime() {
				return mTime;
			}
		}
	}
	
	/**
	 * Holds one VideoList at a time as used here and returns the same inflated header for every
	 * position; it also handles taps in the embedded thumbnail strip.
	 */
	protected class VideoListAdapter extends SetBaseAdapter<VideoList> implements HorizontalVariableListView.OnItemClickedListener{

		public VideoListAdapter(Context context,String videoId) {
			// Inflated once with no parent; every row of the outer list shows this one view.
			mConvertView = LayoutInflater.from(context).inflate(R.layout.adapter_videomanager, null);
			mImageViewAvatar = (ImageView)mConvertView.findViewById(R.id.ivAvatar);
			mTextViewName = (TextView)mConvertView.findViewById(R.id.tvName);
			mViewVip = mConvertView.findViewById(R.id.ivVip);
			mImageViewSex = (ImageView)mConvertView.findViewById(R.id.ivSex);
			mTextViewAge = (TextView)mConvertView.findViewById(R.id.tvAge);
			mTextViewStatus = (TextView)mConvertView.findViewById(R.id.tvStatus);
			mTextViewLocation = (TextView)mConvertView.findViewById(R.id.tvLocation);
			mImageViewVideo = (ImageView)mConvertView.findViewById(R.id.ivVideo);
			mVideoListView = (HorizontalVariableListView)mConvertView.findViewById(R.id.lv);
			
			mVideoAdapter = new VideoAdapter<VideoList.Video>();
			mVideoListView.setAdapter(mVideoAdapter);
			
			mImageViewVideo.setOnClickListener(BaseVideoManageActivity.this);
			mVideoListView.setOnItemClickedListener(this);
			
			mMainVideoId = videoId;
		}
		
		/**
		 * Featured video id and URL; an id missing from the current result leaves the featured
		 * picture and time unchanged and hides the location.
		 */
		protected String mMainVideoId;
		protected String mMainVideoUrl;
		
		protected View mConvertView;
		protected ImageView mImageViewAvatar;
		protected TextView mTextViewName;
		protected View mViewVip;
		protected ImageView mImageViewSex;
		protected TextView mTextViewAge;
		protected TextView mTextViewStatus;
		protected TextView mTextViewLocation;
		protected ImageView mImageViewVideo;
		protected HorizontalVariableListView mVideoListView;
		protected VideoAdapter<VideoList.Video> mVideoAdapter;
		
		@Override
		public void addItem(VideoList videoList) {
			super.addItem(videoList);
			XApplication.setBitmapEx(mImageViewAvatar, videoList.getAvatarUrl(), R.drawable.avatar_user);
			// The VIP badge is hidden for every result.
			mViewVip.setVisibility(View.GONE);
			mTextViewName.setText(videoList.getName());
			// Any sex other than MALE, null included, gets the woman icon.
			mImageViewSex.setImageResource(Sex.MALE.equals(videoList.getSex())?R.drawable.icon_man:R.drawable.icon_woman);
			mTextViewAge.setText(videoList.getAge()+getString(R.string.sui));
			
			// Null when mMainVideoId is null or not in this result.
			VideoList.Video v = videoList.getVideoById(mMainVideoId);
			updateMainVideoUI(v);
			
			// The thumbnail strip gets the whole list, the featured video included.
			mVideoAdapter.replaceAll(videoList.getVideos());
		}
		
		/**
		 * Makes v the featured video and fills its time, picture and location; a null v only hides
		 * the location, keeping the previous id, URL and picture.
		 */
		protected void updateMainVideoUI(VideoList.Video v) {
			if (v != null) {
				mMainVideoId = v.getId();
				mMainVideoUrl = v.getVideoUrl();
				mTextViewStatus.setText(XHUtils.getTimeShow(v.getTime(), false));
				
				FinalBitmap.create(BaseVideoManageActivity.this).clearMemoryCache(v.getPic());
				XApplication.setBitmapTransition(mImageViewVideo, v.getPic(), R.drawable.msg_video_default);
				// Areas that are empty or contain the text null anywhere, e.g. "null", hide the
				// location row.
				if (TextUtils.isEmpty(v.getArea()) || v.getArea().contains("null")) {
					mTextViewLocation.setVisibility(View.GONE);
				} else {
					 String area = v.getArea();
					mTextViewLocation.setVisibility(View.VISIBLE);
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					// The leading '#' is replaced by the location icon
					ssb.append("# ").append(area);
					Drawable d = getResources().getDrawable(R.drawable.register_icon_location);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					// The span covers index 0 to 1, only the '#'; for an area X the text is "# X",
					// so the space stays as a gap after the icon.
					ssb.setSpan(new ImageSpan(d,ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mTextViewLocation.setText(ssb);
				}
			} else {
				mTextViewLocation.setVisibility(View.GONE);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
		@Override
		public boolean onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// While the thumbnail adapter is in edit mode, taps do not change the featured video.
			if (!mVideoAdapter.isEdit()) {
				Object item = parent.getItemAtPosition(position);
				if (item != null && item instanceof VideoList.Video) {
					VideoList.Video v = (VideoList.Video)item;
					updateMainVideoUI(v);
				}
			}
			return false;
		}
	};
}
