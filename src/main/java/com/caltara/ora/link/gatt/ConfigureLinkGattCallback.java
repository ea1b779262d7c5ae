/*
 * Configures a link over GATT and reports success or failure to a LinkConfigurer. Discovery queues
 * the pre-BTC configuration task; when a write to the characteristic matched in
 * onCharacteristicWrite completes, a state read is queued, and that read decides the outcome from
 * isConfigured before closing the connection.
 */
package com.caltara.ora.link.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.caltara.ora.link.configuration.LinkConfigurer;
import com.caltara.ora.link.tasks.ConfigureLinkPreBTCTask;
import com.caltara.ora.link.tasks.ReadStateTask;
import com.caltara.ora.models.link.LinkState;

public class ConfigureLinkGattCallback extends LinkGattCallback {

    private final LinkConfigurer configurer;

    public ConfigureLinkGattCallback(final LinkConfigurer configurer) {
        this.configurer = configurer;
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        addTask(new ConfigureLinkPreBTCTask());
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        final String uuid = characteristic.getUuid().toString();
        // Whatever the write status, a state read follows, and that read alone decides success or
        // failure.
        if (uuid.equals("d5a976e7-bd61-490a-95ed-771df5452f84")) {
            addTask(new ReadStateTask());
        }
    }
    
    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);

        final String uuid = characteristic.getUuid().toString();
        if (uuid.equals("36a24f85-6171-41d0-9e1a-bec53ed8681c")) {
            // One outcome is reported per state read, then the connection closes.
            final LinkState state = new LinkState(characteristic.getValue());
            if (state.isConfigured()) {
                this.configurer.onLinkConfigured();
            } else {
                this.configurer.onConfigurationFailed();
            }
            closeConnection(gatt);
        }
    }


}
