/*
 * Base class for screens that keep MerchantInfo records in a local database through events.
 * onCreate registers read, save and delete runners, then pushes a read whose result, on success,
 * replaces the cached mInfos list. The save and delete helpers only push events and never change
 * mInfos themselves, so the cache changes only when a DB_ReadMerchant completes. Subclasses call
 * these helpers and look entries up with findInfoById.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.db.DeleteMerchant;
import com.garbenor.xiangyu.db.ReadMerchant;
import com.garbenor.xiangyu.db.SaveMerchant;
import com.garbenor.xiangyu.model.MerchantInfo;

import java.util.ArrayList;

/**
 * 商家内部关注数据存储接口
 */
abstract public class MerchantDBActivity extends XHBaseActivity{

	/**
	 * Starts empty so lookups and deleteAllInfoInDB work before the first read completes; a
	 * successful read replaces the whole list.
	 */
	public ArrayList<MerchantInfo> mInfos = new ArrayList<MerchantInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mEventManager.registerEventRunner(XHEventCode.DB_ReadMerchant, new ReadMerchant());
		mEventManager.registerEventRunner(XHEventCode.DB_SaveMerchant, new SaveMerchant());
		mEventManager.registerEventRunner(XHEventCode.DB_DeleteMerchant, new DeleteMerchant());

		// The read is pushed after its runner is registered; its result arrives later in
		// onEventRunEnd.
		readInfoFromDB();
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isSuccess()){
			if(event.getEventCode() == XHEventCode.DB_ReadMerchant){
				// Return parameter 0 of a read is taken as the merchant list without a type check.
				mInfos = (ArrayList<MerchantInfo>) event.getReturnParamAtIndex(0);
			}
		}
	}

	protected void readInfoFromDB(){
		pushEvent(XHEventCode.DB_ReadMerchant);
	}
	
	protected void saveInfoToDB(MerchantInfo info){
		pushEvent(XHEventCode.DB_SaveMerchant, info);
	}
	
	protected void deleteInfoFromDB(MerchantInfo info){
		// Deletion goes by mId alone; no other field of the record is used.
		deleteInfoFromDBById(info.mId);
	}
	
	protected void deleteInfoFromDBById(String id){
		pushEvent(XHEventCode.DB_DeleteMerchant, id);
	}
	
	protected void deleteAllInfoInDB(){
		// One delete event is pushed per cached entry; mInfos itself keeps all its entries until a
		// new read replaces it.
		for(int i = 0; i < mInfos.size(); i++){
			deleteInfoFromDB(mInfos.get(i));
		}
	}
	
	public MerchantInfo findInfoById(String id){
		// The null check covers a read whose return parameter 0 was null.
		if(mInfos != null){
			for(int i = 0; i < mInfos.size(); i++){
				// The first entry with a matching mId wins; id itself must not be null or equals
				// throws NullPointerException.
				if(id.equals(mInfos.get(i).mId)){
					return mInfos.get(i);
				}
			}
		}
		return null;
	}
}
