/*
 * Shows one photo at a time and moves between neighbouring photos by asking the server for each
 * one by id with HTTP_Findphoto. onCreate sends the first request from the intent's uid, type and
 * pid. onPageSelected sends each later request using the previous or next id of the current item.
 * Replies arrive in onEventRunEnd. A found photo goes through changeItem to setCurrentPhotoinfo,
 * which keeps the like state, title and bottom tab in step with it. The menu and button handlers
 * act on that same item.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.photoInfo;

public class HotAlbumActivity extends AlbumActivity
{
	/**
	 * Passed unchanged as the type argument of every HTTP_Findphoto request. The intent extra
	 * overrides the default of 1, and the lists that open this screen pass 1 or 2.
	 */
	protected int type = 1;
    protected String uid;
    protected Boolean forbit = false;
    /**
     * Stays empty unless the intent carries a pid, which onCreate then uses for the first request.
     */
    protected String pid = "";

    protected boolean isfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 1);
        uid = intent.getStringExtra("uid");
        forbit = intent.getBooleanExtra("forbit",false);
        // Without a pid there is nothing to fetch, so the screen closes. With a pid, the progress
        // dialog stays up until the HTTP_Findphoto reply is handled in onEventRunEnd.
        if(intent.hasExtra("pid"))
        {
        	pid = intent.getStringExtra("pid");
        	super.onCreate(savedInstanceState);

        	mEventManager.pushEventEx(XHEventCode.HTTP_Findphoto, this, uid, type, pid);
        	showXProgressDialog();
        }
        else
        	finish();
    }	
	
	@Override
	public void onPageSelected(int position) 
	{
		super.onPageSelected(position);
		// Paging goes by photo id, not by list index. Position 0 asks for the current item's
		// previous photo and position 2 for its next photo. Position 1 asks for the next photo
		// only when the item has no previous one. Each reply replaces item, so the following swipe
		// uses the ids of the newly loaded photo.
		if(position == 0)
		{
			mEventManager.pushEventEx(XHEventCode.HTTP_Findphoto, this, uid, type, item.getPrevpid());
			showXProgressDialog();
		}
		else if(position == 2)
		{
			mEventManager.pushEventEx(XHEventCode.HTTP_Findphoto, this, uid, type, item.getNextpid());
			showXProgressDialog();
		}
		else if(position == 1 && item.getPrev()==false)
		{
			mEventManager.pushEventEx(XHEventCode.HTTP_Findphoto, this, uid, type, item.getNextpid());
			showXProgressDialog();
		}
	}	
	
	@Override
	protected photoInfo getCurrentPhotoInfo()
	{
		return item;
	}
	
	/**
	 * Does nothing until a photo has loaded. The result is shown as a toast when HTTP_PhotoSethead
	 * ends.
	 */
	@Override
	protected void onAvactarButtonCliked()
	{
    	if(item!= null){
 			mEventManager.pushEventEx(XHEventCode.HTTP_PhotoSethead, this, item.getPid());
 			showXProgressDialog();    			
    	}	
	}
	
	@Override
	protected void onReportButtonCliked()
	{
    	if(item!= null){
 			mEventManager.pushEventEx(XHEventCode.HTTP_Reportpic, this, item.getPid());
 			showXProgressDialog();
    	}
	}
 
	
	@Override
	protected void onMoreButtonCliked()
	{
    	if(item!= null){
    		openContextMenu(more_tab);
		}
	}
	

	
	@Override
	protected void onPhotoNoExits()
	{
		if(curActivity!=null)
			curActivity.setPicNull(R.drawable.default_pic_280);
	}
	
	/**
	 * Item ids are shared with onContextItemSelected: 1 deletes the owner's own photo or reports
	 * anyone else's, and 2 saves the picture. Id 3 only closes the menu, because no branch handles
	 * it.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.homepage_menu_title);
    	if(isown)
    		menu.add(0 ,1,0, R.string.photo_deletepic);
		       
    	else
    		menu.add(0,1,0,R.string.photo_reportpic);
		
    	menu.add(0,2,0,R.string.photo_savepic);
		menu.add(0,3,0,R.string.cancel);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The parameter hides the photo field, so the current photo is reached as this.item.
		int intId=item.getItemId();  
		if(intId==1){   //如果是第一个菜单项         	
				
				if(isown){
					requestDeletePhoto(this.item.getPid());
				}
				else{
					mEventManager.pushEventEx(XHEventCode.HTTP_Reportpic, this, this.item.getPid());
					showXProgressDialog();
				}
		}
		else if(intId==2){
			saveImage(this.item.getPic());
			
		}
		return super.onContextItemSelected(item);
	}
	
	
	/**
	 * Replies are routed by event code.
	 */
	@Override
	public void onEventRunEnd(Event event) 
	{
		super.onEventRunEnd(event);
		
		if(event.getEventCode() == XHEventCode.HTTP_PhotoSethead)
		{
			dismissXProgressDialog();

			if(event.isSuccess())
    		{
    			// Toasts use the parent activity as context, because this screen is launched
    			// inside an activity group.
    			ToastManager.getInstance(getParent()).show(R.string.photo_sethead_success);
    		}
    		else
    			ToastManager.getInstance(getParent()).show(R.string.photo_sethead_fail);
		}
		else if(event.getEventCode() == XHEventCode.HTTP_DeletePhoto)
    	{

			// After a successful delete with status 1, the view moves to a neighbour, preferring
			// the previous photo over the next. When neither exists, the screen closes and returns
			// early, so no dialog is opened on a finishing activity. Any other status changes
			// nothing.
			if(event.isSuccess())
    		{
    			int statues = (Integer)event.getReturnParamAtIndex(0);
				if(statues==1 ){
					if (item.getPrev() == true)
					{
		    			mEventManager.pushEventEx(XHEventCode.HTTP_Findphoto, this, uid, type, item.getPrevpid());
		    		}
		    		else if(item.getNext())
		    		{
		    			mEventManager.pushEventEx(XHEventCode.HTTP_Findphoto, this, uid, type, item.getNextpid());
		    		}
		    		else{
		    			finish();
		    			return;
		    		}
		    			
					showXProgressDialog();			  					
				}
	  
    		}
    		
    	}
		else if(event.getEventCode() == XHEventCode.HTTP_Reportpic)
    	{

			dismissXProgressDialog();

			// Status 1 shows the success toast and status 2 the failure toast; other statuses show
			// nothing. A failed request always shows the failure toast.
			if(event.isSuccess())
    		{
    			int statues = (Integer)event.getReturnParamAtIndex(0);
				if(statues==1 ){
		    			ToastManager.getInstance(getParent()).show(R.string.report_success);
				}
				else if(statues==2 ){
	    			ToastManager.getInstance(getParent()).show(R.string.report_fail);
					
				}
    		}
			else
				ToastManager.getInstance(getParent()).show(R.string.report_fail);
    	}
    	else if(event.getEventCode() == XHEventCode.HTTP_Findphoto)
		{
    		dismissXProgressDialog();
    		
    		// On success the returned photo becomes the current item. On failure, a first return
    		// value equal to "40000" gets the not-exists toast and closes the screen. Other
    		// failures only dismiss the dialog. Calling equals on the literal keeps a null value
    		// from throwing.
    		if(event.isSuccess())
    		{
    			changeItem((photoInfo)event.getReturnParamAtIndex(0));
    			onDataLoadEnd();
    		}
    		else if("40000".equals(event.getReturnParamAtIndex(0)))
			{
    			ToastManager.getInstance(getParent()).show(R.string.toast_photo_not_exists);
    			finish();
			}
		}
	}
	
	/**
	 * Other users see a title formatted with the photo's name; the owner sees a fixed title.
	 */
	private void updatetitle(photoInfo pInfo) {
		if (isown == false) {
			mTextViewTitle.setText(String.format(
					getString(R.string.photo_whophoto),  pInfo.getName()));
		} else {
			mTextViewTitle.setText(getString(R.string.photo_myphoto));
		}
	}
	
	/**
	 * The base class handles the change first, then this class updates its own state from the new
	 * photo.
	 */
	@Override
	protected void changeItem(photoInfo item) 
	{
		super.changeItem(item);
		setCurrentPhotoinfo(item);
	}
	
	/**
	 * pi must be non-null, because its like flag is read at once. The owner gets the set-avatar
	 * tab and others get a report tab. Returns the same object it was given.
	 */
	public photoInfo setCurrentPhotoinfo(photoInfo pi) {
		item = pi;
		praise(item.isIslike());
		updatetitle(item);
        	
		if (isown) {
			setAvatar_Tab(R.string.photo_view_set_avatar,R.drawable.tab_home_avatar_n);
		} else {
			setAvatar_Tab(R.string.report,R.drawable.tab_pic_report_n);
		}
		return item;
	}

	
}
