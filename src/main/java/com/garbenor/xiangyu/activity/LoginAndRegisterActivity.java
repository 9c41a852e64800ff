/*
 * Entry screen that offers email login, email registration, or login through Sina Weibo or QZone
 * via ShareSDK. Tapping a platform icon clears its stored account and requests the user profile.
 * The shared listener turns the platform user id into a login string and pushes
 * HTTP_CheckIsRegister with type, loginuser and token. onEventRunEnd then either opens third-party
 * registration or, on status -1, pushes HTTP_GeneralLogin, whose success logs into IM and opens
 * MainActivity. Profile fields captured by the listener are kept in fields for the registration
 * screen.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.Encrypter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;

import java.util.HashMap;

public class LoginAndRegisterActivity extends XHBaseActivity {

	/**
	 * Filled in onCreate; the listener compares the callback platform by reference against these
	 * two to choose the type code.
	 */
	private Platform Sina, Qzone;
	/**
	 * Sent as the extra argument of HTTP_CheckIsRegister so that onEventRunEnd reacts only to
	 * checks this activity pushed.
	 */
	private String ID;
	/**
	 * Written by the listener and passed to third-party registration; the QZone path sets only the
	 * name, so sign and url keep any earlier value.
	 */
	private String mWeiboName, mWeiboSign, mWeiboUrl;
	private PlatformActionListener mListener = new PlatformActionListener() {
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			System.out.println("complete pf:" + platform + " action = " + action);
			// Dialog calls go through the main-thread handler because these callbacks are not
			// assumed to run on the UI thread.
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {

				@Override
				public void run() {
					dismissProgressDialog();
				}
			});
			String useridString = platform.getDb().getUserId();
			final HashMap<String, String> params = new HashMap<String, String>();
			// Format is "<userid>-<SHA1 of userid plus a fixed suffix>"; onEventRunEnd recovers
			// the user id as the text before the last '-', e.g. "123-<hash>" gives "123".
			final String loginuser = useridString + "-" + Encrypter.encryptBySHA1(useridString + "12345678901234567890");
			// Type "3" means Sina and "4" means QZone; for any other action except authorizing,
			// the check is still sent but without a "type" entry.
			if (action == Platform.ACTION_USER_INFOR) {
				if (platform == Sina) {
					params.put("type", "3");
					mWeiboName = (String) res.get("name");
					mWeiboSign = (String) res.get("description");
					mWeiboUrl = XHUtils.getWeiboUrl(res);
				} else if (platform == Qzone) {
					params.put("type", "4");
					mWeiboName = (String) res.get("nickname");
				}
			} else if (action == Platform.ACTION_AUTHORIZING) {
				// Finishing authorization alone sends no request.
				return;
			}
			// params is final so this runnable can capture it; loginuser and token are added on
			// the main thread just before the event is pushed.
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {

				@Override
				public void run() {
					showProgressDialog();
					params.put("loginuser", loginuser);
					params.put("token", platform.getDb().getToken());
					mEventManager.pushEvent(XHEventCode.HTTP_CheckIsRegister, params, ID);
				}
			});
		}

		public void onError(Platform platform, int action, Throwable t) {
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {

				@Override
				public void run() {
					dismissProgressDialog();
				}
			});
			// Errors are only logged; the user must tap the icon again.
			t.printStackTrace();
		}

		public void onCancel(Platform platform, int action) {
			System.out.println("cancel pf:" + platform + " action:" + action);
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {

				@Override
				public void run() {
					dismissProgressDialog();
				}
			});

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ID = getClass().toString();
		findViewById(R.id.tvLogin).setOnClickListener(this);
		findViewById(R.id.tvRegister).setOnClickListener(this);
		findViewById(R.id.ivWb).setOnClickListener(this);
		findViewById(R.id.ivQQ).setOnClickListener(this);

		// The SDK is initialised before getPlatform; one listener is attached to both platforms so
		// a single set of callbacks handles either login.
		ShareSDK.initSDK(this);
		Sina = ShareSDK.getPlatform(LoginAndRegisterActivity.this, SinaWeibo.NAME);
		Qzone = ShareSDK.getPlatform(LoginAndRegisterActivity.this, QZone.NAME);
		Sina.setPlatformActionListener(mListener);
		Qzone.setPlatformActionListener(mListener);

		// Registration is what routes these event codes to onEventRunEnd.
		addAndManageEventListener(XHEventCode.MainActivityLaunched);
		addAndManageEventListener(XHEventCode.HTTP_GeneralLogin);
		addAndManageEventListener(XHEventCode.HTTP_CheckIsRegister);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);

		baseAttribute.mHasTitle = false;
	}

	public static void launch(final Activity ac) {
		Intent it = new Intent(ac, LoginAndRegisterActivity.class);
		ac.startActivity(it);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLogin:
			LoginActivity.launch(this);
			break;
		case R.id.tvRegister:
			EmailRegisterActivity.launch(this);
			break;
		case R.id.ivWb:
			// Clearing the stored account makes showUser go through authorization again instead of
			// reusing cached credentials.
			Sina.removeAccount();
			Sina.showUser(null);
			// Dismissed by whichever listener callback fires.
			showProgressDialog();
			break;
		case R.id.ivQQ:
			Qzone.removeAccount();
			Qzone.showUser(null);
			showProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);

		if (event.getEventCode() == XHEventCode.HTTP_GeneralLogin) {
			dismissProgressDialog();
			if (event.isSuccess()) {
				// Parameter 1 is loginuser because HTTP_GeneralLogin is pushed as (type,
				// loginuser, token); return values 0 and 1 are the IM user and password.
				String mLogUser = (String) event.getParamAtIndex(1);
				String mimuser = (String) event.getReturnParamAtIndex(0);
				String mimpwd = (String) event.getReturnParamAtIndex(1);
				int index = mLogUser.lastIndexOf("-");
				String luid = mLogUser.substring(0, index);

				XHApplication.imLogin(mimuser, mimpwd, luid);
				MainActivity.launch(this);
			}
		} else if (event.getEventCode() == XHEventCode.HTTP_CheckIsRegister && ID.equals(event.getParamAtIndex(1))) {
			final HashMap<String, String> params = (HashMap<String, String>) event.getParamAtIndex(0);
			// Status is read before the success check and only consulted on failure.
			int statues = (int) event.getReturnParamAtIndex(0);
			if (event.isSuccess()) {
				dismissProgressDialog();
				String type = params.get("type");
				EmailRegisterActivity.launchUseThirdPart(this, type, params.get("loginuser"), mWeiboName, mWeiboSign,
						mWeiboUrl);
			} else if (statues == -1) {
				// Status -1 leads to a general login reusing the type, loginuser and token from
				// the original check.
				mEventManager.pushEvent(XHEventCode.HTTP_GeneralLogin, params.get("type"), params.get("loginuser"),
						params.get("token"));
			} else {
				// Any other failure just closes the dialog.
				dismissProgressDialog();
			}
		}
	}

}
