package com.caltara.ora.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltara.ora.link.OraBluetoothManager;
import com.caltara.ora.link.communication.OraLinkService;

public class BluetoothStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //Bluetooth state changed, always reset the ora manager
        OraBluetoothManager.resetManager();

        // The same intent serves both branches, so start and stop always address the one service
        // instance.
        Intent oraLinkServiceIntent = new Intent(context, OraLinkService.class);
        if (OraBluetoothManager.isBluetoothAvailable()) {
            //Bluetooth is on, start the link service
            context.startService(oraLinkServiceIntent);
        } else {
            //As Bluetooth is off, stop the link service
            context.stopService(oraLinkServiceIntent);
        }
    }
}
