/*
 * Shows four full-screen guide images in a ViewPager. Taps are ignored except on the last page
 * (position 3), which opens the main screen when auto-login is set, or login/register otherwise,
 * and then closes the guide.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		GuidePagerAdapter adapter = new GuidePagerAdapter();
		adapter.guides.add(R.drawable.guide1);
		adapter.guides.add(R.drawable.guide2);
		adapter.guides.add(R.drawable.guide3);
		adapter.guides.add(R.drawable.guide4);
		vp.setAdapter(adapter);
	}
	
	public static void launch(Activity activity){
		Intent i = new Intent(activity,GuideActivity.class);
		activity.startActivity(i);
	}
	
	private class GuidePagerAdapter extends CommonPagerAdapter{
		
		List<Integer> guides = new ArrayList<Integer>();
		
		@Override
		public int getCount() {
			return guides.size();
		}
		
		@Override
		protected View getView(View v, int nPos) {
			ImageView iv = new ImageView(GuideActivity.this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(GuideActivity.this);
			iv.setImageResource(guides.get(nPos));
			// The page position is stored as the tag so that onClick knows which image was tapped.
			iv.setTag(nPos);
			return iv;
		}
	}

	@Override
	public void onClick(View v) {
		Integer pos = (Integer) v.getTag();
		// Position 3 is hard-wired as the last page, so adding or removing guide images means
		// changing this check.
		if(pos == 3){
			if(XHApplication.isAutoLogin()){
				MainActivity.launch(this);
			}else{
				LoginAndRegisterActivity.launch(this);
			}
			finish();
		}
	}
	
}
