/*
 * Binds the share-settings view's login labels, user labels and checkboxes for Sina, Tencent and
 * QZone to the static platforms held by ShareUtils. The constructor looks up each platform's
 * views, wires its login label to onClick and sets visibility from the platform's auth state, then
 * adds itself to ShareUtils's listener list, so destroy must be called to take it out again.
 * Clicking a login label starts authorization; ShareUtils relays the SDK result to onComplete,
 * which refreshes that platform's views. startShare sends the content to every checked platform
 * through ShareUtils.doShare.
 */
package com.garbenor.xiangyu;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;

import java.util.HashMap;

public class ShareHelper implements View.OnClickListener,PlatformActionListener{
	
	
	private TextView mTextViewSinaUser;
	private TextView mTextViewSinaLogin;
	private CheckBox mCheckBoxSina;
	/**
	 * Read once when the instance is built, so ShareUtils.init must already have run; a later init
	 * would not change this field.
	 */
	private Platform mSina = ShareUtils.Sina;
	
	private TextView mTextViewTecentUser;
	private TextView mTextViewTecentLogin;
	private CheckBox mCheckBoxTecent;
	private Platform mTecent;
	
	/**
	 * The RenRen views and platform are not assigned in the constructor and stay null; the code
	 * that reads them tests for null or compares by identity.
	 */
	private TextView mTextViewRenRenUser;
	private TextView mTextViewRenRenLogin;
	private CheckBox mCheckBoxRenRen;
	private Platform mRenRen;
	
	private TextView mTextViewQZoneUser;
	private TextView mTextViewQZoneLogin;
	private CheckBox mCheckBoxQZone;
	private Platform mQZone;
	
	public ShareHelper(View viewShares){
		mTextViewSinaUser = (TextView)viewShares.findViewById(R.id.tvSinaUser);
		mTextViewSinaLogin = (TextView)viewShares.findViewById(R.id.tvSinaLogin);
		mCheckBoxSina = (CheckBox)viewShares.findViewById(R.id.cbSina);
		initStatus(mSina, mTextViewSinaLogin, mTextViewSinaUser, mCheckBoxSina);
		
		mTecent = ShareUtils.Tencent;
		mTextViewTecentUser = (TextView)viewShares.findViewById(R.id.tvTecentUser);
		mTextViewTecentLogin = (TextView)viewShares.findViewById(R.id.tvTecentLogin);
		mCheckBoxTecent = (CheckBox)viewShares.findViewById(R.id.cbTecent);
		initStatus(mTecent, mTextViewTecentLogin, mTextViewTecentUser, mCheckBoxTecent);
		
		mQZone = ShareUtils.Qzone;
		mTextViewQZoneUser = (TextView)viewShares.findViewById(R.id.tvQQSpaceUser);
		mTextViewQZoneLogin = (TextView)viewShares.findViewById(R.id.tvQQSpaceLogin);
		mCheckBoxQZone = (CheckBox)viewShares.findViewById(R.id.cbQQSpace);
		initStatus(mQZone, mTextViewQZoneLogin, mTextViewQZoneUser, mCheckBoxQZone);
		
		// Registered last, after every view it updates exists; the static list keeps this helper
		// and its views reachable until destroy removes it.
		ShareUtils.addListener(this);
	}
	public void destroy(){
		ShareUtils.removeListener(this);
	}
	
	protected void initStatus(final Platform pf,final TextView tvLogin,final TextView tvUser,final CheckBox cb){
		tvLogin.setOnClickListener(this);
		updateStatus(pf, tvLogin, tvUser, cb);
	}
	
	/**
	 * A valid platform hides the login label and shows the checkbox plus "(nickname)"; otherwise
	 * the checkbox is hidden and unchecked, so startShare skips a platform that is not authorized.
	 */
	protected void updateStatus(final Platform pf,final TextView tvLogin,final TextView tvUser,final CheckBox cb){
		if(pf.isValid()){
			tvLogin.setVisibility(View.GONE);
			tvUser.setText("("+pf.getDb().get("nickname")+")");
			cb.setVisibility(View.VISIBLE);
		}else{
			tvLogin.setVisibility(View.VISIBLE);
			cb.setVisibility(View.GONE);
			cb.setChecked(false);
		}
	}
	
