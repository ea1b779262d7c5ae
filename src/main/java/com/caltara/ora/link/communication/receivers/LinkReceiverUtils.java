/*
 * Clears every per-link alert for one address by sending the recovered broadcast to each of the
 * three link receivers, so each drops the address from its list and cancels its notification by
 * its own rules.
 */
package com.caltara.ora.link.communication.receivers;

import android.content.Intent;

import com.caltara.ora.OraApplication;

public class LinkReceiverUtils {
    
    /**
     * Sends the battery-ok, configured and connected broadcasts in turn; each intent names its
     * receiver class, so only that receiver gets it.
     */
    public static void removeLinkFromReceivers(String linkAddress){
        sendBatteryOkBroadcast(linkAddress);
        sendConfiguredBroadcast(linkAddress);
        sendConnectedBroadcast(linkAddress);
    }

    private static void sendBatteryOkBroadcast(String linkAddress) {
        // The extra key and action come from the target receiver, which reads them back in
        // onReceive.
        Intent intent = new Intent(OraApplication.getInstance(), LowBatteryBroadcastReceiver.class);
        intent.putExtra(LowBatteryBroadcastReceiver.EXTRA_LINK_ADDRESS, linkAddress);
        intent.setAction(LowBatteryBroadcastReceiver.ACTION_LINK_BATTERY_OK);
        OraApplication.getInstance().sendBroadcast(intent);
    }

    private static void sendConfiguredBroadcast(String linkAddress) {
        Intent intent = new Intent(OraApplication.getInstance(), UnconfiguredBroadcastReceiver.class);
        intent.putExtra(UnconfiguredBroadcastReceiver.EXTRA_LINK_ADDRESS, linkAddress);
        intent.setAction(UnconfiguredBroadcastReceiver.ACTION_LINK_CONFIGURED);
        OraApplication.getInstance().sendBroadcast(intent);
    }

    private static void sendConnectedBroadcast(String linkAddress) {
        Intent intent = new Intent(OraApplication.getInstance(), UnconnectedBroadcastReceiver.class);
        intent.putExtra(UnconnectedBroadcastReceiver.EXTRA_LINK_ADDRESS, linkAddress);
        intent.setAction(UnconnectedBroadcastReceiver.ACTION_LINK_CONNECTED);
        OraApplication.getInstance().sendBroadcast(intent);
    }
    
}
