/*
 * On each broadcast it receives, starts OraLinkService if Bluetooth is available; otherwise it
 * does nothing and leaves the service as it is.
 */
package com.caltara.ora.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltara.ora.link.OraBluetoothManager;
import com.caltara.ora.link.communication.OraLinkService;

public class PhoneBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (OraBluetoothManager.isBluetoothAvailable()) {
            //Bluetooth is on, start the service
            Intent oraLinkServiceIntent = new Intent(context, OraLinkService.class);
            // On a service that is already running this only delivers another start command; it
            // never creates a second instance.
            context.startService(oraLinkServiceIntent);
        }
    }
}
