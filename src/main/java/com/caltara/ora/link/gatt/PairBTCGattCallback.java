/*
 * Drives a pairing session with a link. After service discovery it queues a config read, then the
 * pairing start task. The firmware update version from the config read is reported to the
 * LinkBTCChecker, and the checker is told when the pairing write completes. Unlike the base
 * callback, a disconnect closes the gatt instead of reconnecting, which ends the session.
 */
package com.caltara.ora.link.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.caltara.ora.link.configuration.LinkBTCChecker;
import com.caltara.ora.link.operations.LinkOperator;
import com.caltara.ora.link.tasks.ReadConfigTask;
import com.caltara.ora.link.tasks.StartBTCPairingTask;
import com.caltara.ora.models.link.LinkConfiguration;

import timber.log.Timber;

public class PairBTCGattCallback extends LinkGattCallback {

    private final LinkBTCChecker checker;

    public PairBTCGattCallback(LinkBTCChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The queue runs tasks in order, so the config read completes before the pairing write is
        // issued.
        addTask(new ReadConfigTask());
        addTask(new StartBTCPairingTask());
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " connect success");
        } else if (status == BluetoothGatt.GATT_FAILURE) {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " connect failure");
        } else {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " connect status: " + status);
        }

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " connected");
            operator = new LinkOperator(gatt);
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_CONNECTING) {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " connecting");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " disconnecting");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Timber.tag("ora_connect").d(this.getClass().getSimpleName() + " disconnected");
            // closeConnection sets taskDone and closes the gatt, so no reconnect is scheduled.
            closeConnection(gatt);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The base call finishes the write and advances the queue first. The checker is then
        // notified by characteristic UUID, whatever the write status.
        super.onCharacteristicWrite(gatt, characteristic, status);
        String uuid = characteristic.getUuid().toString();
        if (uuid.equals("d5a976e7-bd61-490a-95ed-771df5452f84")) {
            Timber.tag("ora_btc").d("Initiating BTC Pairing");
            checker.onBTCPairInitiated();
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        String uuid = characteristic.getUuid().toString();
        // Only a successful read of the config characteristic is parsed; other reads just advance
        // the queue through the base call.
        if (status == BluetoothGatt.GATT_SUCCESS && uuid.equals("a84c6e13-6d68-43c6-9b13-262cfb2b8056")) {
            LinkConfiguration configuration = new LinkConfiguration(characteristic.getValue());
            checker.onFirmwareVersionRead(configuration.getFirmwareUpdateVersion());
            Timber.tag("ora_check").d("Link Firmware: " + configuration.getFirmwareUpdateVersion());
        }
    }
}
