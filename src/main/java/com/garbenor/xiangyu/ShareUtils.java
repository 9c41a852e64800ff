/*
 * Holds the three ShareSDK platforms in static fields set by init, and one SDK listener that all
 * three report to. That listener passes each callback on to the registered listeners on the main
 * thread, shows share toasts, and on authorization pushes a bind event, directly for QZone and
 * after a user-info request for Sina. A successful share pushes a notify event that
 * NotifyShareRunner, registered by init, turns into an HTTP post. doShare picks the platform and
 * share parameters from a numeric id and appends the download link to the text. init must run
 * before doShare, since doShare uses the static platforms.
 */
package com.garbenor.xiangyu;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.activity.AboutActivity;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ShareUtils {
	
	private final static String Url_download = "http://www.downloads.example/?m=Download&a=index";
	
	public static Platform Sina;
	public static Platform Qzone;
	public static Platform Tencent;
	
	public static void init(Context context){
		Sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		Qzone = ShareSDK.getPlatform(context, QZone.NAME);
		Tencent = ShareSDK.getPlatform(context, TencentWeibo.NAME);
		
		// All three platforms share one listener, which tells them apart by identity.
		Sina.setPlatformActionListener(mListener);
		Qzone.setPlatformActionListener(mListener);
		Tencent.setPlatformActionListener(mListener);
		
		// Without this registration the notify event pushed after a successful share would have no
		// runner.
		AndroidEventManager.getInstance().registerEventRunner(XHEventCode.HTTP_NotifyShareThird, new NotifyShareRunner());
	}
	
	/**
	 * Listeners are notified in insertion order; one added twice is called twice, and remove drops
	 * only its first occurrence.
	 */
	static List<PlatformActionListener> mListeners = new LinkedList<PlatformActionListener>();
	
	private static PlatformActionListener mListener = new PlatformActionListener() {
		
		@Override
		public void onError(final Platform pf, final int action, final Throwable e) {
			e.printStackTrace();
			// Passing the callback on through the main-thread handler lets listeners such as
			// ShareHelper touch views.
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					for(PlatformActionListener l:mListeners)
						l.onError(pf, action, e);
				}
			});
			if(action == Platform.ACTION_SHARE){
				if(pf == Sina){
					ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_share_sina_fail);
				}else if(pf == Tencent){
					ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_share_tecent_fail);
				}
			}
		}
		
		public void onComplete(final Platform pf,final int action,final HashMap<String, Object> res) {
			System.out.println("complete pf:"+pf+" action = "+action);
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					for(PlatformActionListener l:mListeners)
						l.onComplete(pf, action, res);
				}
			});
			// Type "1" is Sina and "2" is QZone; Tencent leaves type null and binds nothing.
			if(action == Platform.ACTION_AUTHORIZING){
				String type = null;
				if(pf == Sina){
					type = "1";
				}else if(pf == Qzone){
					type = "2";
				}
				if(type != null){
					// Sina's showUser(null) asks for the profile; its ACTION_USER_INFOR completion
					// re-enters this listener and pushes the bind event with name, description and
					// profile url.
					if(pf == Sina){
						// Sina is bound once its user info arrives
						XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
							
							@Override
							public void run() {
								pf.showUser(null);
							}
						});
					}else{
						// Copied into a final local so the anonymous Runnable can read it.
						final String t = type;
						XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
							
							@Override
							public void run() {
								AndroidEventManager.getInstance().pushEvent(XHEventCode.HTTP_BindThird, t, pf.getDb().getUserId(),pf.getDb().get("nickname"));
							}
						});
					}
				}
			}else if(action == Platform.ACTION_USER_INFOR){
				// Hard-coded to type "1" because showUser is requested only for Sina in this
				// class.
				String name = (String)res.get("name");
				String sign = (String)res.get("description");
				String url = XHUtils.getWeiboUrl(res);
				AndroidEventManager.getInstance().pushEvent(XHEventCode.HTTP_BindThird, "1", pf.getDb().getUserId(), name, sign, url);
			}else if(action == Platform.ACTION_SHARE){
				if(pf == Sina){
					ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_share_sina_success);
				}else if(pf == Tencent){
					ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_share_tecent_success);
				}else if(pf == Qzone){
					ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_share_qzone_success);
				}
				
				// Pushed after every successful share, whichever platform sent it.
				AndroidEventManager.getInstance().pushEvent(XHEventCode.HTTP_NotifyShareThird);
			}
		}
		
		public void onCancel(final Platform pf,final int action) {
			System.out.println("cancel pf:"+pf+" action:"+action);
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					for(PlatformActionListener l:mListeners)
						l.onCancel(pf, action);
				}
			});
		}
	};
	
	/**
	 * Ids are 1 Sina, 2 Tencent, 3 QZone and 5 SMS; any other id only strips brackets and shares
	 * nothing. For example "【News】today" becomes "Newstoday".
	 */
	public static void doShare(int pf,String content,String pic){
		// SMS (5) keeps the brackets
		if(pf != 5)
			content = content.replaceAll("【", "").replaceAll("】", "");
		
		if(pf == 1){
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			// The link is appended with no separator, so it follows the last character of the
			// content directly.
			sp.text = content+Url_download;
			sp.imageUrl = pic;
			Sina.share(sp);
		}else if(pf == 2){
			TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
			sp.text = content+Url_download;
			sp.imageUrl = pic;
			Tencent.share(sp);
		}else if(pf == 3){
			// QZone also gets the app name as title, site and comment, with the title linked to
			// the download link and the site linked to the official website.
			QZone.ShareParams sp = new QZone.ShareParams();
			sp.title = XApplication.getApplication().getString(R.string.app_name);
			sp.text = content+Url_download;
			sp.titleUrl = Url_download; // 标题的超链接
			sp.site = XApplication.getApplication().getString(R.string.app_name);		
			sp.siteUrl = AboutActivity.OFFICIAL_WEBSITE;
			sp.comment = XApplication.getApplication().getString(R.string.app_name);
			sp.imageUrl = pic;
			Qzone.share(sp);
		}else if(pf == 5){
			ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
			sp.address = "";
			sp.text = content+Url_download;
			// The SMS platform is fetched on each call rather than kept in a static field, and is
			// not given mListener here.
			Platform sm = ShareSDK.getPlatform(XApplication.getApplication(), ShortMessage.NAME);
			sm.share(sp);
		}
	}
	
	public static void addListener(PlatformActionListener l){
		mListeners.add(l);
	}
	
	public static void removeListener(PlatformActionListener l){
		mListeners.remove(l);
	}
	
	/**
	 * Run by the event manager for the notify event; it calls the inherited doPost with null
	 * parameters.
	 */
	private static class NotifyShareRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String url = "http://admin.downloads.example/api/api.php?m=Store&a=share";
			doPost(url, null);
		}
		
	}
}
