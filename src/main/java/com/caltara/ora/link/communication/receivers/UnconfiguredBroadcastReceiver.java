/*
 * Keeps one shared ongoing notification up while any link is unconfigured. An unconfigured
 * broadcast adds the address and posts or replaces the notification under a fixed ID; a configured
 * broadcast removes the address and cancels the notification once no address is left.
 */
package com.caltara.ora.link.communication.receivers;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.caltara.ora.OraConsts;
import com.caltara.ora.R;

import java.util.ArrayList;
import java.util.List;

public class UnconfiguredBroadcastReceiver extends LinkBroadcastReceiver {

    public static final String ACTION_LINK_UNCONFIGURED = "action.linkUnconfigured";
    public static final String ACTION_LINK_CONFIGURED = "action.linkConfigured";

    public static final String EXTRA_LINK_ADDRESS = "extra.linkAddress";

    /**
     * Static, so the set of pending addresses survives across receiver instances.
     */
    private static List<String> unconfiguredLinks = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String address = intent.getStringExtra(EXTRA_LINK_ADDRESS);
        String action = intent.getAction();
        switch (action) {
            case ACTION_LINK_UNCONFIGURED: {

                // ArrayList.remove drops only the first match, so storing an address twice would
                // keep the notification up after that link is configured.
                if (!unconfiguredLinks.contains(address)) {
                    unconfiguredLinks.add(address);
                }

                showNotification(context);
                break;
            } case ACTION_LINK_CONFIGURED: {
                
                unconfiguredLinks.remove(address);
                checkUnconfiguredLinks(context);
                break;
            }

        }
    }

    /**
     * For example, with A and B pending, configuring A leaves B and the notification stays;
     * configuring B empties the list and cancels it.
     */
    private void checkUnconfiguredLinks(Context context) {
        if(unconfiguredLinks.isEmpty()){
            getNotificationManager(context).cancel(OraConsts.NOTIFICATION_ID_UNCONFIGURED_LINKS);
        }
    }
    
    private void showNotification(final Context context) {
        String bigText = context.getString(R.string.link_unconfigured_notification);
        Notification notification = getBaseNotification(context)
                .setContentTitle(context.getString(R.string.link_unconfigured_title))
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(bigText))
                .build();
        getNotificationManager(context).notify(OraConsts.NOTIFICATION_ID_UNCONFIGURED_LINKS, notification);
    }




}
