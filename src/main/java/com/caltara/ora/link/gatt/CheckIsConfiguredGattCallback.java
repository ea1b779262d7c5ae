/*
 * Connects to a link at a given address and reports it through UnconfiguredLinkCallback if its
 * state says it is not configured. Discovery queues a battery read, a software revision read and a
 * state read; the first two fill in the Link built from the address, and the state read decides
 * whether to report and then closes the connection. A failed state read reports nothing.
 */
package com.caltara.ora.link.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.caltara.ora.link.scanning.UnconfiguredLinkCallback;
import com.caltara.ora.link.tasks.ReadBatteryTask;
import com.caltara.ora.link.tasks.ReadSoftwareRevisionTask;
import com.caltara.ora.link.tasks.ReadStateTask;
import com.caltara.ora.models.link.Link;
import com.caltara.ora.models.link.LinkFirmwareVersion;
import com.caltara.ora.models.link.LinkState;

public class CheckIsConfiguredGattCallback extends LinkGattCallback {

    private final Link link;
    private final UnconfiguredLinkCallback callback;
    
    public CheckIsConfiguredGattCallback(final String address, final UnconfiguredLinkCallback callback) {
        // The Link starts with only the address; the reads queued before the state read fill in
        // the rest.
        this.link = new Link(address);
        this.callback = callback;
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        addTask(new ReadBatteryTask());
        addTask(new ReadSoftwareRevisionTask());
        addTask(new ReadStateTask());
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);

        final String uuid = characteristic.getUuid().toString();
        // A failed read has no value to parse, so it leaves the link as it is.
        if(uuid.equalsIgnoreCase("00002a19-0000-1000-8000-00805f9b34fb") && status == BluetoothGatt.GATT_SUCCESS){
            // Only the first byte is used; Java bytes are signed, so 100 stays 100 but anything
            // above 127 would read as negative.
            final byte level = characteristic.getValue()[0];
            link.setBatteryLevel(level);
        } else if(uuid.equalsIgnoreCase("00002a28-0000-1000-8000-00805f9b34fb") && status == BluetoothGatt.GATT_SUCCESS){
            // The raw bytes are decoded with the platform default charset before
            // LinkFirmwareVersion parses them.
            final String versionString = new String(characteristic.getValue());
            final LinkFirmwareVersion version = LinkFirmwareVersion.getVersion(versionString);
            link.setFirmwareVersion(version);
        } else if(uuid.equalsIgnoreCase("36a24f85-6171-41d0-9e1a-bec53ed8681c")){

            LinkState state = status == BluetoothGatt.GATT_SUCCESS ? new LinkState(characteristic.getValue()) : null;
            if(state != null && !state.isConfigured()){
                this.callback.onUnconfiguredLinkFound(link);
            }
            closeConnection(gatt);

        }
    }
}
