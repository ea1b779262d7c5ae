/*
 * Shows the emergency countdown screen and ends it in one of three ways. At creation it shows the
 * remaining time saved in SharedPrefs, or the full countdown if none is saved. After that, local
 * broadcasts from AlertTimerService keep the display current. The cancel button and the
 * timer-completed broadcast both stop the timer service, cancel the emergency through
 * OraLinkService and open AlertFinishedActivity with a flag that picks its message. The 911-called
 * broadcast only closes the screen.
 */
package com.caltara.ora.alert;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.alert.service.AlertTimerService;
import com.caltara.ora.link.communication.OraLinkService;
import com.caltara.ora.models.EmergencyAction;
import com.caltara.ora.network.requests.SetEmergencyStatusRequest;
import com.caltara.ora.utils.AlertUtils;
import com.caltara.ora.utils.SharedPrefs;

public class AlertActivatedActivity extends AppCompatActivity {
	private AlertActivatedViewHolder viewHolder;
	/**
	 * One-shot connection: as soon as it connects, it asks the link service to cancel the
	 * emergency and then unbinds itself, so no binding is held afterwards.
	 */
	private final ServiceConnection cancelServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Grab an instance of OraLinkService
			OraLinkService linkService = ((OraLinkService.LocalBinder) service).getService();
			linkService.cancelEmergency();

			unbindService(this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Purposely left blank
		}
	};
	// Custom receiver for handling alert timer updates.
	private TimerBroadcastReceiver receiver;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must be the same instance that initReceiver registers and onDestroy unregisters, so
		// it is created once, before registration.
		receiver = new TimerBroadcastReceiver();

		setContentView(R.layout.activity_alert_activated);
		viewHolder = new AlertActivatedViewHolder(this);

		initReceiver();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate, so broadcasts stop reaching a destroyed
		// activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AlertTimerService.INTENT_ACTION_TIMER_TICK);
		filter.addAction(AlertTimerService.INTENT_ACTION_TIMER_COMPLETED);
		filter.addAction(AlertTimerService.INTENT_ACTION_911_CALLED);
		filter.setPriority(1000);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	private void initView() {
		// When the service has not yet stored a value, the full countdown time is shown. Each tick
		// broadcast then overwrites it.
		long remainingMillis = SharedPrefs.getInstance().getLong(SharedPrefs.KEY_TIMER_MILLIS, OraConsts.EMERGENCY_ALERT_COUNTDOWN_TIME);
		viewHolder.tvTimer.setText(AlertUtils.getTimerFormattedTime(remainingMillis));

		// The cancel status is sent to the server first. Next, the local services are stopped and
		// the link service is told to cancel. Passing false makes the next screen show the
		// cancelled message.
		viewHolder.bCancelTimer.setOnClickListener(v -> {
			new SetEmergencyStatusRequest(User.getUser().getId(), User.getUser().getId(),
					EmergencyAction.CANCEL).execute();
			cancelEmergency();
			finishAndGoToAlertFinishedActivity(false);
		});
	}

	private void cancelEmergency() {
		// Stop the timer service
		Intent timerService = new Intent(AlertActivatedActivity.this, AlertTimerService.class);
		stopService(timerService);

		// Bind to the OraLinkService to cancel the emergency there
		Intent linkService = new Intent(AlertActivatedActivity.this, OraLinkService.class);
		// The flags argument is 0, not BIND_AUTO_CREATE. The bind therefore connects, and the
		// cancel runs, only if OraLinkService is already running.
		bindService(linkService, cancelServiceConnection, 0);
	}

	private void finishAndGoToAlertFinishedActivity(boolean isAlertComplete) {
		Intent intent = new Intent(this, AlertFinishedActivity.class);
		intent.putExtra(AlertFinishedActivity.EXTRA_IS_ALERT_COMPLETE, isAlertComplete);
		startActivity(intent);
		// Finishing removes the countdown screen from the back stack once the result screen is
		// started.
		this.finish();
	}

	private static class AlertActivatedViewHolder {
		final Button bCancelTimer;
		final TextView tvTimer;

		AlertActivatedViewHolder(Activity activity) {
			bCancelTimer = (Button) activity.findViewById(R.id.aaa_b_cancel_timer);
			tvTimer = (TextView) activity.findViewById(R.id.aaa_tv_timer);
		}
	}

	private class TimerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than completed or 911-called is handled as a tick. A completion
			// passes true, so the next screen shows the completed message.
			if (intent.getAction().equals(AlertTimerService.INTENT_ACTION_TIMER_COMPLETED)) {
				cancelEmergency();
				finishAndGoToAlertFinishedActivity(true);
			} else if (intent.getAction().equals(AlertTimerService.INTENT_ACTION_911_CALLED)) {
				// The senior called 911; simply close this activity and do nothing else.
				AlertActivatedActivity.this.finish();
			} else {
				// A missing extra shows 0. The service's onFinish also arrives here as a tick
				// carrying 0.
				long remainingMillis = intent.getLongExtra(AlertTimerService.EXTRA_MILLIS_REMAINING, 0);
				viewHolder.tvTimer.setText(AlertUtils.getTimerFormattedTime(remainingMillis));
			}
		}
	}
}
