/*
 * Adapts the base IM service to the app's XMPP chat. It registers extra event runners and adds the
 * login token to outgoing presence packets. It also writes app message types (photo, video, gift,
 * discount, image-text) into body attributes and reads them back. Incoming single-chat events
 * (read receipts, chat-scene changes, notices) become app events, sound and vibration, and group
 * admin events become local notice messages. The static token comes from the start intent and is
 * read by interceptPacket, which is installed after login; sendTokenPresence re-sends presence
 * when a token arrives while connected or after a successful login.
 */
package com.garbenor.xiangyu.im;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.ToastManager;
import com.garbenor.im.XIMSystem;
import com.garbenor.im.XMessage;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.SoundPlayManager;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.activity.RecentlyActionActivity;
import com.garbenor.xiangyu.httprunner.GetHomePageBaseInfo;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XHIMSystem extends XIMSystem implements PacketInterceptor{
	
	public static final String EventType_FriendAction = "2"; // 好友动态
	public static final String EventType_ShareAction = "3"; // 商家动态

	/**
	 * Values of the body "type" attribute; onSendInit writes them and parseMessageType matches
	 * them, so both sides must keep the same strings.
	 */
	private static final String BODY_TYPE_GIFT = "giftlink";
	private static final String BODY_TYPE_DISCOUNT = "discountlink";
	private static final String BODY_TYPE_IMGTEXT = "imagetextlink";
	
	/**
	 * Static so the packet interceptor sees it; it is set from the start intent and stays null
	 * until a token has been delivered.
	 */
	public static String token;
	/**
	 * Used as a set of user ids already reported through IM_NotifyAttentioned, so each user
	 * triggers that event once for the life of this static map.
	 */
	private static HashMap<String,String> mapAttentionedId = new HashMap<String, String>();

	public void onCreate() {
		super.onCreate();
		
		GROUP_FLAG = "qz";
		
		// IM_LoadVCard gets a runner that does nothing, which stops contact cards from being
		// loaded.
		managerRegisterRunner(XHEventCode.IM_Msg_Receipt, new MsgReceiptRunner());
		managerRegisterRunner(XHEventCode.HTTP_GetChatRecord, new GetChatRecordRunner());
		managerRegisterRunner(EventCode.IM_LoadVCard, new LoadVCardRunner());
		managerRegisterRunner(XHEventCode.IM_NotifyVisitHomePage, new NotifyVisitHomePageRunner());
		
		// These listeners are registered with this service and removed again in onDestroy;
		// onEventRunEnd reacts to the chat-scene result.
		mEventManager.addEventListener(XHEventCode.HTTP_UseChatScene, this, false);
		mEventManager.addEventListener(XHEventCode.HTTP_SetNoDisturbSet, this, false);
		
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mEventManager.removeEventListener(XHEventCode.HTTP_UseChatScene, this);
		mEventManager.removeEventListener(XHEventCode.HTTP_SetNoDisturbSet, this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The token is stored even when offline; it is then sent after login from onEventRunEnd.
		if (intent!=null&&intent.hasExtra("token")) {
			token = intent.getStringExtra("token");
			if (mIsConnectionAvailable) {
				sendTokenPresence();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	protected void sendTokenPresence(){
		// The presence is sent on an AsyncTask so the network write stays off the calling thread;
		// any failure is only printed.
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Presence p = new Presence(Presence.Type.available);
					onInterceptLoginPresence(p);
					mConnection.sendPacket(p);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
		}.execute();
	}

	@Override
	protected void onLoginGet() throws Exception {
		super.onLoginGet();
		
		// The type filter means only Presence packets reach interceptPacket, which is why the cast
		// there holds.
		mConnection.addPacketInterceptor(this, new PacketTypeFilter(Presence.class));
	}
	
	@Override
	public void interceptPacket(Packet packet) {
		// With no token, the presence goes out unchanged.
		if (!TextUtils.isEmpty(token)) {
			Presence p = (Presence)packet;
			p.attr.addAttribute("token", token);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int code = event.getEventCode();
		// Covers the case where the token arrived before the connection existed.
		if (code == EventCode.IM_Login) {
			if (event.isSuccess()) {
				if (!TextUtils.isEmpty(token)) {
					sendTokenPresence();
				}
			}
		}else if (code == XHEventCode.HTTP_UseChatScene) {
			
			// After the HTTP call succeeds, the other user is told about the chat scene with a
			// "chatscene" event on a new thread; "sid" is left out when there is no props id.
			if (event.isSuccess()) {
				final String userId = (String) event.getParamAtIndex(0);
				final String propsId = (String) event.getParamAtIndex(1);
				new Thread(){
					public void run() {
						try {
							Chat chat = getOrCreateChat(userId, XMessage.FROMTYPE_SINGLE);
							Message m = new Message();
							m.attributes.addAttribute("nick", getLoginNick());
							MessageEvent me = new MessageEvent();
							me.mAttris.addAttribute("kind", "chatscene");
							if (!TextUtils.isEmpty(propsId)) {
								me.mAttris.addAttribute("sid", propsId);
							}
							m.addExtension(me);
							chat.sendMessage(m);
						} catch (Exception e) {
							e.printStackTrace();
						} 
					};
				}.start();
			}
			
		}
	}
	
	@Override
	protected void onInitProviderManager(ProviderManager pm) {
		super.onInitProviderManager(pm);
		
		// Incoming "event" elements in the jabber:client namespace are parsed by
		// XHMessageEventProvider into the MessageEvent objects whose mAttris the handlers below
		// read.
		pm.addExtensionProvider("event", "jabber:client", new XHMessageEventProvider());
	}
	
	@Override
	protected void onSendInit(Message message, XMessage xm) {
		// Each app type writes its body text and attributes here; onSetXMessageUrl reads the same
		// attribute names back on the receiving side, so a rename must change both.
		int type = xm.getType();
		// The body text holds the thumbnail URL; the original goes in "originurl".
		if (type == XMessage.TYPE_PHOTO) {
			Message.Body body = message.addBody(null, xm.getThumbPhotoDownloadUrl());
			body.attributes.addAttribute("type", "pflink");
			body.attributes.addAttribute("displayname", xm.getDisplayName());
			File file = new File(xm.getPhotoFilePath());
			// "size" is the local photo file length in bytes, which java.io.File reports as 0 when
			// the file does not exist.
			body.attributes.addAttribute("size", String.valueOf(file.length()));
			body.attributes.addAttribute("originurl", xm.getPhotoDownloadUrl());
		}else if (type == XMessage.TYPE_VIDEO) {
			Message.Body body = message.addBody(null, xm.getVideoThumbDownloadUrl());
			body.attributes.addAttribute("type", "videolink");
			body.attributes.addAttribute("length", String.valueOf(xm.getVideoSeconds()));
			body.attributes.addAttribute("originurl", xm.getVideoDownloadUrl());
			body.attributes.addAttribute("displayname", xm.getDisplayName());
		}else if (type == XHMessage.TYPE_GIFT) {
			XHMessage xhm = (XHMessage) xm;
			Message.Body body = message.addBody(null, xhm.getGiftName());
			body.attributes.addAttribute("type", BODY_TYPE_GIFT);
			body.attributes.addAttribute("giftid", xhm.getGiftId());
			// "did" is only sent for physical gifts, matching the read in onSetXMessageUrl.
			if (xhm.getGiftSubType() == XHMessage.GIFT_SUBTYPE_PHYSICAL) {
				body.attributes.addAttribute("did", xhm.getGiftPhysicalDid());
			}
			body.attributes.addAttribute("subtype", String.valueOf(xhm.getGiftSubType()));
			// Charm travels as "grace" and price as "score".
			body.attributes.addAttribute("grace", String.valueOf(xhm.getGiftCharm()));
			body.attributes.addAttribute("score", String.valueOf(xhm.getGiftPrice()));
			body.attributes.addAttribute("pic", xhm.getUrl());
		}else if (type == XHMessage.TYPE_DISCOUNT){
			XHMessage xhm = (XHMessage) xm;
			Message.Body body = message.addBody(null, xm.getContent());
			body.attributes.addAttribute("type", BODY_TYPE_DISCOUNT);
			body.attributes.addAttribute("subtype", String.valueOf(xhm.getImgTextSubType()));
			body.attributes.addAttribute("pic", xhm.getUrl());
			body.attributes.addAttribute("eventvalue", xhm.getImgTextEventValue());
		}else if (type == XHMessage.TYPE_IMGTEXT) {
			XHMessage xhm = (XHMessage) xm;
			Message.Body body = message.addBody(null, xm.getContent());
			body.attributes.addAttribute("type", BODY_TYPE_IMGTEXT);
			body.attributes.addAttribute("subtype", String.valueOf(xhm.getImgTextSubType()));
			body.attributes.addAttribute("pic", xhm.getUrl());
			body.attributes.addAttribute("eventvalue", String.valueOf(xhm.getImgTextEventValue()));
		}else {
			super.onSendInit(message, xm);
		}
		// The packet id is the local message id, so the receiver's onCreateReceiveXMessageId keeps
		// the same id and a read receipt's lastmsgid can be matched.
		message.setPacketID(xm.getId());
		
		// This fetches the body added above (or by the superclass), so every message type carries
		// a bubble id.
		Message.Body body = message.getMessageBody(null);
		body.attributes.addAttribute("bubbleid", xm.getBubbleId());
		
		// In group chats a quoted user is sent as a full JID plus display name; the receiver
		// strips the suffix back to an id.
		if (xm.isFromGroup()) {
			XHMessage xhm = (XHMessage) xm;
			String quoteId = xhm.getQuoteUserId();
			if (!TextUtils.isEmpty(quoteId)) {
				body.attributes.addAttribute("atjid", addSuffixUserJid(quoteId));
				body.attributes.addAttribute("atname", xhm.getQuoteUserName());
			}
		}
	}
	
	@Override
	protected void onSetXMessageUrl(XMessage xm, Message m, Message.Body body) {
		int type = xm.getType();
		if (type == XMessage.TYPE_PHOTO) {
			
			xm.setPhotoDownloadUrl(body.attributes.getAttributeValue("originurl"));
		}else if (type == XMessage.TYPE_VIDEO) {
			
			xm.setVideoDownloadUrl(body.attributes.getAttributeValue("originurl"));
			// Integer.parseInt throws if "length" is missing or not numeric, so the message is not
			// filled in.
			xm.setVideoSeconds(Integer.parseInt(body.attributes.getAttributeValue("length")));
		}else if (type == XHMessage.TYPE_GIFT) {
			
			XHMessage xhm = (XHMessage) xm;
			xhm.setGiftId(body.attributes.getAttributeValue("giftid"));
			// Subtype must be parsed before the physical-gift check below relies on it.
			xhm.setGiftSubType(Integer.parseInt(body.attributes.getAttributeValue("subtype")));
			xhm.setGiftCharm(body.attributes.getAttributeValue("grace"));
			xhm.setGiftPrice(body.attributes.getAttributeValue("score"));
			xhm.setUrl(body.attributes.getAttributeValue("pic"));
			if (xhm.getGiftSubType() == XHMessage.GIFT_SUBTYPE_PHYSICAL) {
				xhm.setGiftPhysicalDid(body.attributes.getAttributeValue("did"));
			}
		}else if (type == XHMessage.TYPE_IMGTEXT || type == XHMessage.TYPE_DISCOUNT){
			XHMessage xhm = (XHMessage) xm;
			xhm.setUrl(body.attributes.getAttributeValue("pic"));
			xhm.setImgTextSubType(Integer.parseInt(body.attributes.getAttributeValue("subtype")));
			if (type == XHMessage.TYPE_IMGTEXT) {
				xhm.setImgTextEventValue(body.attributes.getAttributeValue("eventvalue"));
			}else {
				xhm.setImgTextEventValue(body.attributes.getAttributeValue("eventvalue"));
			}
		}else {
			super.onSetXMessageUrl(xm, m, body);
		}
		xm.setBubbleId(body.attributes.getAttributeValue("bubbleid"));

		if (xm.isFromGroup()) {
			String quoteJid = body.attributes.getAttributeValue("atjid");
			if (!TextUtils.isEmpty(quoteJid)) {
				// A quote is kept only if the JID still gives a non-empty id once its suffix is
				// removed.
				String quoteId = removeSuffix(quoteJid);
				if (!TextUtils.isEmpty(quoteId)) {
					String quoteName = body.attributes.getAttributeValue("atname");
					XHMessage xhm = (XHMessage) xm;
					xhm.setQuoteUserId(quoteId);
					xhm.setQuoteUserName(quoteName);
				}
			}
		}
	}
	
	@Override
	protected XMessage onCreateServerMessage(String id, int type) {
		// Messages built from server history (see GetChatRecordRunner) use the XHServerMessage
		// type.
		return new XHServerMessage(id, type);
	}
	
	@Override
	protected boolean isSelfInGroup(String groupId) {
		// Every group is treated as one the user belongs to.
		return true;
	}
	
	@Override
	protected int parseMessageType(Message.Body body) {
		// The initial value is replaced in every branch.
		int type = XHMessage.TYPE_DISCOUNT;
		String bodyType = body.attributes.getAttributeValue("type");
		if (BODY_TYPE_GIFT.equals(bodyType)) {
			type = XHMessage.TYPE_GIFT;
		}else if(BODY_TYPE_DISCOUNT.equals(bodyType)) {
			type = XHMessage.TYPE_DISCOUNT;
		}else if(BODY_TYPE_IMGTEXT.equals(bodyType)) {
			
			// An "imagetextlink" body with no numeric subtype makes parseInt throw. Subtypes in
			// this list become TYPE_DISCOUNT; for example, subtype IMGTEXT_SUBTYPE_AD gives
			// TYPE_DISCOUNT, and any other subtype gives TYPE_IMGTEXT.
			int subtype = Integer.parseInt(body.attributes.getAttributeValue("subtype"));
			// 这些子类型按优惠消息处理
			if (subtype == XHMessage.IMGTEXT_SUBTYPE_Enter_PreferetionDetail
					|| subtype == XHMessage.IMGTEXT_SUBTYPE_Enter_Web
					|| subtype == XHMessage.IMGTEXT_SUBTYPE_Enter_None
					|| subtype == XHMessage.IMGTEXT_SUBTYPE_AD
					|| subtype == XHMessage.IMGTEXT_SUBTYPE_Share_HomePageBook) {
				type = XHMessage.TYPE_DISCOUNT;
			}else {
				type = XHMessage.TYPE_IMGTEXT;
			}
		}else {
			// Bodies with any other type attribute, such as photo, video or plain text, are typed
			// by the base class.
			type = super.parseMessageType(body);
		}
		return type;
	}
	
	@Override
	protected String onCreateReceiveXMessageId(Message message) {
		// Reusing the sender's packet id keeps one id for the message on both ends; a new id is
		// built only when the packet has none.
		String id = message.getPacketID();
		if (TextUtils.isEmpty(id)) {
			id = XMessage.buildMessageId();
		}
		return id;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onProcessSingleChatEvent(Chat chat, Message message, MessageEvent event) {
		String kind = event.mAttris.getAttributeValue("kind");
		// The counterpart of MsgReceiptRunner: the params are the participant id and the last read
		// message id, in that order.
		if ("msgreadreply".equals(kind)) {
			mEventManager.runEvent(XHEventCode.DB_UpdateOtherSideRead, 
					removeSuffix(chat.getParticipant()),
					event.mAttris.getAttributeValue("lastmsgid"));
		}else if ("chatscene".equals(kind)) {
			
			mEventManager.runEvent(XHEventCode.IM_UpdateChatScene, 
					removeSuffix(chat.getParticipant()),
					event.mAttris.getAttributeValue("sid"));
			
		}else if ("notice".equals(kind)) {
			String type = event.mAttris.getAttributeValue("type");
			if ("1".equals(type)) { // 不处理
			}else if ("2".equals(type)){ // 动态
				boolean bNotify = true;
				String subType = event.mAttris.getAttributeValue("subtype");
				// Subtype 5 is stored as an ordinary incoming text message, timed from the packet
				// and holding the event content, unless the participant is a local id.
				if ("5".equals(subType)) { // 更新上次联系消息
					// Turns the notice into an ordinary text message unless the participant is a
					// local id.
					if (!isLocalId(removeSuffix(chat.getParticipant()))) {
						XMessage xm = onCreateXMessage(onCreateReceiveXMessageId(message), XMessage.TYPE_TEXT);
						xm.setFromType(XMessage.FROMTYPE_SINGLE);
						xm.setUserId(removeSuffix(chat.getParticipant()));
						xm.setUserName(message.attributes.getAttributeValue("nick"));
						xm.setFromSelf(false);
						xm.setSendTime(parseMessageSendTime(message));
						xm.setContent(event.getContent());
						
						onReceiveMessage(xm);
					}
				}else if ("9".equals(subType)) { // 圈子关注
					
					String uid = removeSuffix(chat.getParticipant());
					// Only a user's first "9" notice raises IM_NotifyAttentioned; repeats are
					// ignored.
					if (!mapAttentionedId.containsKey(uid)) {
						mapAttentionedId.put(uid, uid);
						mEventManager.runEvent(XHEventCode.IM_NotifyAttentioned, uid);
					}
				}
				// Every type "2" notice, whatever its subtype, flags the recent-actions plugin as
				// new, raises ReceivePersonalAction and may sound.
				if (bNotify) {
					mEventManager.runEvent(XHEventCode.ChangeAppPluginStatus, RecentlyActionActivity.class.getName(),"new");
					mEventManager.runEvent(XHEventCode.ReceivePersonalAction);
					soundAndVibrate();
				}
			}else if ("3".equals(type)) { // 商家动态
				mEventManager.runEvent(XHEventCode.ChangeAppPluginStatus, RecentlyActionActivity.class.getName(),"new");
				mEventManager.runEvent(XHEventCode.ReceiveMerchantAction);
				soundAndVibrate();
			}else if ("4".equals(type)) { // 未读取数量更新
				// Type "4" asks for a fresh unread count instead of changing any state here.
				mEventManager.pushEvent(XHEventCode.HTTP_GetUnreadStatus);
				
				soundAndVibrate();
			}
			
		}else if ("userchange".equals(kind)) {
			// A "userchange" event only shows its content as a toast.
			ToastManager.getInstance(this).show(event.getContent());
		} else {
			super.onProcessSingleChatEvent(chat, message, event);
		}
	}
	
	protected void soundAndVibrate(){
		// "set_notify_dynamic" is the master switch; when it is off, nothing plays.
		boolean bNotify = XHSharedPreferenceDefine.getBoolValue(this, "set_notify_dynamic");
		if (bNotify){
			
			int no_disturb_time = XHSharedPreferenceDefine.getIntValue(this, "set_no_disturb");
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			int hours = c.get(Calendar.HOUR_OF_DAY);//获取当前时间点是几点
			// "set_no_disturb" is an hour bitmask in which bit h means hour h is quiet; shift
			// binds tighter than &. For example, a mask of 7 at hour 1 gives 2 & 7 = 2, so it
			// stays silent; at hour 5 it gives 32 & 7 = 0, so it may sound.
			if ((1<<hours & no_disturb_time) == 0) {
				// Sound and vibration each have their own setting and are checked separately.
				bNotify = XHSharedPreferenceDefine.getBoolValue(this, "set_sound_friend_lastestnews");
				if (bNotify) {
					SoundPlayManager.playSound();
				}
				bNotify = XHSharedPreferenceDefine.getBoolValue(this, "set_sound_shake");
				if (bNotify) {
					SoundPlayManager.vibrate();
				}
					
			}
		}
	}

	@Override
	protected XMessage onProcessUnHandleKindGroupMessage(String kind, Chat chat, Message message, MessageEvent event) {
		// Returns null for any other kind. Each known kind becomes a local notice message of type
		// AVATAR_ADMIN whose text is formatted with the "name" attribute.
		XMessage message1 = null;
		if ("kickout".equals(kind)) {
			message1 = onCreateXMessage(XMessage.buildMessageId(), Constant.AVATAR_ADMIN);
			message1.setContent(getString(R.string.group_notify_kickout, event.mAttris.getAttributeValue("name")));
			
			// Kickout and both admin changes also raise an app event; the two send-ban kinds only
			// produce the notice.
			mEventManager.runEvent(XHEventCode.IM_NotifyKickout);
		}else if ("addadmin".equals(kind)) {
			message1 = onCreateXMessage(XMessage.buildMessageId(), Constant.AVATAR_ADMIN);
			message1.setContent(getString(R.string.group_notify_addadmin, event.mAttris.getAttributeValue("name")));
			
			mEventManager.runEvent(XHEventCode.IM_NotifyAddAdmin);
		}else if ("addforbiddensend".equals(kind)) {
			message1 = onCreateXMessage(XMessage.buildMessageId(), Constant.AVATAR_ADMIN);
			// The ban length is the raw "timelen" value with the localized minute string appended.
			message1.setContent(getString(R.string.group_notify_forbid, event.mAttris.getAttributeValue("name"), 
					event.mAttris.getAttributeValue("timelen")+getString(R.string.minute)));
		}else if ("deladmin".equals(kind)) {
			message1 = onCreateXMessage(XMessage.buildMessageId(), Constant.AVATAR_ADMIN);
			message1.setContent(getString(R.string.group_notify_deladmin, event.mAttris.getAttributeValue("name")));
			
			mEventManager.runEvent(XHEventCode.IM_NotifyDelAdmin);
		}else if ("delforbiddensend".equals(kind)) {
			message1 = onCreateXMessage(XMessage.buildMessageId(), Constant.AVATAR_ADMIN);
			message1.setContent(getString(R.string.group_notify_delforbid, event.mAttris.getAttributeValue("name")));
		}
		return message1;
	}
	
	/**
	 * Sends a "msgreadreply" event carrying the last read message id to the other user;
	 * onProcessSingleChatEvent on that side turns it into DB_UpdateOtherSideRead. A send failure
	 * propagates out of onExecute.
	 */
	protected class MsgReceiptRunner extends IMEventRunner{

		@Override
		protected boolean onExecute(Event event) throws Exception {
			String otherSideId = (String) event.getParamAtIndex(0);
			String msgId = (String) event.getParamAtIndex(1);
			Chat chat = getOrCreateChat(otherSideId, XMessage.FROMTYPE_SINGLE);
			Message m = new Message();
			m.attributes.addAttribute("nick", getLoginNick());
			MessageEvent me = new MessageEvent();
			me.mAttris.addAttribute("kind", "msgreadreply");
			me.mAttris.addAttribute("lastmsgid", msgId);
			m.addExtension(me);
			chat.sendMessage(m);
			
			return true;
		}
	
	}

	/**
	 * Params are the chat id, the from type, the direction and an optional time; the result is a
	 * list of parsed messages added as a return param.
	 */
	protected class GetChatRecordRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			int fromType = (Integer) event.getParamAtIndex(1);
			final String direction = event.getParamAtIndex(2).toString();
			Long time = (Long) event.getParamAtIndex(3);
			
			HashMap<String, String> mapValues = new HashMap<String, String>();
			if (fromType == XMessage.FROMTYPE_SINGLE) {
				mapValues.put("uid", id);
			}else if (fromType == XMessage.FROMTYPE_GROUP) {
				mapValues.put("chatroomid", id);
			}else {
				// Any other from type returns without a result and without setting success.
				return;
			}
			mapValues.put("direction", direction);
			// A null or non-positive time sends no "datetime" field.
			if (time!=null&&time>0) {
				mapValues.put("datetime", time.toString());
			}
			
			JSONObject jo = doPost("http://api-host.example/api/api.php?m=Chat&a=history", mapValues);
			List<XMessage>xms = new ArrayList<XMessage>();
			JSONArray ja = jo.getJSONArray("list");
			int length = ja.length();
			// One pull parser is reused for every record in the list.
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			for (int index = 0;index<length;index++) {
				JSONObject joMsg = ja.getJSONObject(index);
				String s = joMsg.getString("message");
				// Records that createServerMessage cannot turn into a message (null) are skipped;
				// the rest take their send time from the JSON "time" field.
				XMessage xm = createServerMessage(parser, s, id, fromType);
				if (xm!=null) {
					xm.setSendTime(joMsg.getLong("time"));
					xms.add(xm);
				}
			}
			
			event.addReturnParam(xms);
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Its empty onEventRun turns IM_LoadVCard into a no-op, and the event is never marked
	 * successful.
	 */
	private static class LoadVCardRunner extends GetHomePageBaseInfo{

		@Override
		public void onEventRun(Event event) throws Exception {
			// 不加载名片
		}
	
	}
	
	/**
	 * Sends a type "2", subtype "1" notice to the given user; on the receiving side that subtype
	 * takes only the generic notify path in onProcessSingleChatEvent.
	 */
	private class NotifyVisitHomePageRunner extends IMEventRunner{

		@Override
		protected boolean onExecute(Event event) throws Exception {
			String imUser = (String) event.getParamAtIndex(0);
			Chat chat = getOrCreateChat(imUser, XMessage.FROMTYPE_SINGLE);
			Message m = new Message();
			m.attributes.addAttribute("nick", getLoginNick());
			MessageEvent me = new MessageEvent();
			me.mAttris.addAttribute("kind", "notice");
			me.mAttris.addAttribute("type", "2");
			me.mAttris.addAttribute("subtype", "1");
			m.addExtension(me);
			chat.sendMessage(m);
			
			return true;
		}
	
	}

}
