// Part of the simulated Link stand-in: the GATT connection as Android reports it. Android tells of a
// disconnection once, after the fact, and not again for a connection that is already down;
// Robolectric's shadow reports it inside disconnect() and on every call, which loops when a
// callback disconnects again. Registered in robolectric.properties.
package com.caltara.ora.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

@Implements(BluetoothGatt.class)
public class SimulatedLinkGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;

    @Implementation
    @Override
    protected void disconnect() {
        if (isConnected()) {
            ReflectionHelpers.setField(ShadowBluetoothGatt.class, this, "isConnected", false);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getGattCallback() != null) {
                    getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                            BluetoothProfile.STATE_DISCONNECTED);
                }
            });
        }
    }
}
