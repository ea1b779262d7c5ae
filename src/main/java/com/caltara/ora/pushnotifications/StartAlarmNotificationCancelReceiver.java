package com.caltara.ora.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.caltara.ora.StartupActivity;

/**
 * This broadcast receiver is connected to a pending intent,
 * which is connected to the alarm notification displayed when
 * a notification associated with the start of an emergency is
 * received. The receiver handles
 * - clicks on the notification
 * - manual cancellations of the notification
 */
public class StartAlarmNotificationCancelReceiver extends BroadcastReceiver {

    /**
     * Used to obtain or set the original ringer mode.
     */
    public static final String EXTRA_RINGER_MODE = "extra.RingerMode";

    /**
     * Used to obtain or set the original notification volume.
     */
    public static final String EXTRA_VOLUME = "extra.Volume";

    /**
     * If true, the notification was clicked. If false
     * (or if there is no value), then the notification was
     * cancelled.
     */
    public static final String EXTRA_NOTIFICATION_CLICKED = "extra.OnClick";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extract the extras from the data we attached to the pending intent
        int ringerMode = intent.getIntExtra(EXTRA_RINGER_MODE, -1);
        int ringerVolume = intent.getIntExtra(EXTRA_VOLUME, -1);

        // If a change was previously made, restore the original setting now
        if (ringerMode != -1) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
        }

        // A stored volume of 0 is not -1, so it is restored and the notification stream goes
        // silent again.
        if (ringerVolume != -1) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, ringerVolume, 0);
        }

        // If the notification was clicked, launch the app
        if (intent.getBooleanExtra(EXTRA_NOTIFICATION_CLICKED, false)) {
            Intent launchApp = new Intent(context, StartupActivity.class);
            // A receiver has no activity task of its own, so starting an activity from here needs
            // NEW_TASK.
            launchApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchApp);
        }
    }
}
