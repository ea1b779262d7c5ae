/*
 * Plays a looping alarm while an alert is active. The first start raises the music stream to a
 * fixed share of its maximum and saves the old level, and destruction restores that level. A phone
 * listener pauses the alarm while a call rings and resumes it once the line is idle again. It
 * stops the whole service when a call goes off-hook. The service is started only, never bound.
 */
package com.caltara.ora.alert.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.caltara.ora.R;
import com.caltara.ora.utils.PhoneUtils;

public class AlertSoundService extends Service {
	/**
	 * Share of the music stream's maximum volume used for the alarm.
	 */
	private static final double PERCENT_VOLUME = .65;
	private MediaPlayer mp;
	private int originalVolume;
	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// mp is null if MediaPlayer.create failed, and there is then nothing to play.
					if (mp != null && !mp.isPlaying()) {
						mp.start();
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (mp != null && mp.isPlaying()) {
						mp.pause();
					}

					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Off-hook ends the service. onDestroy then restores the volume and releases
					// the player.
					stopSelf();
					break;
				default:
					break;
			}
		}
	};

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Later start commands reuse the existing player and only resume it. This way raiseVolume
		// runs once, and the saved original volume is not overwritten by the already raised level.
		if (mp == null) {
			mp = MediaPlayer.create(this, R.raw.alarm_senior);
			if (mp != null) {
				mp.setLooping(true);
				// A partial wake lock keeps the CPU running so the loop keeps playing with the
				// screen off.
				mp.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
				raiseVolume();
				mp.start();
			}
		} else if (!mp.isPlaying()) {
			mp.start();
		}

		PhoneUtils.startPhoneListener(phoneListener);

		return super.onStartCommand(intent, flags, startId);
	}



	@Override
	public void onDestroy() {
		// Restores the volume saved by raiseVolume, which only ran if the player was created.
		if (mp != null) {
			resetVolume();
		}
		PhoneUtils.stopPhoneListener(phoneListener);

		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}

		super.onDestroy();
	}

	private void raiseVolume() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The value is truncated toward zero. For example, a maximum of 15 gives 15 × 0.65 = 9.75,
		// which becomes 9.
		int maxPercent = (int) (maxVolume * PERCENT_VOLUME);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxPercent, 0);
		if (mp != null) {
			mp.setVolume(maxPercent, maxPercent);
		}
	}

	private void resetVolume() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Restores the level captured by raiseVolume on the first start.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
		if (mp != null) {
			mp.setVolume(originalVolume, originalVolume);
		}
	}
}
