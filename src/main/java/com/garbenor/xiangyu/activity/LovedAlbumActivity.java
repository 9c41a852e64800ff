/*
 * Behaves exactly like HotAlbumActivity, since both overrides only delegate to the superclass.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;

import com.garbenor.core.Event;

public class LovedAlbumActivity extends HotAlbumActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		getIntent();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);

	}
}
