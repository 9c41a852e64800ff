/*
 * requestGetLocation runs on the main thread through sMainHandler. It takes the newest last-known
 * fix of the enabled providers, or else asks for a single update and posts a timeout with the
 * location listener as its token. onLocation then geocodes on a new thread, builds the
 * AMapLocation and posts it back, where sLastLocation is set before the listener is told.
 * requestGetAddress runs the same geocoding on its own thread, and requestGetImage draws a plain
 * bitmap with a centred dot on the main thread.
 */
package com.garbenor.xiangyu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.XApplication;

import java.util.List;
import java.util.Locale;

/**
 * The app's location service, on the platform's LocationManager and Geocoder: a fix with its
 * address (as an AMapLocation, the address description under "desc" in its extras), the address
 * of a point, and a map image of a point. Each request answers its listener once, on the main
 * thread.
 */
public class XLocationManager {
	
	public static interface OnGetLocationListener{
		public void onGetLocationFinished(AMapLocation location, boolean bSuccess);
	}
	
	public static interface OnGetAddressListener{
		public void onGetAddressFinished(Address address, boolean bSuccess);
	}
	
	public static interface OnGetLocationImageListener{
		public void onGetImageFinished(Bitmap bmp, boolean bSuccess);
	}
	
	/**
	 * How long a request waits for a fix before it fails.
	 */
	private static final long LOCATION_TIMEOUT = 30000;
	
	/**
	 * Every listener call goes through this handler, so listeners run on the main thread and may
	 * touch views.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Written only on the main thread, inside the runnable that onLocation posts.
	 */
	private static AMapLocation sLastLocation;
	
	/**
	 * The last fix a request got, or null.
	 */
	public static AMapLocation getLastKnownLocation(){
		return sLastLocation;
	}
	
	/**
	 * Gets a fix: the platform's last known one, or else the next one a provider reports.
	 */
	public static void requestGetLocation(final OnGetLocationListener listener){
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				final LocationManager lm = (LocationManager) XApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
				Location last = null;
				for(String provider : lm.getProviders(true)){
					Location l = lm.getLastKnownLocation(provider);
					// Keeps the fix with the latest time. Example: a network fix at time 1000 and
					// a GPS fix at time 900 give the network fix.
					if(l != null && (last == null || l.getTime() > last.getTime())){
						last = l;
					}
				}
				if(last != null){
					onLocation(last, listener);
					return;
				}
				// The network provider is preferred when it is enabled; otherwise GPS is tried,
				// and if that is off too, the listener is told of failure at once.
				String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? 
						LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
				if(!lm.isProviderEnabled(provider)){
					listener.onGetLocationFinished(null, false);
					return;
				}
				final LocationListener ll = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						lm.removeUpdates(this);
						// Removes the timeout, which was posted with this same listener as its
						// token.
						sMainHandler.removeCallbacksAndMessages(this);
						onLocation(location, listener);
					}
					
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}
					
					@Override
					public void onProviderEnabled(String provider) {
					}
					
					@Override
					public void onProviderDisabled(String provider) {
					}
				};
				// Zero minimum time and distance ask for the first fix as soon as it comes;
				// callbacks arrive on the main looper, the same thread as the timeout runnable.
				lm.requestLocationUpdates(provider, 0, 0, ll, Looper.getMainLooper());
				// Using ll as the token lets onLocationChanged cancel exactly this timeout. If the
				// timeout runs first, it stops the updates and reports failure, so no fix is
				// reported after it.
				sMainHandler.postAtTime(new Runnable() {
					@Override
					public void run() {
						lm.removeUpdates(ll);
						listener.onGetLocationFinished(null, false);
					}
				}, ll, android.os.SystemClock.uptimeMillis() + LOCATION_TIMEOUT);
			}
		});
	}
	
	/**
	 * Looks up the fix's address off the main thread, then keeps and reports the fix.
	 */
	private static void onLocation(final Location location, final OnGetLocationListener listener){
		new Thread(){
			@Override
			public void run() {
				// Geocoder lookups block, which is why this runs on its own thread rather than the
				// main one.
				Address address = getAddress(location.getLatitude(), location.getLongitude());
				final AMapLocation aml = new AMapLocation(location);
				aml.setLatitude(location.getLatitude());
				aml.setLongitude(location.getLongitude());
				Bundle extras = new Bundle();
				if(address != null){
					aml.setCountry(address.getCountryName());
					aml.setProvince(address.getAdminArea());
					aml.setCity(address.getLocality());
					aml.setDistrict(address.getSubLocality());
					aml.setAddress(address.getAddressLine(0));
					// The description is the first address line, or XHUtils.getAddressDesc of the
					// address when that line is null.
					extras.putString("desc", address.getAddressLine(0) != null ? 
							address.getAddressLine(0) : XHUtils.getAddressDesc(address));
				}else{
					aml.setCity(null);
					extras.putString("desc", "");
				}
				aml.setExtras(extras);
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The fix is stored before the listener runs, so getLastKnownLocation
						// called inside the listener already returns it.
						sLastLocation = aml;
						listener.onGetLocationFinished(aml, true);
					}
				});
			}
		}.start();
	}
	
	public static void requestGetAddress(final double lat, final double lng, final OnGetAddressListener listener){
		new Thread(){
			@Override
			public void run() {
				final Address address = getAddress(lat, lng);
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Success only means an address was found; a lookup error and an empty
						// result both report null and false.
						listener.onGetAddressFinished(address, address != null);
					}
				});
			}
		}.start();
	}
	
	/**
	 * The first address the Geocoder knows for the point, or null.
	 */
	private static Address getAddress(double lat, double lng){
		try {
			// Asks for at most one result; any exception from the lookup is printed and gives
			// null.
			List<Address> addresses = new Geocoder(XApplication.getApplication(), Locale.getDefault()).getFromLocation(lat, lng, 1);
			if(addresses != null && addresses.size() > 0){
				return addresses.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Stands for a map image of the point (no map service is reached here): a widthPx by heightPx
	 * picture in the map stand-in's plain ground, the point marked in its centre.
	 */
	public static void requestGetImage(double lat, double lng, final int widthPx, final int heightPx, int zoom,
			final OnGetLocationImageListener listener){
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A zero or negative size fails at once instead of reaching createBitmap, which
				// rejects such sizes.
				if(widthPx <= 0 || heightPx <= 0){
					listener.onGetImageFinished(null, false);
					return;
				}
				Bitmap bmp = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.RED);
				// A red dot with an 8 px radius marks the centre, e.g. at (100, 75) in a 200 by
				// 150 image.
				canvas.drawCircle(widthPx / 2f, heightPx / 2f, 8, paint);
				listener.onGetImageFinished(bmp, true);
			}
		});
	}
}
