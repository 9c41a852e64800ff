/*
 * Plays a one-off alert tone and vibrates, both through the application context, so they can be
 * called from anywhere. Each call makes its own MediaPlayer, which is released when the tone ends.
 */
package com.garbenor.xiangyu;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.garbenor.core.XApplication;

/**
 * The new-message alert: the app's tone (raw/sound) and a short vibration. Callers have already
 * checked the user's sound and vibration settings.
 */
public class SoundPlayManager {
	
	public static void playSound(){
		// create returns null when the tone cannot be played.
		MediaPlayer mp = MediaPlayer.create(XApplication.getApplication(), R.raw.sound);
		if(mp != null){
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
		}
	}
	
	public static void vibrate(){
		Vibrator vibrator = (Vibrator) XApplication.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// 300 is the vibration's length in milliseconds.
		vibrator.vibrate(300);
	}
}
