package com.caltara.ora.pushnotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.caltara.ora.OraConsts;
import com.google.android.gms.gcm.GcmListenerService;
import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.caltara.ora.StartupActivity;
import com.caltara.ora.models.EmergencyAction;
import com.caltara.ora.utils.BroadcastUtils;
import com.caltara.ora.utils.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for appropriately handling
 * push notifications received via GMS.
 */
public class PushNotificationsReceiver extends GcmListenerService {

    private static final String PAYLOAD_KEY = "data";
    private static final String MESSAGE_KEY = "body";
    private static final String TITLE_KEY = "title";
    private static final String INFORMATION_KEY = "information";
    private static final String TYPE_KEY = "type";
    private static final String SENIOR_ID_KEY = "senior_id";
    private static final String LATITUDE_KEY = "latitude";
    private static final String LONGITUDE_KEY = "longitude";
    private static final String ACTION_KEY = "action";

    /**
     * Request codes start at 10000 so the click intents stay away from the delete intents, which
     * use the same code negated.
     */
    private static final short PUSH_NOTIFICATION_CODE_FLOOR = 10000;
    private static final short PUSH_NOTIFICATION_CODE_CEILING = Short.MAX_VALUE;
    private static short PUSH_NOTIFICATION_CODE = PUSH_NOTIFICATION_CODE_FLOOR;

    /**
     * This method handles an incoming push notification.
     * @param from the sender of the push notification
     * @param data the data accompanying the push notification
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        // Increase the notification code number (in a cycle)
        PUSH_NOTIFICATION_CODE = PUSH_NOTIFICATION_CODE < PUSH_NOTIFICATION_CODE_CEILING-1 ?
                (short) (PUSH_NOTIFICATION_CODE+1) : PUSH_NOTIFICATION_CODE_FLOOR;

        try {
            // Extract the content, title, and information from the notification payload
            JSONObject payload = new JSONObject(data.getString(PAYLOAD_KEY));
            String content = payload.getString(MESSAGE_KEY);
            String title = payload.getString(TITLE_KEY);
            JSONObject information = new JSONObject(payload.getString(INFORMATION_KEY));
            // An unknown type throws IllegalArgumentException, and the whole push is then ignored.
            NotificationType notifType = NotificationType.getNotifTypeFromServer(information.getString(TYPE_KEY));

            switch (notifType) {
                case MESSAGE:
                    // If the notification is a message notification, show a corresponding notification
                    // and broadcast an alert, letting the application know that a message has been received
                    showMessageNotification(title, content);
                    BroadcastUtils.sendMessageUpdateBroadcast();
                    break;
                case LOCATION:
                    // If the notification is a location update notification, broadcast
                    // an alert, notifying the application to update the marker location
                    double latitude = information.getDouble(LATITUDE_KEY);
                    double longitude = information.getDouble(LONGITUDE_KEY);
                    BroadcastUtils.sendLocationUpdateBroadcast(information.getString(SENIOR_ID_KEY), latitude, longitude);
                    break;
                case EMERGENCY:
                    // If the notification is an emergency notification, show a corresponding
                    // notification, modifying it based on the type of action that occurred, and
                    // notify the application of the changes.
                    showEmergencyNotification(title, content,
                            EmergencyAction.getEmergencyActionFromServerValue(information.getString(ACTION_KEY)));
                    // The switch has no default; every enum value is handled, so adding a type
                    // needs a new case here.
                    BroadcastUtils.sendEmergencyUpdateBroadcast();
            }
        } catch (JSONException | NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message notification.
     *
     * @param title the notification's title
     * @param body  the notification's content
     */
    private void showMessageNotification(String title, String body) {
        NotificationCompat.Builder builder = buildNotification(title, body, OraConsts.NOTIFICATION_CHANNEL_ID);
        builder.setContentIntent(getDefaultContentIntent());

        showNotification(builder.build());
    }

