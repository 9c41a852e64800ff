/*
 * Adjusts the entries made by the base recent-chat provider. The chat with id "admin" takes its
 * name from a string resource, and gift messages show their content after the localized gift
 * label.
 */
package com.garbenor.xiangyu.im;

import com.garbenor.core.XApplication;
import com.garbenor.im.RecentChat;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchatprovider.XMessageRecentChatProvider;
import com.garbenor.xiangyu.R;

public class XHMessageRecentChatProvider extends XMessageRecentChatProvider{

	@Override
	public void handleRecentChat(RecentChat rc, Object obj) {
		super.handleRecentChat(rc, obj);
		if("admin".equals(rc.getId())){
			// This runs after the base handling, so the resource name overrides any name it set.
			rc.setName(XApplication.getApplication().getString(R.string.admin_name));
		}
	}
	
	@Override
	public String getContent(XMessage xm) {
		if(xm.getType() == XHMessage.TYPE_GIFT){
			// For example, a gift whose content is Rose is shown as the gift label, a colon, then
			// Rose.
			return new StringBuilder(XApplication.getApplication().getString(R.string.gift)).append(":").append(xm.getContent()).toString();
		}
		return super.getContent(xm);
	}
}
