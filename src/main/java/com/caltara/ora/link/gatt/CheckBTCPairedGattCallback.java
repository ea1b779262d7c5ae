/*
 * Reads a link's pairing status over GATT and reports it to a LinkBTCChecker. Once services are
 * discovered, a state read and a configuration read are queued; the state value is only logged,
 * while the configuration read reports the pairing flag and closes the connection. A failed
 * configuration read reports false, so the checker gets one answer per configuration read whatever
 * its status.
 */
package com.caltara.ora.link.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.caltara.ora.link.configuration.LinkBTCChecker;
import com.caltara.ora.link.tasks.ReadConfigTask;
import com.caltara.ora.link.tasks.ReadStateTask;
import com.caltara.ora.models.link.LinkConfiguration;
import com.caltara.ora.models.link.LinkState;

import timber.log.Timber;

public class CheckBTCPairedGattCallback extends LinkGattCallback {

    private final LinkBTCChecker checker;

    public CheckBTCPairedGattCallback(final LinkBTCChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        // The configuration read is queued last; its handler closes the connection, which ends the
        // check.
        addTask(new ReadStateTask());
        addTask(new ReadConfigTask());
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        // The superclass handles the read before the value is examined here.
        super.onCharacteristicRead(gatt, characteristic, status);
        String uuid = characteristic.getUuid().toString();
        // A failed state read reports nothing to the checker.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (uuid.equals("36a24f85-6171-41d0-9e1a-bec53ed8681c")) {
                LinkState state = new LinkState(characteristic.getValue());
                Timber.tag("ora_check").d("Error: " + state.getLastError());
            } else if (uuid.equals("a84c6e13-6d68-43c6-9b13-262cfb2b8056")) {
                LinkConfiguration config = new LinkConfiguration(characteristic.getValue());
                checker.onConfigurationRead(config.isBTCPaired());
                Timber.tag("ora_check").d("BTC key read");
                closeConnection(gatt);
            }

        } else if (uuid.equals("a84c6e13-6d68-43c6-9b13-262cfb2b8056")) {
            // The pairing can't be confirmed from a failed read.
            checker.onConfigurationRead(false);
            closeConnection(gatt);
        }
    }
}