    /**
     * Shows an emergency notification. If the notification represents the start of an emergency,
     * the corresponding notification will have added audio support,
     * an alarm sound, and overridden functionality.
     *
     * @param title    the notification's title
     * @param body     the notification's content
     * @param action   the action that was taken (emergency start or cancel)
     */
    private void showEmergencyNotification(String title, String body, EmergencyAction action) {
        NotificationCompat.Builder builder;

        if (action == EmergencyAction.START) {
            builder = buildNotification(title, body, OraConsts.EMERGENCY_NOTIFICATION_CHANNEL_ID)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // Ensure the emergency notification is not silent
            handleDeviceAudio(builder);

            // Sets the auto-cancel flag on a separately built notification
            builder.build().flags |= Notification.FLAG_AUTO_CANCEL;

            // Set a custom alarm notification sound and enable
            // default vibration and lights
            builder.setSound(GeneralUtils.getResourceURI(R.raw.alarm_loved_one));
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        } else {
            builder = buildNotification(title, body, OraConsts.NOTIFICATION_CHANNEL_ID)
                    .setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setContentIntent(getDefaultContentIntent());
        }

        showNotification(builder.build());
    }

    /**
     * Creates the default content intent that will be used for most
     * push notifications.
     *
     * @return a PendingIntent representing the default content intent
     */
    private PendingIntent getDefaultContentIntent() {
        Intent launchApp = new Intent(OraApplication.getInstance(), StartupActivity.class);
        // The current cycle code is used as the request code so each notification keeps its own
        // pending intent.
        return PendingIntent.getActivity(OraApplication.getInstance(), PUSH_NOTIFICATION_CODE, launchApp, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Handles audio support. If the device's ringer mode is silent or vibrate, will
     * update it to regular. If the device's notification volume is set to zero, will set it to half of the
     * maximum value. When this notification is clicked or dismissed, their values will be restored.
     *
     * @param builder the notification to connect a pending intent to, which will handle the notification
     *                being manually cancelled
     */
    private void handleDeviceAudio(NotificationCompat.Builder builder) {
        AudioManager audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // This reads the notification stream, so "volume" below means notification volume, not
        // ringer volume.
        int ringerVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        // Prepare an intent, in case either setting above needs to be changed.
        Intent cancelRinger = new Intent(this, StartAlarmNotificationCancelReceiver.class);

        // If the system is set to a non-normal ringer mode, change it to normal
        if (ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            // Put the original ringer mode in an Intent for later restoration
            cancelRinger.putExtra(StartAlarmNotificationCancelReceiver.EXTRA_RINGER_MODE, ringerMode);
            // Switching to normal mode needs notification-policy access on newer Android versions
            // and may throw SecurityException there; the mode then stays, and so is not restored.
            try {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } catch (SecurityException e) {
                e.printStackTrace();
                cancelRinger.removeExtra(StartAlarmNotificationCancelReceiver.EXTRA_RINGER_MODE);
            }
        }

        // If the system is set to a silent volume, change it to a higher setting
        if (ringerVolume == 0) {
            // Put the original volume in an Intent for later restoration
            cancelRinger.putExtra(StartAlarmNotificationCancelReceiver.EXTRA_VOLUME, ringerVolume);
            // Half of the maximum is used, with integer division; for example, a maximum of 7
            // gives 3.
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)/2), 0);
        }

        // In case we changed something, connect a pending intent to the notification to handle
        // the notification being manually cancelled
        PendingIntent cancelRingerNotification =
                PendingIntent.getBroadcast(this, -PUSH_NOTIFICATION_CODE, cancelRinger, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(cancelRingerNotification);

        // In addition, if the notification is clicked, we want to set the application to launch,
        // and reset the system audio settings
        cancelRinger.putExtra(StartAlarmNotificationCancelReceiver.EXTRA_NOTIFICATION_CLICKED, true);
        builder.setContentIntent(PendingIntent.getBroadcast(this, PUSH_NOTIFICATION_CODE, cancelRinger, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Sets up a new notification.
     *
     * @param title     the notification's title
     * @param body      the notification's content
     * @param channelId the ID of the notification channel to connect the notification to
     * @return a notification builder
     */
    private NotificationCompat.Builder buildNotification(String title, String body, String channelId) {
        return new NotificationCompat.Builder(OraApplication.getInstance(), channelId)
                .setSmallIcon(R.mipmap.ic_notifs)
                .setContentTitle(title)
                .setContentText(body)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true);
    }

    /**
     * Shows the specified notification by retrieving the application's notification manager
     * and notifying it of the notification.
     *
     * @param notification the notification to be shown
     */
    private void showNotification(Notification notification) {
        // The notification id is the push's own cycle code, so each push keeps its notification.
        NotificationManager notificationsManager = (NotificationManager) OraApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationsManager.notify(PUSH_NOTIFICATION_CODE, notification);
    }
}
