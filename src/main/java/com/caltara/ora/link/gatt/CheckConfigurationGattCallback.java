/*
 * Checks over GATT whether a link's configuration marks it as paired and reports the result to a
 * LinkBTCChecker. After service discovery it queues a state read and then a configuration read. A
 * successful state read only logs the link's last error; the configuration read, successful or
 * not, calls onConfigurationRead once and closes the connection, passing false when the read
 * failed.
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

public class CheckConfigurationGattCallback extends LinkGattCallback {

    private final LinkBTCChecker checker;

    public CheckConfigurationGattCallback(final LinkBTCChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        // Queue order puts the configuration read, whose handler closes the connection, after the
        // state read.
        addTask(new ReadStateTask());
        addTask(new ReadConfigTask());
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        String uuid = characteristic.getUuid().toString();
        // A failed state read is ignored.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (uuid.equals("36a24f85-6171-41d0-9e1a-bec53ed8681c")) {
                LinkState state = new LinkState(characteristic.getValue());
                Timber.tag("ora_check").d("Error: " + state.getLastError());
            } else if (uuid.equals("a84c6e13-6d68-43c6-9b13-262cfb2b8056")) {
                // isBTCPaired is parsed from the raw configuration bytes and passed straight to
                // the checker.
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
