package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;

import java.io.File;

/**
 * Shows a chat photo: the file of intent extra "path" when it is here, else the picture at "url".
 * The title shows as IMGlobalSetting.viewPictureActivityShowTitle says.
 */
public class ViewPictureActivity extends XBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv = (ImageView) findViewById(R.id.iv);
		String path = getIntent().getStringExtra("path");
		if (path != null && new File(path).exists()) {
			SystemUtils.safeSetImageBitmap(iv, path);
		} else {
			XApplication.setBitmapEx(iv, getIntent().getStringExtra("url"), R.drawable.default_pic_126);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_viewpicture;
		ba.mTitleTextStringId = R.string.viewpicture_title;
		ba.mHasTitle = IMGlobalSetting.viewPictureActivityShowTitle;
		ba.mAddBackButton = true;
	}
}
