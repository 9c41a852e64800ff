/*
 * Supplies user cards (name and avatar) from the local database and from the home-page base-info
 * request, and updates them when related requests finish. The constructor records the instance and
 * registers LoadVCardRunner for IM_LoadVCard. onInitial and onRelease add and remove listeners for
 * the base-info, remark-name and fengcai results. onEventRunEnd turns each successful result into
 * an onLoadVCardSuccess call. Network loads are issued as HTTP_GetHomePageBaseInfo events rather
 * than direct requests.
 */
package com.garbenor.xiangyu.im;

import android.text.TextUtils;
import android.widget.ImageView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.PicUrlObject;
import com.garbenor.im.IMKernel;
import com.garbenor.im.RecentChat;
import com.garbenor.im.RecentChatEditCallback;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.db.XDB;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.GetHomePageBaseInfo;
import com.garbenor.xiangyu.model.Fengcai;
import com.garbenor.xiangyu.model.HomePageBaseInfo;

public class XHVCardProvider extends VCardProvider{


	public static VCardProvider getInstance(){
		return getInstance_2();
	}
	
	public static XHVCardProvider getInstance_2(){
		return sInstance;
	}
	
	private static XHVCardProvider sInstance;

	
	protected XHVCardProvider() {
		sInstance = this;
    	AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_LoadVCard, new LoadVCardRunner());
	}
	
	@Override
	protected void onInitial(IMKernel kernel) {
		super.onInitial(kernel);
		AndroidEventManager.getInstance().addEventListener(XHEventCode.HTTP_GetHomePageBaseInfo, this,false);
		AndroidEventManager.getInstance().addEventListener(XHEventCode.HTTP_ChangeRemarkName, this,false);
		AndroidEventManager.getInstance().addEventListener(XHEventCode.HTTP_GetHomePageFengcai, this,false);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		AndroidEventManager.getInstance().removeEventListener(XHEventCode.HTTP_GetHomePageBaseInfo, this);
		AndroidEventManager.getInstance().removeEventListener(XHEventCode.HTTP_ChangeRemarkName, this);
		AndroidEventManager.getInstance().removeEventListener(XHEventCode.HTTP_GetHomePageFengcai, this);
	}

	@Override
	public void setAvatar(ImageView iv, String imUser, boolean bUpdate) {
		if("admin".equals(imUser)){
			iv.setImageResource(R.drawable.default_mishu_100);
			// The admin avatar is a fixed drawable, so any user id previously mapped to this view
			// is removed from the map.
			mMapImageViewToId.remove(iv);
		}else{
			super.setAvatar(iv, imUser, bUpdate);
		}
	}
	
	@Override
	protected PicUrlObject loadVCardFromDB(String userId) {
		return XDB.getInstance().readById(userId, HomePageBaseInfo.class, false);
	}
	
	public HomePageBaseInfo loadBaseInfo(String userId,boolean bUpdate){
		// Returns the card found in memory or storage. When a card was found and bUpdate is true,
		// it also pushes a refresh request, whose result arrives later through onEventRunEnd.
		HomePageBaseInfo bi = (HomePageBaseInfo) loadVCard(userId, bUpdate);
		if(bi != null && bUpdate){
			AndroidEventManager.getInstance().pushEvent(XHEventCode.HTTP_GetHomePageBaseInfo, userId);
		}
		return bi;
	}
	
	@Override
	protected void loadVCardFromNet(String imUser) {
		AndroidEventManager.getInstance().pushEvent(XHEventCode.HTTP_GetHomePageBaseInfo, imUser);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_GetHomePageBaseInfo){
			if(event.isSuccess()){
				HomePageBaseInfo bi = (HomePageBaseInfo) event.getReturnParamAtIndex(0);
				// The returned info carries its own id, which is used as the card's key.
				onLoadVCardSuccess(bi.getId(), bi);
			}
		}else if(code == XHEventCode.HTTP_GetHomePageFengcai){
			if(event.isSuccess()){
				String userId = (String) event.getParamAtIndex(0);
				// An empty user id in the request stands for the local user's own page.
				if(TextUtils.isEmpty(userId)){
					userId = IMKernel.getLocalUser();
				}
				Fengcai fc = (Fengcai) event.getReturnParamAtIndex(0);
				String name = fc.getRename();
				// A remark name takes precedence over the user's own name when it is non-empty.
				if(TextUtils.isEmpty(name)){
					name = fc.getName();
				}
				HomePageBaseInfo bi = new HomePageBaseInfo(userId,name,fc.getAvatar());
				onLoadVCardSuccess(userId, bi);
			}
		}else if(code == XHEventCode.HTTP_ChangeRemarkName){
			if(event.isSuccess()){
				String id = (String)event.getParamAtIndex(0);
				final String name = (String) event.getParamAtIndex(1);
				
				// The in-memory card is tried first, then the database. If neither has it, the
				// full info is fetched instead, and the new name is not set on any card here.
				PicUrlObject vcard = mMapIdToVCard.get(id);
				if(vcard == null){
					vcard = loadVCardFromDB(id);
				}
				if(vcard == null){
					AndroidEventManager.getInstance().pushEvent(XHEventCode.HTTP_GetHomePageBaseInfo, id);
				}else{
					vcard.setName(name);
					onLoadVCardSuccess(id, vcard);
				}
				// The recent-chat entry is renamed in every case, even when the card still has to
				// be fetched.
				RecentChatManager.getInstance().editRecentChat(id, new RecentChatEditCallback() {
					@Override
					public void onEditRecentChat(RecentChat rc) {
						rc.setName(name);
					}
				});
			}
		}else{
			// Any other event code goes to the base provider.
			super.onEventRunEnd(event);
		}
	}

    /**
     * An empty subclass of the base-info request, used only as the runner registered for
     * IM_LoadVCard.
     */
    private static class LoadVCardRunner extends GetHomePageBaseInfo{}
    
}
