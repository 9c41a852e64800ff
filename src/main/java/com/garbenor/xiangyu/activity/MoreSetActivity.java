/*
 * Settings menu: onCreate wires each row to onClick and registers CommonHttpRunner as the runner
 * for HTTP_SetDefaultSet. Simple rows open sub-screens through the event manager. Clear cache,
 * logout and reset defaults each ask for yes/no confirmation first. Reset pushes
 * HTTP_SetDefaultSet, and "check update" pushes HTTP_CheckUpdate. onEventRunEnd reacts to both
 * results: a successful reset makes each settings screen reset its stored configuration, and an
 * update result either shows the update dialog or a toast saying the version is current.
 */
package com.garbenor.xiangyu.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.FilePaths;
import com.garbenor.core.XApplication;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.UpdateInfo;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

public class MoreSetActivity extends XHBaseActivity{
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.more_set;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the "help" button that onTitleRightButtonClicked answers
		addTextButtonInTitleRight(R.string.service);
		findViewById(R.id.soundset).setOnClickListener(this);
		findViewById(R.id.positionset).setOnClickListener(this);
		findViewById(R.id.mydraftbox).setOnClickListener(this);
		findViewById(R.id.nodisturb).setOnClickListener(this);
		findViewById(R.id.cacheclear).setOnClickListener(this);
		findViewById(R.id.change_passwd).setOnClickListener(this);
		findViewById(R.id.btnresumeset).setOnClickListener(this);
		findViewById(R.id.btnlogout).setOnClickListener(this);
		findViewById(R.id.tvAuth).setOnClickListener(this);
		findViewById(R.id.tvAbout).setOnClickListener(this);
		findViewById(R.id.tvUpdate).setOnClickListener(this);
		// The runner has to be registered before resetDefault can push this event; it performs the
		// server GET in CommonHttpRunner.onEventRun.
		mEventManager.registerEventRunner(XHEventCode.HTTP_SetDefaultSet, new CommonHttpRunner());
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// After the server accepts the reset, the local sound, position, no-disturb, push and lock
		// settings are reset through each screen's ResetConfig. A failed reset shows no message.
		if(event.getEventCode() == XHEventCode.HTTP_SetDefaultSet){
			if(event.isSuccess()){
				mToastManager.show(R.string.set_success);
				SetSoundActivity.ResetConfig(this);
				SetPositionActivity.ResetConfig(this);
				resetConfig();
				SetNoDisturbActivity.ResetConfig(this);
				SetPushActivity.ResetConfig(this);
				SetLockActivity.ResetConfig();
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_CheckUpdate){
			if(event.isSuccess()){
				UpdateInfo info = (UpdateInfo)event.getReturnParamAtIndex(0);
				// bUpdate chooses between the update dialog and the "already newest" toast; a
				// failed check shows nothing.
				if(info.bUpdate){
					UserServiceActivity.ShowUpdateInfo(this, info);
				}else{
					mToastManager.show(R.string.toast_version_is_new);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.soundset){
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, SetSoundActivity.class);
		}else if(id == R.id.positionset){
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, SetPositionActivity.class);
		}else if(id == R.id.mydraftbox){
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, DraftPhotoActivity.class);
		}else if(id == R.id.nodisturb){
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, SetNoDisturbActivity.class);
		}else if(id == R.id.cacheclear){
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button acts. The deletion runs on a background thread
					// while the progress dialog is up, and onPostExecute dismisses the dialog on
					// the main thread.
					if(which == DialogInterface.BUTTON_POSITIVE){
						showProgressDialog();
						new AsyncTask<Void, Void, Void>(){

							@Override
							protected Void doInBackground(Void... params) {
								// Three caches are cleared in turn: the URL file cache, the
								// "cameras" folder under the external cache path, and
								// FinalBitmap's image cache.
								FileHelper.deleteFolder(FilePaths.getUrlFileCachePath(null));
								FileHelper.deleteFolder(SystemUtils.getExternalCachePath(XApplication.getApplication()) + File.separator + "cameras");
								FinalBitmap.create(XApplication.getApplication()).clearCache();
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								dismissProgressDialog();
							}
							
							
						}.execute();
					}
				}
			};
			showYesNoDialog(R.string.sure_clear_cache, listener);
			
		}else if(id == R.id.change_passwd){
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, ChangePasswdActivity.class);
		}
		else if(id == R.id.btnresumeset){
			resetDefault();
		}else if(id == R.id.btnlogout){
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On confirmation the session is logged out, the login screen is launched, and
					// then LoginActivityLaunched is fired for any listeners.
					if(which == DialogInterface.BUTTON_POSITIVE){
						XHApplication.logout();
						LoginAndRegisterActivity.launch(MoreSetActivity.this);
						mEventManager.runEvent(EventCode.LoginActivityLaunched);
					}
				}
			};
			showYesNoDialog(R.string.sure_logout, listener);
		}else if(id == R.id.tvAuth){
			launchActivity(AuthActivity.class, null);
		}else if(id == R.id.tvAbout){
			launchActivity(AboutActivity.class, null);			
		}else if(id == R.id.tvUpdate){
			pushEvent(XHEventCode.HTTP_CheckUpdate);
		}
	}
	/**
	 * Only asks for confirmation; the server call itself happens when the pushed event reaches
	 * CommonHttpRunner.
	 */
	private void resetDefault(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					pushEvent(XHEventCode.HTTP_SetDefaultSet);
				}
			}
		};
		showYesNoDialog(R.string.sure_reset_default, listener);
	}
	private static class CommonHttpRunner extends HttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			// Success means only that doGet returned a non-null JSON object; its content is not
			// examined, and any other event code is left untouched.
			if(event.getEventCode() == XHEventCode.HTTP_SetDefaultSet){
				JSONObject jo = doGet("http://admin.example/api/api.php?m=Set&a=setdefault");
				if(jo != null){
					event.setSuccess(true);
				}
			}
		}
		
		
	}

	private void resetConfig() {
		
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// The title button opens UserServiceActivity before the base handler runs.
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, UserServiceActivity.class);
		super.onTitleRightButtonClicked(v);
	}
}