	public void startShare(String content,String imagePath){
		// A 200-character text becomes its first 140 characters plus "...", 143 in all; doShare
		// then appends the download link, so the posted text is longer still.
		if(!TextUtils.isEmpty(content) && content.length() > 140){
			content = content.substring(0,140)+"...";
		}
		
		// platform ids for doShare: 1 Sina, 2 Tencent, 3 QZone
		if(mCheckBoxSina.isChecked())
			ShareUtils.doShare(1, content,imagePath);
		// Each checked platform is shared on its own; results come back later through ShareUtils's
		// listener, not as return values.
		if(mCheckBoxTecent.isChecked()){
			ShareUtils.doShare(2, content,imagePath);
		}
		if(mCheckBoxQZone.isChecked()){
			ShareUtils.doShare(3, content,imagePath);
		}
	}
	
	public boolean hasChecked(){
		// RenRen counts only when its checkbox exists, through the null-safe isRenRenChecked.
		return mCheckBoxSina.isChecked() || mCheckBoxTecent.isChecked() || isRenRenChecked() || mCheckBoxQZone.isChecked();
	}
	
	public boolean isSinaChecked(){
		return mCheckBoxSina.isChecked();
	}
	
	public boolean isTecentChecked(){
		return mCheckBoxTecent.isChecked();
	}
	
	public boolean isRenRenChecked(){
		return mCheckBoxRenRen != null && mCheckBoxRenRen.isChecked();
	}
	
	public boolean isQzoneChecked(){
		return mCheckBoxQZone.isChecked();
	}
	
	/**
	 * One listener serves every checkbox, so it must tell them apart by the button it is given.
	 */
	public void setCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener){
		mCheckBoxSina.setOnCheckedChangeListener(listener);
		mCheckBoxTecent.setOnCheckedChangeListener(listener);
		if(mCheckBoxRenRen != null){
			mCheckBoxRenRen.setOnCheckedChangeListener(listener);
		}
		mCheckBoxQZone.setOnCheckedChangeListener(listener);
	}
	
	@Override
	public void onClick(View v) {
		// Only the login labels are registered here, through initStatus.
		switch (v.getId()) {
		case R.id.tvSinaLogin:
			mSina.authorize();
			break;
		case R.id.tvTecentLogin:
			mTecent.authorize();
			break;
		case R.id.tvQQSpaceLogin:
			mQZone.authorize();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCancel(Platform pf, int action) {
	}
	
	@Override
	public void onComplete(final Platform pf, int action,
			HashMap<String, Object> res) {
		// Only authorization results refresh the views; the work is posted so view changes run on
		// the main thread.
		if(action == Platform.ACTION_AUTHORIZING){
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					// Compared by identity with the same Platform objects ShareUtils holds and
					// reports.
					if(pf == mSina){
						updateStatus(mSina, mTextViewSinaLogin, mTextViewSinaUser, mCheckBoxSina);
					}else if(pf == mTecent){
						updateStatus(mTecent, mTextViewTecentLogin, mTextViewTecentUser, mCheckBoxTecent);
					}else if(pf == mRenRen){
						updateStatus(mRenRen, mTextViewRenRenLogin, mTextViewRenRenUser, mCheckBoxRenRen);
					}else if(pf == mQZone){
						updateStatus(mQZone, mTextViewQZoneLogin, mTextViewQZoneUser, mCheckBoxQZone);
					}
				}
			});
		}
	}
	@Override
	public void onError(Platform pf, int action, Throwable e) {
		// Only share failures are toasted here, using the failing platform's context.
		if(action == Platform.ACTION_SHARE){
			if(pf == mSina){
				ToastManager.getInstance(pf.getContext()).show(R.string.toast_share_sina_fail);
			}else if(pf == mTecent){
				ToastManager.getInstance(pf.getContext()).show(R.string.toast_share_tecent_fail);
			}else if(pf == mRenRen){
				ToastManager.getInstance(pf.getContext()).show(R.string.toast_share_renren_fail);
			}else if(pf == mQZone){
				ToastManager.getInstance(pf.getContext()).show(R.string.toast_share_qzone_fail);
			}
		}
	}
}
