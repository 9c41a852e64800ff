package com.garbenor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;
import java.util.regex.Pattern;

public class SystemUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * The density is the system's (the app's own): an activity's field initializer calls this
	 * before the activity has its context (Around_SendMsgActivity).
	 */
	public static int dipToPixel(Context context, int dip){
		return (int)(dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The app's cache folder on external storage, or its internal cache folder when there is none.
	 */
	public static String getExternalCachePath(Context context){
		File dir = context.getExternalCacheDir();
		if(dir == null){
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getVersionName(Context context){
		try{
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		}catch(Exception e){
			return "";
		}
	}

	/**
	 * The device's ANDROID_ID, or else a random id made once and kept in the app's preferences.
	 */
	public static String getDeviceUUID(Context context){
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(TextUtils.isEmpty(id)){
			SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
			id = sp.getString("uuid", null);
			if(id == null){
				id = UUID.randomUUID().toString();
				sp.edit().putString("uuid", id).commit();
			}
		}
		return id;
	}

	public static Bitmap getVideoThumbnail(String videoPath){
		try{
			return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isEmail(String s){
		return s != null && EMAIL.matcher(s).matches();
	}

	public static boolean isNum(String s){
		return s != null && s.matches("\\d+");
	}

	public static void addEditTextInputFilter(EditText editText, InputFilter filter){
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = filter;
		editText.setFilters(filters);
	}

	/**
	 * Shows the image file, decoding it at a smaller size when it does not fit in memory.
	 */
	public static void safeSetImageBitmap(ImageView iv, String filePath){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while(options.inSampleSize <= 16){
			try{
				iv.setImageBitmap(BitmapFactory.decodeFile(filePath, options));
				return;
			}catch(OutOfMemoryError e){
				options.inSampleSize *= 2;
			}
		}
	}

	public static boolean isExternalStorageMounted(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String throwableToString(Throwable t){
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * A random number from min up to max.
	 */
	public static int randomRange(int min, int max){
		return min + (int)(Math.random() * (max - min));
	}
}
