/*
 * Drives the local user's own home page on top of the shared home page screen. It hides fields
 * meant for viewing other users and adds owner actions: upload photo or video, edit the sign or
 * voice sign, change the avatar and edit info. An avatar change chains events: a chosen picture
 * goes to HTTP_PostFile, its returned URL goes to HTTP_UploadPhoto tagged "ChangeAvatar", and the
 * returned photo id goes to HTTP_PhotoSethead. onEventRunEnd patches adapters in place after
 * signs, voice uploads, deletions and profile edits succeed.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.ShareUtils;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.model.Fengcai;
import com.garbenor.xiangyu.model.Share;

import java.util.HashMap;

public class HomePageActivity extends BaseHomePageActivity implements PlatformActionListener ,AdapterView.OnItemClickListener{

    /**
     * Tells onPictureChoosed whether the picked image is a new avatar or a gallery upload. It is
     * set by whichever control was tapped and saved in instance state, so it survives recreation
     * while the picker is open.
     */
    private boolean mIsChangeAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The unread fans count is read synchronously through runEvent when the page is created.
        updateNewFansNotifyUI();

        // The owner's page hides the info, distance, tab info and birthday views, and uses
        // owner-worded texts for empty content.
        mTextViewSubTitle.setHint(R.string.homepage_no_sign);
        mBaseInfoAdapter.mTextViewInfo.setVisibility(View.GONE);
        mBaseInfoAdapter.mViewDistance.setVisibility(View.GONE);
        mTextViewTabInfo.setVisibility(View.GONE);
        mContentAdapter.mTextViewEmptyVideo.setText(R.string.homepage_local_empty_video);
        mContentAdapter.mTextViewEmptyPhoto.setText(R.string.homepage_local_empty_photo);
        mContentAdapter.mTextViewEmptyGift.setText(R.string.homepage_local_empty_gift);
        mContentAdapter.mTextViewNoShare.setText(R.string.no_share_own);
        mContentAdapter.mConvertView.findViewById(R.id.viewBirthday).setVisibility(View.GONE);

        findViewById(R.id.tvUploadPhoto).setOnClickListener(this);
        findViewById(R.id.tvUploadVideo).setOnClickListener(this);
        findViewById(R.id.tvSign).setOnClickListener(this);
        findViewById(R.id.tvVoiceSign).setOnClickListener(this);
        findViewById(R.id.tvChangeAvatar).setOnClickListener(this);

        // Results for the registered codes are dispatched to onEventRunEnd.
        addAndManageEventListener(XHEventCode.HTTP_SetSign);
        // Each pair links a change to the fetch that reloads the affected section: photo and video
        // uploads to the Fengcai data, new shares to the share list, and a new head photo to the
        // base info.
        bindTriggerEventCode(XHEventCode.HTTP_UploadPhoto, XHEventCode.HTTP_GetHomePageFengcai);
        bindTriggerEventCode(XHEventCode.HTTP_UploadVideo, XHEventCode.HTTP_GetHomePageFengcai);
        bindTriggerEventCode(XHEventCode.HTTP_PublishShare, XHEventCode.HTTP_GetShareList);
        bindTriggerEventCode(XHEventCode.HTTP_PhotoSethead, XHEventCode.HTTP_GetHomePageBaseInfo);
        addAndManageEventListener(XHEventCode.HTTP_UploadVoice);
        addAndManageEventListener(XHEventCode.HTTP_DeleteVisitor);
        addAndManageEventListener(XHEventCode.HTTP_DeletePhoto);
        addAndManageEventListener(XHEventCode.HTTP_DeleteVideo);
        addAndManageEventListener(XHEventCode.HTTP_ChangeHomePageBaseData);
        addAndManageEventListener(XHEventCode.HTTP_PhotoSethead);
        addAndManageEventListener(XHEventCode.HTTP_BindPhone);
        addAndManageEventListener(XHEventCode.HTTP_DeleteShare);
        addAndManageEventListener(XHEventCode.ChangeAppPluginStatus);
        addAndManageEventListener(XHEventCode.AddAppPluginStatus);
        addAndManageEventListener(XHEventCode.IM_NotifyAttentioned);
        
        addTextButtonInTitleRight(R.string.edit);
        
        // Registration here is paired with removeListener in onDestroy.
        ShareUtils.addListener(this);
        
        if(savedInstanceState != null){
            mIsChangeAvatar = savedInstanceState.getBoolean("change_avatar",false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareUtils.removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
        super.onInitAttribute(attribute);
        attribute.mTitleText = "";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("change_avatar", mIsChangeAvatar);
    }

    @Override
    protected String getUserId_2() {
        // The base screen loads data for this id, so the page always shows the logged-in IM user.
        return IMKernel.getLocalUser();
    }

    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    public void onCancel(Platform pf, int action) {}

    @Override
    public void onComplete(Platform pf, int action, HashMap<String, Object> data) {}

    @Override
    public void onError(Platform pf, int action, Throwable throwable) {}

    @Override
    protected void onShareItemClicked(Share s) {}

    @Override
    protected void onSetDefaultSign() {}

    protected void updateNewFansNotifyUI(){
        // A missing count is treated as 0, which hides the badge.
        Event event = mEventManager.runEvent(XHEventCode.GetUnreadFansCount);
        Integer fansCount = (Integer)event.getReturnParamAtIndex(0);
        setNewFans(fansCount != null ? fansCount : 0);
    }

    protected void setNewFans(int count){
        // A count of 3 shows the badge with "3"; zero or a negative count hides it.
        if(count > 0){
            mBaseInfoAdapter.mTextViewNewFans.setVisibility(View.VISIBLE);
            mBaseInfoAdapter.mTextViewNewFans.setText(String.valueOf(count));
        }else{
            mBaseInfoAdapter.mTextViewNewFans.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if(id == R.id.tvUploadPhoto){
            // The flag is cleared here and set on the avatar control, so the same photo picker
            // serves both flows.
            mIsChangeAvatar = false;
            choosePhoto(false,getString(R.string.photo));
        }else if(id == R.id.tvUploadVideo){
            mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, UploadVideoActivity.class);
        }else if(id == R.id.tvSign){
            PersonalSignActivity.launch(this, getSign());
        }else if(id == R.id.tvVoiceSign){
            mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,VoiceSignActivity.class);
        }else if(id == R.id.tvChangeAvatar){
            mIsChangeAvatar = true;
            choosePhoto(false,getString(R.string.photo));
        }
    }

    @Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        launchActivity(EditPersonalInfoActivity.class, null);
    }

    @Override
    protected void onGetHomePageFengcaiSuccess(Fengcai fc) {
        // The add tiles and the privacy flag are set before the base class renders the data, so
        // its rendering already uses them.
        mContentAdapter.mPhotoAdapter.setShowAdd(true);
        mContentAdapter.mVideoAdapter.setShowAdd(true);
        fc.setFshowprivacy(true);

        super.onGetHomePageFengcaiSuccess(fc);
        // Runs after the base render so this device's phone details replace whatever it showed.
        mContentAdapter.mImageViewPhone.setImageResource(R.drawable.home_android);
        mContentAdapter.mTextViewPhoneInfo.setText(XHApplication.getPhoneCheckSet(false));
        mContentAdapter.mTextViewPhoneType.setText(R.string.android);

        // An empty weibo name shows placeholder texts for both the name and the weibo info.
        if(TextUtils.isEmpty(fc.getFweiboname())){
            mContentAdapter.mTextViewWeiboName.setText(R.string.homepage_weibo_name_empty);
            mContentAdapter.mTextViewWeiboInfo.setText(R.string.homepage_weibo_sign_empty);
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);

        int code = event.getEventCode();
        if(code == XHEventCode.HTTP_SetSign){
            if (event.isSuccess()) {
                // The sign is read from the request parameters, so the UI shows the value that was
                // sent; an empty sign falls through to onSetDefaultSign, which does nothing here.
                String sign = (String)event.getParamAtIndex(0);
                mTextViewSubTitle.setText(sign);
                if(TextUtils.isEmpty(sign)){
                    onSetDefaultSign();
                }
            }
        }else if(code == XHEventCode.HTTP_UploadVoice){
            if(event.isSuccess()){
                String url = (String)event.getParamAtIndex(0);
                mBaseInfoAdapter.setVoiceUrl(url);
            }
        }else if(code == XHEventCode.HTTP_DeletePhoto){
            if(event.isSuccess()){
                // Deleted ids arrive as one string joined by "#!#". For example, "a#!#b" removes
                // two photos and lowers the photo count twice, then the photo section is redrawn
                // once.
                String[] ids = ((String) event.getParamAtIndex(0)).split("#!#");
                if (ids != null) {
                    for (String id : ids) {
                    	mContentAdapter.mPhotoAdapter.removeItemById(id);
                        if (mFengcai != null) {
                            mFengcai.reducePhotoCount();
                        }
                    }
                    mContentAdapter.updatePhotoUI();
                }
            }
        }else if(code == XHEventCode.HTTP_DeleteVisitor){
            if(event.isSuccess()){
                String id = (String)event.getParamAtIndex(0);
                // Visitor deletion carries a single id, not a joined list.
                mContentAdapter.mVisitorAdapter.removeItemById(id);
            }
        }else if(code == XHEventCode.HTTP_DeleteVideo){
            if(event.isSuccess()){
                // Same "#!#" handling as photo deletion, applied to videos and the video count.
                String[] ids = ((String) event.getParamAtIndex(0)).split("#!#");
                if (ids != null) {
                    for (String id : ids) {
                    	mContentAdapter.mVideoAdapter.removeItemById(id);
                        if (mFengcai != null) {
                            mFengcai.reduceVideoCount();
                        }
                    }
                    mContentAdapter.updateVideoUI();
                }
            }
        }else if(code == XHEventCode.HTTP_ChangeHomePageBaseData){
            if(event.isSuccess()){
                @SuppressWarnings("unchecked")
                HashMap<String,String> mapValues = (HashMap<String,String>)event.getParamAtIndex(0);

                String name = mapValues.get("fname");
                if(!TextUtils.isEmpty(name)){
                    pushEventNoProgress(XHEventCode.HTTP_GetHomePageBaseInfo);
                }

                mContentAdapter.setTextByFlag(mContentAdapter.mTextViewMoney, R.array.money,
                        mapValues.get("fmouthmoney"));
                mContentAdapter.setTextByFlag(mContentAdapter.mTextViewProfession, R.array.professions,
                        mapValues.get("fprofession"));
                mContentAdapter.setTextByFlag(mContentAdapter.mTextViewMarry,R.array.marrys,
                        mapValues.get("fmarriage"));
                mContentAdapter.setTextByFlag(mContentAdapter.mTextViewPurpose, R.array.purpose,
                        mapValues.get("fpurpose"));
                mContentAdapter.setTextByFlag(mContentAdapter.mTextViewHobby, R.array.hobbys,
                        mapValues.get("fhobby"));
                mContentAdapter.setTextByFlag(mContentAdapter.mTextViewBlood, R.array.blood,
                        mapValues.get("fblood"));
                if(mapValues.containsKey("fbirthday")){
                	// The birthday value is parsed as a long, so a non-numeric value throws
                	// NumberFormatException.
                	mContentAdapter.updateBirthdayUI(Long.parseLong(mapValues.get("fbirthday")));
                }
                // Height, weight and body are overwritten only when present. For example, a map
                // with only "fweight" changes the weight and keeps the stored height and body
                // before the card is redrawn from the merged values.
                if(mFengcai != null){
                    String temp = mapValues.get("fheight");
                    if(temp != null){
                        mFengcai.setHeight(temp);
                    }
                    temp = mapValues.get("fweight");
                    if(temp != null){
                        mFengcai.setWeight(temp);
                    }
                    temp = mapValues.get("fbody");
                    if(temp != null){
                        mFengcai.setBody(temp);
                    }
                    mContentAdapter.updateOutcardUI(mFengcai.getFheight(), mFengcai.getFweight(), mFengcai.getFbody());
                }
            }
        }else if(code == XHEventCode.ChangeAppPluginStatus || code == XHEventCode.AddAppPluginStatus){
            // Plugin status changes re-read the unread fans count and update the badge.
            updateNewFansNotifyUI();
        }else if(code == XHEventCode.HTTP_DeleteShare){

        }else if(code == XHEventCode.HTTP_PostFile){
            if(event.isSuccess()){
                // Second step of the avatar chain: the uploaded file's URL is registered as a
                // photo, and parameter 4 carries the "ChangeAvatar" tag.
                String url = (String)event.getReturnParamAtIndex(0);
                pushEvent(XHEventCode.HTTP_UploadPhoto, url,null,null,null,"ChangeAvatar");
            }
        }else if(code == XHEventCode.HTTP_UploadPhoto){
            if(event.isSuccess()){
                String uploadTag = (String)event.getParamAtIndex(4);
                // Only tagged uploads go on to set the head photo; plain gallery uploads stop
                // here.
                if("ChangeAvatar".equals(uploadTag)){
                    String pid = (String)event.getReturnParamAtIndex(0);
                    pushEvent(XHEventCode.HTTP_PhotoSethead, pid);
                }
            }
        }
    }

    @Override
    protected void onSetCropExtra(Intent intent) {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
    		int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The add tiles are items inside the photo and video grids, recognized by their type.
        Object item = parent.getItemAtPosition(position);
        if(item != null){
            if(item instanceof Fengcai.AddPhoto){
                mIsChangeAvatar = false;
                choosePhoto(false,getString(R.string.photo));
            }else if(item instanceof Fengcai.AddVideo){
                mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, UploadVideoActivity.class);
            }
        }
    }

    @Override
    protected void onPictureChoosed(String filePath,String displayName) {
        // compressBitmap is called on the file path before either upload path.
        XHUtils.compressBitmap(filePath);
        if(mIsChangeAvatar){
            // The flag is cleared before posting, so the next picture defaults to a gallery
            // upload.
            mIsChangeAvatar = false;
            pushEvent(XHEventCode.HTTP_PostFile, "1",filePath);
        }else{
            // A gallery upload hands the path to UploadPhotoActivity under the key "path" instead
            // of posting it directly.
            Bundle b = new Bundle();
            b.putString("path", filePath);
            mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, UploadPhotoActivity.class, b);
        }
    }
}
