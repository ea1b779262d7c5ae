/*
 * Runs the emergency countdown and everything tied to it while an alert is active. On start, it
 * either begins a full countdown and opens AlertActivatedActivity, or resumes from the time saved
 * in SharedPrefs. A one-second CountDownTimer broadcasts and saves the remaining time. The service
 * also starts the alarm sound and streams high-accuracy locations to the server with retries. A
 * call-state listener reports call events to the server and ends the alert when the user dials the
 * emergency number or answers a call. Timer state and remaining milliseconds are shared with the
 * activity through SharedPrefs keys.
 */
package com.caltara.ora.alert.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.caltara.ora.BuildConfig;
import com.caltara.ora.OraConsts;
import com.google.android.gms.location.LocationRequest;
import com.caltara.ora.User;
import com.caltara.ora.alert.AlertActivatedActivity;
import com.caltara.ora.models.AlertTimerState;
import com.caltara.ora.models.EmergencyAction;
import com.caltara.ora.network.NetworkInstance;
import com.caltara.ora.network.reponses.PutSeniorLocationResponse;
import com.caltara.ora.network.requests.PutSeniorLocationRequest;
import com.caltara.ora.network.requests.SetEmergencyStatusRequest;
import com.caltara.ora.utils.AlertUtils;
import com.caltara.ora.utils.PhoneUtils;
import com.caltara.ora.utils.SharedPrefs;
import com.patloew.rxlocation.RxLocation;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AlertTimerService extends Service {
	public static final String EXTRA_MILLIS_REMAINING = "extra.MillisRemaining";
	/**
	 * Action names are derived from this class's name. They are sent only through
	 * LocalBroadcastManager and matched by AlertActivatedActivity's filter.
	 */
	public static final String INTENT_ACTION_TIMER_TICK = AlertTimerService.class.getName() + "OnTick";
	public static final String INTENT_ACTION_TIMER_COMPLETED = AlertTimerService.class.getName() + "Completed";
	public static final String INTENT_ACTION_911_CALLED = AlertTimerService.class.getName() +
			"911Called";
	// Constants for exponential backoff with location
	public static final int MAX_RETRIES = 5;
	// Minimum distance between location updates
	public static final int SMALLEST_DISPLACEMENT_METERS = 5;
	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		// prevState holds the call state before this event, copied from the phoneState field. Each
		// branch can then tell a transition, such as ringing to idle, from a repeated state.
		private int prevState;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			prevState = phoneState;
			phoneState = state;
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Going from ringing to idle means the call ended without being picked up.
					if (prevState == TelephonyManager.CALL_STATE_RINGING) {
						// We were ringing and user did not pick up
						sendSetEmergencyStatusRequest(EmergencyAction.SENIOR_IGNORED_CALL);
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					// An incoming call is reported only while the saved timer state is
					// ALERT_ONGOING.
					if (AlertUtils.getTimerState() == AlertTimerState.ALERT_ONGOING) {
						sendSetEmergencyStatusRequest(EmergencyAction.SENIOR_RECEIVED_CALL);
					}

					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Going from idle straight to off-hook is an outgoing call. It is checked
					// against BuildConfig.EMERGENCY_PHONE. The order matters: first the report,
					// then stopping the timer, which marks the state finished and clears the
					// millis. Next comes the broadcast that closes the activity. Last, stopSelf
					// triggers onDestroy, which stops audio and location.
					if (prevState == TelephonyManager.CALL_STATE_IDLE && isEmergencyNumber
							(incomingNumber)) {
						// User called emergency
						sendSetEmergencyStatusRequest(EmergencyAction.SENIOR_CALLED_911);
						stopCountdownTimer();
						LocalBroadcastManager.getInstance(AlertTimerService.this)
								.sendBroadcast(new Intent(INTENT_ACTION_911_CALLED));
						stopSelf();
					} else if (prevState == TelephonyManager.CALL_STATE_RINGING) {
						// We were ringing and user did pick up
						sendSetEmergencyStatusRequest(EmergencyAction.SENIOR_ANSWERED_CALL);
						// The activity handles this as completion: it stops this service and shows
						// the completed message.
						LocalBroadcastManager.getInstance(AlertTimerService.this)
								.sendBroadcast(new Intent(INTENT_ACTION_TIMER_COMPLETED));
					}

					break;
				default:
					break;
			}
		}

		private boolean isEmergencyNumber(String incomingNumber) {
			return incomingNumber.equals(BuildConfig.EMERGENCY_PHONE);
		}
	};
	/**
	 * The remaining countdown. It seeds each new CountDownTimer and sets how long location updates
	 * last.
	 */
	private long millisRemaining;
	private CountDownTimer timer;
	private int phoneState;
	CompositeDisposable compositeDisposable;


	@Override
	public void onCreate() {
		super.onCreate();
		compositeDisposable = new CompositeDisposable();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// No active timer means a fresh alert: the full time is used and the screen is opened.
		// Otherwise the countdown resumes from the saved millis, for example after a sticky
		// restart, and no new activity is launched.
		if (!AlertUtils.isTimerActive()) {
			millisRemaining = OraConsts.EMERGENCY_ALERT_COUNTDOWN_TIME;
			startAlertActivity();
		} else {
			millisRemaining = SharedPrefs.getInstance().getLong(SharedPrefs.KEY_TIMER_MILLIS, OraConsts.EMERGENCY_ALERT_COUNTDOWN_TIME);
		}

		// Seeds phoneState with the current call state so that the listener's first callback has a
		// real previous state.
		phoneState = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
		PhoneUtils.startPhoneListener(phoneListener);
		startCountdownTimer();
		startAlarmAudio();
		// Without the location permission, the countdown and alarm still run but no locations are
		// sent.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED) {
			Log.e(getClass().getSimpleName(), "Location permission not granted!");
		} else {
			compositeDisposable.add(new RxLocation(this)
					.location()
					.updates(LocationRequest.create()
							.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
							.setSmallestDisplacement(SMALLEST_DISPLACEMENT_METERS)
							.setExpirationDuration(millisRemaining)
					)
					.flatMapSingle(l -> reportSeniorLocationToServer(l))
					.retryWhen(errors -> exponentialBackoff(errors))
					.subscribe(response -> Timber.d("Sent location to server: %s", response.toString()),
							Throwable::printStackTrace));
		}
		// Asks the system to restart the service if it is killed. The restart then resumes from
		// the saved millis.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PhoneUtils.stopPhoneListener(phoneListener);
		stopCountdownTimer();
		stopAlarmAudio();
		compositeDisposable.dispose();
	}

	/**
	 * Each error is paired with the next of the numbers 1 to 5 and delayed by 4^n seconds: 4, 16,
	 * 64, 256 and 1024. Once all five are used, the zip completes. retryWhen then completes the
	 * subscription without calling the error handler.
	 */
	private Observable<Long> exponentialBackoff(Observable<Throwable> errors) {
		// Retry up to MAX_RETRIES times, waiting 4^attempt seconds before each retry
		return errors
				.zipWith(Observable.range(1, MAX_RETRIES),
						(n, i) -> i
				)
				.flatMap(i -> {
					return Observable.timer(
							(long) Math.pow(4, i),
							TimeUnit.SECONDS);
				});
	}

	private Single<PutSeniorLocationResponse> reportSeniorLocationToServer(Location l) {
		return NetworkInstance.API.addSeniorLocation(User.getUser().getId(), new PutSeniorLocationRequest(l));
	}

	private void startAlertActivity() {
		Intent intent = new Intent(this, AlertActivatedActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
				.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private void startAlarmAudio() {
		startService(new Intent(this, AlertSoundService.class));
	}

	private void stopAlarmAudio() {
		stopService(new Intent(this, AlertSoundService.class));
	}

	private void startCountdownTimer() {
		// Each tick saves the remaining time so that a restarted service, or a newly opened
		// activity, can resume from it. onFinish only sends a zero tick. It neither sends
		// INTENT_ACTION_TIMER_COMPLETED nor changes the saved timer state.
		timer = new CountDownTimer(millisRemaining, OraConsts.ONE_SECOND_MS) {
			@Override
			public void onTick(long millisUntilFinished) {
				millisRemaining = millisUntilFinished;
				broadcastTimerTick(millisRemaining);
				SharedPrefs.getInstance().putLong(SharedPrefs.KEY_TIMER_MILLIS, millisRemaining);
			}

			@Override
			public void onFinish() {
				millisRemaining = 0L;
				broadcastTimerTick(millisRemaining);

			}
		};
		timer.start();

		// The ALERT_ONGOING state is written after the timer starts. The ringing branch checks for
		// this state before reporting a received call.
		SharedPrefs.getInstance().putInt(SharedPrefs.KEY_TIMER_STATE, AlertTimerState.ALERT_ONGOING.id);
		SharedPrefs.getInstance().putLong(SharedPrefs.KEY_TIMER_MILLIS, millisRemaining);
		AlertUtils.showAlertNotification();
	}

	private void stopCountdownTimer() {
		// A null check makes repeat calls harmless. The 911 branch calls this before stopSelf, and
		// onDestroy calls it again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		SharedPrefs.getInstance().putInt(SharedPrefs.KEY_TIMER_STATE, AlertTimerState.ALERT_FINISHED.id);
		SharedPrefs.getInstance().putLong(SharedPrefs.KEY_TIMER_MILLIS, 0);
		AlertUtils.cancelAlertNotifications();
	}

	private void broadcastTimerTick(long millisRemaining) {
		Intent intent = new Intent(INTENT_ACTION_TIMER_TICK);
		intent.putExtra(EXTRA_MILLIS_REMAINING, millisRemaining);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendSetEmergencyStatusRequest(EmergencyAction action) {
		// The current user's id is passed as both of the request's id arguments.
		new SetEmergencyStatusRequest(User.getUser().getId(), User.getUser().getId(), action).execute();
	}
}
