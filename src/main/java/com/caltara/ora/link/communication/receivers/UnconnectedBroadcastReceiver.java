/*
 * Keeps one shared ongoing notification up while any link is disconnected. A disconnected
 * broadcast adds the address and posts the notification under a fixed ID, replacing any earlier
 * one; a connected broadcast removes the address and cancels the notification only when the list
 * is empty.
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

public class UnconnectedBroadcastReceiver extends LinkBroadcastReceiver {

    public static final String ACTION_LINK_DISCONNECTED = "action.disconnected";
    public static final String ACTION_LINK_CONNECTED = "action.connected";
    
    public static final String EXTRA_LINK_ADDRESS = "extra.linkAddress";
    
    /**
     * Static, so the addresses outlive one receiver instance; each is held at most once.
     */
    private static List<String> disconnectedLinks = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String address = intent.getStringExtra(EXTRA_LINK_ADDRESS);
        String action = intent.getAction();
        switch (action) {
            case ACTION_LINK_DISCONNECTED: {

                // Without this check a second disconnect of the same link would add a duplicate,
                // and one connect would remove only one copy.
                if (!disconnectedLinks.contains(address)) {
                    disconnectedLinks.add(address);
                }

                showNotification(context);
                break;
            } case ACTION_LINK_CONNECTED: {
                
                disconnectedLinks.remove(address);
                checkDisconnectedLinks(context);
                break;
            }

        }
    }

    /**
     * The notification covers all links, so it stays while any other address is still listed.
     */
    private void checkDisconnectedLinks(Context context) {
        if(disconnectedLinks.isEmpty()){
            getNotificationManager(context).cancel(OraConsts.NOTIFICATION_ID_UNCONNECTED_LINKS);
        }
    }

    private void showNotification(final Context context) {
        String bigText = context.getString(R.string.link_disconnected);
        Notification notification = getBaseNotification(context)
                .setContentTitle(context.getString(R.string.link_disconnected_title))
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(bigText))
                .build();
        getNotificationManager(context).notify(OraConsts.NOTIFICATION_ID_UNCONNECTED_LINKS, notification);
    }


    
}
