/*
 * Opens a GATT connection to the device with the stored address and delivers its events to the
 * supplied callback. It stands apart from the queued LinkCommunicationTask operations.
 */
package com.caltara.ora.link.tasks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.caltara.ora.OraApplication;
import com.caltara.ora.link.OraBluetoothManager;

public class ConnectToLinkTask
{
    private final String deviceAddress;
    private final BluetoothGattCallback callback;

    public ConnectToLinkTask(String deviceAddress, BluetoothGattCallback callback)
    {
        this.deviceAddress = deviceAddress;
        this.callback = callback;
    }

    /**
     * Returns null without any attempt when OraBluetoothManager supplies no adapter. Otherwise it
     * calls connectGatt with autoConnect false, which makes a direct connection attempt, and
     * passes the application context.
     */
    public BluetoothGatt connect()
    {
        BluetoothAdapter bluetoothAdapter = OraBluetoothManager.getBluetoothAdapter();
        return bluetoothAdapter != null
                ? bluetoothAdapter.getRemoteDevice(deviceAddress).connectGatt(OraApplication.getInstance(), false, callback)
                : null;
    }
}
