/*
 * Turns push-service broadcasts into a single status-bar notification and, on a successful bind,
 * starts XHIMSystem with the returned user id as its token. Message payloads are XML read with the
 * Smack packet parser; chat bodies are counted per sender and notice events by type, in static
 * fields that persist across broadcasts. A listener registered in the static initializer cancels
 * the notification and resets those counters when MainActivityLaunched fires. A message that
 * passes the preference checks reposts the same notification id, adding sound or vibration only
 * when the throttle, user settings and quiet-hour mask allow.
 */
package com.garbenor.xiangyu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.RecentChatManager;
import com.garbenor.xiangyu.activity.MainActivity;
import com.garbenor.xiangyu.activity.RecentlyActionActivity;
import com.garbenor.xiangyu.im.XHIMSystem;
import com.garbenor.xiangyu.im.XHMessageEventProvider;

import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PushMessageReceiver extends BroadcastReceiver implements EventManager.OnEventListener{

	public final static int NOTIFICATION_ID = 10;
	/**
	 * Counts per sender user name. The map is static so counts build up over separate broadcasts
	 * until the launch listener clears them.
	 */
	private static HashMap<String, Integer> mMapUserIdToMessageCount = new HashMap<String, Integer>();
	private static int mFriendActionCount;
	private static int mShareActionCount;
	/**
	 * Time of the last post in milliseconds, used to limit sound and vibration to posts more than
	 * two seconds apart.
	 */
	private static long mLastNotifyTime;
	
	/**
	 * Flipped on every post, so consecutive tickers differ by a trailing space.
	 */
	private static boolean tickerflag = false;
	
	static{
		// Registered once when the class loads. The listener resets state only for
		// MainActivityLaunched.
		AndroidEventManager.getInstance().addEventListener(XHEventCode.MainActivityLaunched, new EventManager.OnEventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				int eventCode = event.getEventCode();
				if(eventCode == XHEventCode.MainActivityLaunched){
					NotificationManager nm = (NotificationManager)XApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(NOTIFICATION_ID);
					mMapUserIdToMessageCount.clear();
					mFriendActionCount = 0;
					mShareActionCount = 0;
				}
			}
		}, false);
		// Registers the provider for event extensions in the jabber:client namespace, so
		// getExtension below can return them as MessageEvent. The static block runs this before
		// any parsing.
		ProviderManager.getInstance().addExtensionProvider("event", "jabber:client", new XHMessageEventProvider());
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		XApplication.getLogger().info("push receive:" + intent);
		if(intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")){
			String content = intent.getExtras().getString("message_string");
			XApplication.getLogger().info("push message:" + content);
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(content));
				int eventType = xpp.getEventType();
				boolean bChat = false;
				do{
					if(eventType == XmlPullParser.START_TAG){
						if("message".equals(xpp.getName())){
							Message msg = (Message)PacketParserUtils.parseMessage(xpp);
							MessageEvent me = (MessageEvent)msg.getExtension("event", "jabber:client");
							// A message without an event extension is treated as chat. If
							// friend-chat notifications are off, returning here skips the
							// notification for the whole payload.
							if(me == null){
								if(!XHSharedPreferenceDefine.getBoolValue(context, "set_notify_friendchat")){
									return;
								}
								if(!TextUtils.isEmpty(msg.getBody())){
									bChat = true;
									String userId = StringUtils.parseName(msg.getFrom());
									if(!TextUtils.isEmpty(userId)){
										// Example: a second body from the same sender moves its
										// count from 1 to 2. A sender whose name part parses empty
										// is not counted.
										Integer count = mMapUserIdToMessageCount.get(userId);
										mMapUserIdToMessageCount.put(userId, count == null ? 1 : count + 1);
									}
								}
							}else{
								// Only notice events count. Type 2 adds to the friend total and
								// type 3 to the share total; other types change nothing.
								if("notice".equals(me.mAttris.getAttributeValue("kind"))){
									if(!XHSharedPreferenceDefine.getBoolValue(context, "set_notify_dynamic")){
										return;
									}
									String type = me.mAttris.getAttributeValue("type");
									if("2".equals(type)){
										mFriendActionCount++;
									}else if("3".equals(type)){
										mShareActionCount++;
									}
								}
							}
						}
					}
					eventType = xpp.next();
				}while(eventType != XmlPullParser.END_DOCUMENT);
				int totalMessageCount = RecentChatManager.getInstance().getUnreadMessageTotalCount();
				int actionFriendCount = mFriendActionCount
						+ XHApplication.getAppPluginUnreadCount(RecentlyActionActivity.class.getName());
				int actionShareCount = mShareActionCount
						+ XHApplication.getAppPluginUnreadCount("");
				for(Integer msgcount : mMapUserIdToMessageCount.values()){
					totalMessageCount += msgcount;
				}
				StringBuffer sb = new StringBuffer();
				sb.append(context.getString(R.string.has_push_message));
				
				if(sb.length() > 0){
					NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification n = new Notification(R.drawable.ic_launcher, tickerflag?context.getString(R.string.push_new_msg) + " ":context.getString(R.string.push_new_msg)
							, System.currentTimeMillis());
					// Toggled before posting, so the next notification gets the other ticker form.
					tickerflag = !tickerflag;
					n.flags = Notification.FLAG_AUTO_CANCEL;
					long curTime = System.currentTimeMillis();
					// Example: posts 1500 ms apart leave the second one silent. mLastNotifyTime
					// still advances each time, so a steady stream under two seconds apart never
					// alerts after the first.
					boolean bNeedAlert = curTime - mLastNotifyTime > 2000;
					mLastNotifyTime = curTime;
					if(bNeedAlert){
						// Alert settings live in a preferences file named after the user stored
						// under user in the im file. With no user, the notification is posted
						// without sound or vibration.
						SharedPreferences loginSp = context.getSharedPreferences("im", Context.MODE_PRIVATE);
						String userId = loginSp.getString("user", null);
						if(!TextUtils.isEmpty(userId)){
							SharedPreferences sp = context.getSharedPreferences(userId,
									Context.MODE_PRIVATE);
							int noDisturbSet = sp.getInt("set_no_disturb", 0);
							Calendar c = Calendar.getInstance();
							c.setTime(new Date());
							int hour = c.get(Calendar.HOUR_OF_DAY);
							// set_no_disturb is an hour mask in which bit h set means quiet during
							// hour h. Example: mask 0x800000 has bit 23 set, so during hour 23 the
							// test is non-zero and nothing is added.
							if((1 << hour & noDisturbSet) == 0){
								// bChat is true if any message in the payload had a body, which
								// selects the chat sound setting over the news one. Vibration is
								// checked separately.
								if(bChat){
									if(sp.getBoolean("set_sound_friendchat", true))
										n.defaults |= Notification.DEFAULT_SOUND;
								}else{
									if(sp.getBoolean("set_sound_friend_lastestnews", true))
										n.defaults |= Notification.DEFAULT_SOUND;
								}
								if(sp.getBoolean("set_sound_shake", true))
									n.defaults |= Notification.DEFAULT_VIBRATE;
							}
						}
					}
					
					Intent mainIntent = new Intent(XApplication.getApplication(), MainActivity.class);
					// Tapping reopens MainActivity and clears activities above it.
					// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
					// request code 0.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent pi = PendingIntent.getActivity(XApplication.getApplication(),
							0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					n.setLatestEventInfo(context, context.getString(R.string.app_name),
							sb.toString(), pi);
					// Reusing NOTIFICATION_ID replaces the previous notification instead of
					// stacking, and lets the launch listener cancel it.
					nm.notify(NOTIFICATION_ID, n);
				}
			} catch (Exception e) {
				// Parse and posting failures are only printed. Counters raised before the failure
				// keep their increments.
				e.printStackTrace();
			}
		}else if(intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")){
			
			// For a bind with error code 0, response_params.user_id from the JSON content is sent
			// to XHIMSystem as token, with login false.
			String method = intent.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_msg", 0);
			String content = "";
			
			// content stays empty when the extra is missing. The bytes are decoded with the
			// platform default charset.
			if (intent.getByteArrayExtra("content") != null) {
			    content = new String(intent.getByteArrayExtra("content"));
			}
			
			if ("method_bind".equals(method)) {
				XApplication.getLogger().info("bind:" + content);
			    if (errorCode == 0) {
			    	try {
						JSONObject jsonContent = new JSONObject(content);
						JSONObject params = jsonContent.getJSONObject("response_params");
						String userid = params.getString("user_id");
						Intent serviceIntent = new Intent(context,XHIMSystem.class);
						serviceIntent.putExtra("token", userid);
						serviceIntent.putExtra("login", false);
						context.startService(serviceIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }else if(errorCode == 30607){
		        	Log.d("Bind Fail", "update channel token-----!");
		        }
			}
			
		}else if(intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")){
			
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
	}
}
