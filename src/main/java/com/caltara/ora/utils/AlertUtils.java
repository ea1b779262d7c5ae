/*
 * Helpers for the app's alert timer and its notification. The timer state is read from SharedPrefs
 * as a stored id and mapped back to AlertTimerState. The notification is posted and cancelled
 * under one fixed id, so each new post replaces the previous one and a single cancel removes it.
 */
package com.caltara.ora.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.StartupActivity;
import com.caltara.ora.models.AlertTimerState;

public class AlertUtils {

    /**
     * Turns a millisecond value into zero-padded minutes and seconds; for example 5 minutes and 7
     * seconds gives "05:07". Minutes never wrap into hours, so 125 minutes gives "125:00", and any
     * fraction of a second is dropped.
     */
    public static String getTimerFormattedTime(long timer) {
        int seconds = (int) (timer / OraConsts.ONE_SECOND_MS);
        int minutes = seconds / OraConsts.SECONDS_IN_MINUTE;
        seconds = seconds % OraConsts.SECONDS_IN_MINUTE;

        String secondsStr = Integer.toString(seconds);
        String minutesStr = Integer.toString(minutes);

        if (seconds < 10) {
            secondsStr = "0" + seconds;
        }

        if (minutes < 10) {
            minutesStr = "0" + minutes;
        }

        return minutesStr + ":" + secondsStr;
    }

    public static boolean isTimerActive() {
        AlertTimerState timerState = getTimerState();
        // A running timer and a paused one both count as active; any other state does not.
        return timerState == AlertTimerState.ALERT_ONGOING || timerState == AlertTimerState.ALERT_PAUSED;
    }

    public static AlertTimerState getTimerState() {
        // With no stored id the default is ALERT_NOT_STARTED, so a fresh install reports an
        // inactive timer.
        int timerId = SharedPrefs.getInstance().getInt(SharedPrefs.KEY_TIMER_STATE, AlertTimerState.ALERT_NOT_STARTED.id);
        return AlertTimerState.getAlertStateFromId(timerId);
    }

    /**
     * Displays the application alert system notification
     */
    public static void showAlertNotification() {
        Intent notificationIntent = new Intent(OraApplication.getInstance(), StartupActivity.class);
        // FLAG_ONE_SHOT lets this pending intent be sent only once; tapping the notification opens
        // StartupActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            OraApplication.getInstance(),
            1234,
            notificationIntent,
            PendingIntent.FLAG_ONE_SHOT
        );

        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(OraApplication.getInstance(), OraConsts.NOTIFICATION_CHANNEL_ID).setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_notifs)
                .setColor(ContextCompat.getColor(OraApplication.getInstance(), R.color.colorPrimary))
                .setContentTitle(OraApplication.getInstance().getString(R.string.alert_notification_title))
                .setContentText(OraApplication.getInstance().getString(R.string.alert_notification_message))
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationManager mNotificationManager =
            (NotificationManager) OraApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(OraConsts.NOTIFICATION_ID_ALERT, mBuilder.build());
    }

    public static void cancelAlertNotifications() {
        NotificationManager mNotificationManager =
            (NotificationManager) OraApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(OraConsts.NOTIFICATION_ID_ALERT);
    }
}
