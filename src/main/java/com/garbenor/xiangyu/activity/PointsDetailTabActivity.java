/*
 * Hosts three tabs of points history, each a PointsDetailAllActivity started with type "0", "2" or
 * "1". onCreate loads the type labels into a static array and registers the HTTP_GetPointsDetail
 * runner on the shared event manager. The tabs push that event with a type and cursor, and
 * PointsDetailAdapter uses the static labels to draw each record.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.utils.DateFormatUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsDetailTabActivity extends XYViewPagerActivityGroup{

	/**
	 * Labels for record kinds, filled in onCreate; PointsDetailAdapter reads them, so they must be
	 * loaded before any row is drawn.
	 */
	private static String[] pointsTypes;
	
	public static class PointsDetail extends IDObject{
		private static final long serialVersionUID = 1L;

		public int id;
		public int type;
		public int money;
		public long time;
		
		/**
		 * The JSON "id" field becomes the object id, and JsonParseUtils.parse fills the public
		 * fields from the same object.
		 */
		public PointsDetail(JSONObject jo)throws JSONException{
			super(jo.getString("id"));
			JsonParseUtils.parse(jo, this);
		}
	}
	
	public static class PointsDetailAdapter extends SetBaseAdapter<PointsDetail>{

		private static class ViewHolder{
			@ViewInject(id=R.id.tvType)
			TextView mTextViewType;
			@ViewInject(id=R.id.tvScore)
			TextView mTextViewScore;
			@ViewInject(id=R.id.tvTime)
			TextView mTextViewTime;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_points_detail, null);
				holder = new ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			PointsDetail p = (PointsDetail)getItem(position);
			// Only ids 1 to pointsTypes.length have a label, stored at index id minus 1; for
			// example id 3 shows pointsTypes[2], while 0 or an id past the end shows no text.
			if(p.id > pointsTypes.length || p.id < 1){
				holder.mTextViewType.setText(null);
			}else
				holder.mTextViewType.setText(pointsTypes[p.id - 1]);
			holder.mTextViewTime.setText(DateFormatUtils.formatMdHm(p.time));
			// Type 2 is shown as a gain in orange and any other type as a spend in deep blue. For
			// example, type 2 with money 50 shows "+50" followed by the score string.
			if(p.type == 2){
				holder.mTextViewScore.setText("+" + String.valueOf(p.money)+parent.getContext().getString(R.string.score));
				holder.mTextViewScore.setTextColor(parent.getContext().getResources().getColor(R.color.orange));
			}else{
				holder.mTextViewScore.setText("-" + String.valueOf(p.money)+parent.getContext().getString(R.string.score));
				holder.mTextViewScore.setTextColor(parent.getContext().getResources().getColor(R.color.deep_blue));
			}
			return convertView;
		}
		
	}
	
	private static class GetRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			// The type is read with toString, so any parameter object works, while the cursor must
			// already be a String. The reply is the record list followed by its HttpPageParam.
			String type = (event.getParamAtIndex(0)).toString();
			String last = (String)event.getParamAtIndex(1);
			
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("type", type);
			mapValues.put("last", last);
			JSONObject jo = doPost("http://api.server.example/api/api.php?m=Shop&a=recordinfo", mapValues);
			event.addReturnParam(JsonParseUtils.parseArrays(jo, "list", PointsDetail.class));
			event.addReturnParam(new HttpPageParam(jo));
			event.setSuccess(true);
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gifttab);
		pointsTypes =getResources().getStringArray(R.array.points_detail_type);
		initTitle();
		mTextViewTitle.setText(R.string.points_detail);
		
		Intent i = new Intent(this, PointsDetailAllActivity.class);
		// Each tab intent gets a distinct action because Intent.filterEquals ignores extras, so
		// otherwise the three intents to the same class would compare equal.
		i.setAction("0");
		i.putExtra("type", "0");
		addTab(R.string.all, i);
		
		Intent i1 = new Intent(this, PointsDetailAllActivity.class);
		i1.setAction("2");
		i1.putExtra("type", "2");
		addTab(R.string.shouru, i1);
		
		Intent i2 = new Intent(this, PointsDetailAllActivity.class);
		i2.setAction("1");
		i2.putExtra("type", "1");
		addTab(R.string.zhichu, i2);
		
		initViewPager();
		
		// The runner goes on the process-wide event manager, so the tab activities can push
		// HTTP_GetPointsDetail without registering it themselves.
		AndroidEventManager.getInstance().registerEventRunner(XHEventCode.HTTP_GetPointsDetail, new GetRunner());
	}
}
