package com.garbenor.xiangyu.activity;

import android.os.Bundle;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.PostFileRunner;
import com.garbenor.xiangyu.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files one at a time. Each successful HTTP_PostFile posts the next file. After the last
 * one, nextIndex resets, files clears and onUploadEnd runs, with urls in upload order.
 */
public abstract class UploadFilesActivity extends MerchantDBActivity {

	protected ArrayList<FileInfo> files = new ArrayList<FileInfo>();
	
	private int nextIndex = 0;
	
	protected List<String> urls = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_PostFile, 
				new PostFileRunner());
	}

	protected void runUpload(ArrayList<FileInfo> files){

		this.files = files;
		// Posts only the file at index nextIndex. The rest are chained from onEventRunEnd.
		if (nextIndex < files.size()) {
			FileInfo file=files.get(nextIndex);
			pushEventNoProgress(XHEventCode.HTTP_PostFile, file.getType(),file.getPath());
			nextIndex++;
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if (event.getEventCode() == XHEventCode.HTTP_PostFile 
				&& event.isSuccess()) {
			
			String url = (String) event.getReturnParamAtIndex(0);
			urls.add(url);
			
			if (nextIndex < files.size()) {
				FileInfo file=files.get(nextIndex);
				pushEventNoProgress(XHEventCode.HTTP_PostFile, file.getType(),file.getPath());
				nextIndex++;
			}else{
				
				nextIndex = 0;
				files.clear();
				onUploadEnd();
			}
		} else if (event.getEventCode() == XHEventCode.HTTP_PostFile) {
			nextIndex = 0;
			urls.clear();
		}
	}
	
	protected abstract void onUploadEnd();
}
