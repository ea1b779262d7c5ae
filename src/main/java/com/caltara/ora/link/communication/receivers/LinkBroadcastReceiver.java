/*
 * Supplies the shared notification setup for the link receivers: a preset builder each subclass
 * extends with its own title, style and flags, and the notification manager they post to and
 * cancel through.
 */
package com.caltara.ora.link.communication.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.R;

public abstract class LinkBroadcastReceiver extends BroadcastReceiver {
    
    /**
     * Presets icon, high priority, default sound and a tap that opens the app; setOnlyAlertOnce
     * stops a re-posted notification under the same ID from sounding again.
     */
    protected NotificationCompat.Builder getBaseNotification(final Context context){
        PendingIntent pendingIntent = OraApplication.getInstance().getOpenAppPendingIntent();
        return new NotificationCompat.Builder(context, OraConsts.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notifs)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true);
    }

    protected NotificationManager getNotificationManager(Context context){
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
}
