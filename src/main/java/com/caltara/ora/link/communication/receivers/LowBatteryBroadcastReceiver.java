/*
 * Tracks links with a low battery and shows a battery notification for each one. A low-battery
 * broadcast records the address and posts an ongoing notification whose ID comes from the address;
 * a battery-ok broadcast drops the address and cancels both of that address's notification IDs.
 * Each address has two IDs, a warning one and the ongoing low-battery one, and posting the ongoing
 * one cancels the warning one first.
 */
package com.caltara.ora.link.communication.receivers;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.caltara.ora.R;

import java.util.ArrayList;
import java.util.List;

public class LowBatteryBroadcastReceiver extends LinkBroadcastReceiver {

    public static final String ACTION_LINK_BATTERY_LOW = "action.linkBatteryLow";
    public static final String ACTION_LINK_BATTERY_OK = "action.linkBatteryOk";

    public static final String EXTRA_LINK_ADDRESS = "extra.linkAddress";

    /**
     * Static, so the recorded addresses outlive a single receiver instance; the contains check on
     * add keeps each address at most once.
     */
    private static List<String> warningLinks = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both actions need the address, since every notification ID is computed from it.
        String address = intent.getStringExtra(EXTRA_LINK_ADDRESS);
        String action = intent.getAction();
        switch (action) {
            case ACTION_LINK_BATTERY_LOW: {

                if (!warningLinks.contains(address)) {
                    warningLinks.add(address);
                }

                showLowBatteryNotification(context, address);
                break;
            }case ACTION_LINK_BATTERY_OK: {
                
                // Both notifications are cancelled, since either may be showing for this address.
                warningLinks.remove(address);
                removeWarningNotification(context, address);
                removeLowBatteryNotification(context, address);
                break;
            }

        }
    }

    /**
     * IDs are the address hash and that hash plus one, e.g. a hash of 500 gives warning ID 500 and
     * low-battery ID 501.
     */
    private int getWarningNotificationId(String address){
        return address.hashCode();
    }
    private int getLowBatteryNotificationId(String address){
        return address.hashCode() + 1;
    }

    private void showWarningNotification(Context context, String address){
        String bigText = context.getString(R.string.link_low_battery);
        Notification notification = getBaseNotification(context)
                .setContentTitle(context.getString(R.string.link_low_battery_title))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(bigText))
                .build();
        getNotificationManager(context).notify(getWarningNotificationId(address), notification);
    }

    private void showLowBatteryNotification(Context context, String address) {
        String bigText = context.getString(R.string.link_low_battery);
        Notification notification = getBaseNotification(context)
                .setContentTitle(context.getString(R.string.link_low_battery_title))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(bigText))
                .setOngoing(true)
                .build();
        // Cancelling the warning first leaves at most one battery notification per address.
        removeWarningNotification(context, address);
        getNotificationManager(context).notify(getLowBatteryNotificationId(address), notification);
    }

    private void removeWarningNotification(Context context, String address){
        getNotificationManager(context).cancel(getWarningNotificationId(address));
    }

    private void removeLowBatteryNotification(Context context, String address) {
        getNotificationManager(context).cancel(getLowBatteryNotificationId(address));
    }

    
    
}
