/*
 * Static helpers for an Android app: display text for ages, distances, relative times and places,
 * phone-number checks, in-place photo shrinking, a group-member action menu whose buttons depend
 * on roles, manifest meta-data lookup, and screen launches. Most launch helpers put an "id" and
 * other keys into a Bundle and pass it with the target activity class to
 * AndroidEventManager.runEvent under Launch_Activity_IN_GROUP. Many helpers reach resources and
 * toasts through the XApplication singleton, so the application must already be created. The class
 * keeps no state of its own.
 */
package com.garbenor.xiangyu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.XHttpPagination;
import com.garbenor.utils.FileHelper;
import com.garbenor.xiangyu.activity.FriendActivity;
import com.garbenor.xiangyu.activity.MerchantDetailActivity;
import com.garbenor.xiangyu.activity.OtherHomePageActivity;
import com.garbenor.xiangyu.activity.PhotoDetailActivity;
import com.garbenor.xiangyu.im.ui.ChatBubbleManager;
import com.garbenor.xiangyu.im.ui.XHCommonViewProviderDelegate;
import com.garbenor.xiangyu.model.Draft;
import com.garbenor.xiangyu.model.Fengcai;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class XHUtils {

	public static void setAgeAndSexViewShow(TextView view,String age,Sex sex){
		// Sex.MALE.equals(sex) is null-safe, so a null or any non-male value gets the woman
		// background.
		view.setText(age);
		view.setBackgroundResource(Sex.MALE.equals(sex)?
				R.drawable.profiles_age_man
				:R.drawable.profiles_age_woman);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static long parseServerTime(JSONObject jo){
		long servertime;
		// Expects a 14-digit "servertime" string covering year down to second; the result is in
		// epoch seconds, not milliseconds.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		try{
			servertime = df.parse(jo.getString("servertime")).getTime()/1000;
		}catch (Exception e) {
			e.printStackTrace();
			// A missing key or an unparsable value falls back to the device clock, so callers
			// never see an exception.
			servertime = System.currentTimeMillis()/1000;
		}
		return servertime;
	}
	
	public static String getDistanceShow(long distance){
		// 999 gives "999m"; 1500 gives "1.50km", with the decimal separator taken from the default
		// locale.
		return distance<1000?
				distance+"m"
				:String.format(Locale.getDefault(), "%.2f", distance/1000.0)+"km";				
	}
	
	public static String getTimeDistanceShow(long time){
		// Takes a future time in epoch seconds, and the hour count is truncated: 50 hours ahead
		// gives 2 days, and 23.9 hours gives 23 hours.
		int hour = (int) ((time*1000-System.currentTimeMillis())/(1000*60*60));
		return hour>=24?hour/24+XApplication.getApplication().getString(R.string.day):
			hour+XApplication.getApplication().getString(R.string.hour);		
	}
	
	public static String getTimeShow(long time,boolean bOnline){
		String ret = null;
		long ts = time;
		// Both 0 and -1 mean the time is unknown and take the same branch as a time of zero.
		ts = 0 == ts || -1 == ts ? 0 : ts;
		Context c = XApplication.getApplication();
		if(ts == 0){			
			ret = bOnline?
				c.getString(R.string.current_online):
					1+c.getString(R.string.minute)+c.getString(R.string.qian);
		}else{
			long delta = System.currentTimeMillis()/1000 - ts;
			// A time at or after the current clock counts as "now".
			if(delta <= 0){
				ret = bOnline?
					c.getString(R.string.current_online):
					1+c.getString(R.string.minute)+c.getString(R.string.qian);
			}else{
				delta /= 60;
				// Delta is in minutes here: 59 seconds truncates to 0 and still reads as 1 minute
				// ago. 7200 seconds becomes 120 minutes, then 2 hours.
				if(delta == 0){
					ret = 1+c.getString(R.string.minute)+c.getString(R.string.qian);
				}else if(delta < 60){
					ret = delta+c.getString(R.string.minute)+c.getString(R.string.qian);
				}else{
					delta /= 60;
					if(delta < 24){
						ret = delta+c.getString(R.string.hour)+c.getString(R.string.qian);
					}else{
						delta /= 24;
						ret = delta+c.getString(R.string.day)+c.getString(R.string.qian);
					}
				}
			}
		}
		return ret;
	}
	
	public static String getOnlineStatusShow(long online){
		return getTimeShow(online,true);
	}	
	
	public static boolean checkPhoneNumber(String msisdn){
		if(!isPhoneNumber(msisdn)){
			ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_phone_error);
			return false;
		}
		return true;
	}
	
	public static boolean isPhoneNumber(String msisdn){
		// Only emptiness, a length of 11 and a leading '1' are checked.
		return !TextUtils.isEmpty(msisdn) && msisdn.length()==11 && msisdn.startsWith("1");
	}
	
	public static void launchAviary(Activity activity,String path,int requestCode){
	}
	
	public static void compressBitmap(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only reads the dimensions into options and returns no bitmap.
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if(options.outWidth > 0){
			if(options.outWidth > 800){
				// Integer division: a width of 2000 gives a sample size of 2, and the decoder
				// rounds the sample size down to a power of two. For widths from 801 to 1599 the
				// size is 1, so the full image is decoded.
				options.inSampleSize = options.outWidth / 800;
				options.inJustDecodeBounds = false;
				try{
					bitmap = BitmapFactory.decodeFile(path, options);
					// Sampling alone can leave the width above 800 (1000 for the 2000 case), so
					// the result is scaled to exactly 800 and the height is kept in proportion.
					if(bitmap.getWidth()>800){
						int h = 800*bitmap.getHeight()/bitmap.getWidth();
						bitmap = Bitmap.createScaledBitmap(bitmap, 800, h, false);
					}
					// Overwrites the original file at quality 90; an out-of-memory error leaves
					// the file unchanged.
					FileHelper.saveBitmapToFile(path, bitmap, 90);
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	public static void launchHomePage(IDObject ido){
		Bundle b = new Bundle();
		b.putString("id", ido.getId());
		AndroidEventManager.getInstance().runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				OtherHomePageActivity.class,b);
	}
	
	public static String getLocationDesc(AMapLocation loc){
		String ret = "";
		Bundle locBundle = loc.getExtras();
		if(locBundle != null){
			// Spaces are removed from the "desc" extra; when the location has no extras, the
			// result is "".
			ret = locBundle.getString("desc").replaceAll(" ", "");
		}
		return ret;
	}
	
	public static String getAddressDesc(Address address){
		StringBuilder sb = new StringBuilder();
		// The parts are joined with no separators, and StringBuilder appends a null part as the
		// text "null".
		sb.append(address.getCountryName())
			.append(address.getAdminArea())
			.append(address.getLocality())
			.append(address.getFeatureName());
		return sb.toString();
	}
	
	public static void checkUseBubble(){
		// Fetches the user's props from the server only when the current bubble id is reported as
		// unknown.
		if(ChatBubbleManager.isUseBubbleIdUnkonwn(XHCommonViewProviderDelegate.getUseBubbleID())){
			AndroidEventManager.getInstance().pushEvent(XHEventCode.HTTP_GetMyPropsEx);
		}
	}
	public static Dialog createGroupMemberDialog(Context context,int myRole,boolean bMe,int targetRole,
			View.OnClickListener listener){
		Dialog dialog = new Dialog(context);
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_group_avatarmenu, null);
		// The same listener handles every button, so it must tell them apart by view id.
		root.findViewById(R.id.btnLook).setOnClickListener(listener);
		root.findViewById(R.id.btnRiseAdmin).setOnClickListener(listener);
		root.findViewById(R.id.btnKick).setOnClickListener(listener);
		root.findViewById(R.id.btnForbid).setOnClickListener(listener);
		root.findViewById(R.id.btnTalk).setOnClickListener(listener);
		root.findViewById(R.id.btnReport).setOnClickListener(listener);
		root.findViewById(R.id.btnCancel).setOnClickListener(listener);
		// Viewing yourself leaves only Look and Cancel.
		if(bMe){
			root.findViewById(R.id.btnRiseAdmin).setVisibility(View.GONE);
			root.findViewById(R.id.btnKick).setVisibility(View.GONE);
			root.findViewById(R.id.btnForbid).setVisibility(View.GONE);
			root.findViewById(R.id.btnTalk).setVisibility(View.GONE);
			root.findViewById(R.id.btnReport).setVisibility(View.GONE);
		}else{
			// With myRole 2, promoting is hidden, and kick and forbid stay only when targetRole is
			// 1.
			if(myRole == 2){
				root.findViewById(R.id.btnRiseAdmin).setVisibility(View.GONE);
				if(targetRole != 1){
					root.findViewById(R.id.btnKick).setVisibility(View.GONE);
					root.findViewById(R.id.btnForbid).setVisibility(View.GONE);
				}
			}else if(myRole == 1){
				root.findViewById(R.id.btnRiseAdmin).setVisibility(View.GONE);
				root.findViewById(R.id.btnKick).setVisibility(View.GONE);
				root.findViewById(R.id.btnForbid).setVisibility(View.GONE);
			}else{
				if(targetRole == 2){
					((TextView)root.findViewById(R.id.btnRiseAdmin)).setText(R.string.group_cancel_admin);
				}				
			}
		}
		dialog.setContentView(root);
		// The width is set after setContentView so the dialog spans the whole screen width.
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = XApplication.getScreenWidth();
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

	public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        // Returns null for null input, an unknown package, no meta-data, or a key that is missing
        // or not a string value.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }

	public static void showInputMethod(final Context context,final EditText et){
		et.requestFocusFromTouch();
		// Posting defers the keyboard request to the view's message queue, so it runs after the
		// focus request.
		et.post(new Runnable() {
					
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(et, 0);
					}
				});
	}
	
	public static void showUpgrateVipDialog(BaseActivity activity,int msgTextId){
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		activity.showYesNoDialog(R.string.now_upgrate, R.string.next_time, msgTextId, onClick);
	}
	
	public static boolean canChat(Fengcai fengcai){
		if(!fengcai.isChat()){
			ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_other_set_not_disturb);
			return false;
		}
		return true;
	}
	
	public static String getHttpLast(XHttpPagination p){
		if(p == null){
			return "";
		}
		// Callers must pass an HttpPageParam; any other XHttpPagination fails the cast with a
		// ClassCastException.
		return ((HttpPageParam)p).getLast();
	}
	
	public static void launchUserHomePage(Object obj){
		// Null and non-IDObject arguments are ignored without any feedback.
		if(obj != null && (obj instanceof IDObject)){
			IDObject ido = (IDObject) obj;
			Bundle b = new Bundle();
			b.putString("id", ido.getId());
			AndroidEventManager.getInstance().runEvent(XHEventCode.Launch_Activity_IN_GROUP,
					OtherHomePageActivity.class, b);
		}
	}
	
	public static void launchMerchantHomePage(String id){
		// Opens the merchant screen with only the id; the overload below also passes a "page"
		// number.
		launchIDActivity(id, MerchantDetailActivity.class);
	}
	
	public static void launchMerchantHomePage(String id,int page){
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putInt("page", page);
		AndroidEventManager.getInstance().runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				MerchantDetailActivity.class,b);
	}
	
	public static <T> void launchIDActivity(String id,Class<T> cls){
		Bundle b = new Bundle();
		b.putString("id", id);
		AndroidEventManager.getInstance().runEvent(XHEventCode.Launch_Activity_IN_GROUP, cls,b);
	}
	
	public static String[] getMerchantTypePhotos(int type){
		// Types 1 to 4 each have their own photo array; any other value uses the default array.
		return type==1?XApplication.getApplication().getResources().getStringArray(R.array.merchant_type1_photos)
				:type==2?XApplication.getApplication().getResources().getStringArray(R.array.merchant_type2_photos)
				:type==3?XApplication.getApplication().getResources().getStringArray(R.array.merchant_type3_photos)
				:type==4?XApplication.getApplication().getResources().getStringArray(R.array.merchant_type4_photos)
				:XApplication.getApplication().getResources().getStringArray(R.array.merchant_type_photos_default);
	}
	
	public static int getRatingBarProgress(float ratingstar){
		// The cast truncates: 3.5 gives 35, and 4.25 gives 42.
		return (int) (ratingstar*10);
	}
	
	public static void launchUploadMerchantPhotoActivity(String merchantId,
			String path,int type,boolean isvideo){
		Bundle bundle = new Bundle();
		bundle.putString("id", merchantId);
		bundle.putString("path", path);
		bundle.putInt("main_classify", type);
		bundle.putBoolean("isNew", true);
		bundle.putBoolean("upload", true);	
		// The "type" key carries the video flag, not main_classify.
		bundle.putBoolean("type", isvideo);
		if(!isvideo){
			// Photos are shrunk in place on the calling thread before the screen opens; videos are
			// passed through unchanged.
			XHUtils.compressBitmap(path);
		}
		AndroidEventManager.getInstance().runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				PhotoDetailActivity.class, bundle);
	}
	
	public static void launchUploadMerchantPhotoActivity(Draft draft){
		Bundle bundle = new Bundle();
		bundle.putSerializable("draft", draft);
		bundle.putString("id", draft.merchantId);
		// This overload uses the key "new" rather than "isNew", and passes the draft instead of a
		// path and type.
		bundle.putBoolean("new", true);
		bundle.putBoolean("upload", true);	
		AndroidEventManager.getInstance().runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				PhotoDetailActivity.class, bundle);
	}
	
	public static void launchFriendShareActivity(String text,String imageUrl,int imgtext_subType,String imgtext_value) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("send", true);
		bundle.putString("pic", imageUrl);
		bundle.putString("text", text);
		bundle.putInt("subtype", imgtext_subType);
		bundle.putString("value", imgtext_value);
		AndroidEventManager.getInstance().runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				FriendActivity.class, bundle);
	}
	
	public static String getPersonalInfoShowText(int id,String s){
		if(TextUtils.isEmpty(s)){
			return "";
		}else{
			String[] t;
			try {
				// s holds 1-based indexes into the string array resource id: "2,5" gives r[1] and
				// r[4] joined as "r[1],r[4]".
				t = s.split(",");
				if(t != null){	
					String[] r = XApplication.getApplication().getResources().getStringArray(id);
					StringBuffer sb = new StringBuffer();
					for (String string : t) {		
						int index = Integer.parseInt(string)-1;
						// Values of 0 or below are skipped; a non-number or an index past the
						// array end goes to the catch and gives "".
						if(index >= 0){	
							sb.append(r[index]).append(",");
						}
					}
					if(sb.length() > 0){
						// Drops the trailing comma; if every entry was skipped, the method falls
						// through to "".
						return sb.substring(0, sb.length()-1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}
	
	
	public static String getWeiboUrl(HashMap<String, Object> param){
		// Appends the profile_url value to the fixed base address; a missing value appears as
		// "null".
		return "http://weibo.com/"+(String)param.get("profile_url");
	}
	
}
