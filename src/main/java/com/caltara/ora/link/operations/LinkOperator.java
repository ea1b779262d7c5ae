/*
 * Runs GATT reads and writes one at a time, and starts nothing while a request is pending. Adding
 * an operation looks up its characteristic at once, queues it and calls pollOperations, which
 * starts the next queued read, or a write if no read is queued. The owner of the GATT callback
 * must call finishRead or finishWrite when the result arrives; that clears the busy flag and
 * starts the next item. signUpNotifications writes its descriptor directly, outside these queues.
 */
package com.caltara.ora.link.operations;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;
import android.util.Pair;

import com.caltara.ora.link.OraGattAttributes;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class LinkOperator {

    private static final String TAG = "ora_bt";

    private final BluetoothGatt gatt;
    private final LinkedBlockingQueue<BluetoothGattCharacteristic> characteristicsToRead;
    private final LinkedBlockingQueue<Pair<BluetoothGattCharacteristic, byte[]>> characteristicsToWrite;

    /**
     * At most one of these is true, because pollOperations starts nothing while either is set.
     * Only the finish calls or an immediate GATT rejection clear them.
     */
    private boolean isReading;
    private boolean isWriting;

    public LinkOperator(BluetoothGatt gatt) {
        this.gatt = gatt;
        this.characteristicsToRead = new LinkedBlockingQueue<>();
        this.characteristicsToWrite = new LinkedBlockingQueue<>();
        this.isReading = false;
        this.isWriting = false;
    }

    public void finishRead() {
        isReading = false;
        pollOperations();
    }

    public void finishWrite() {
        isWriting = false;
        pollOperations();
    }

    public void addReadOperation(LinkReadOperation operation) {
        try {
            // The service must already be on gatt when the operation is added, because the lookup
            // happens here and not when the read runs.
            characteristicsToRead.put(getCharacteristic(operation.getServiceUuid(), operation.getCharacteristicUuid()));
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        pollOperations();
    }

    public void addWriteOperation(LinkWriteOperation operation) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(operation.getServiceUuid(), operation.getCharacteristicUuid());
        try {
            // The bytes stay with the characteristic and are set only when the write is dequeued,
            // so two queued writes to one characteristic each keep their own value.
            characteristicsToWrite.put(new Pair<>(characteristic, operation.getWriteValue()));
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        pollOperations();
    }

    public void signUpNotifications() {
        final BluetoothGattCharacteristic emergencyCharacteristic =
                getCharacteristic("912f3151-8865-0dae-b043-c83740603f8f", "36a24f85-6171-41d0-9e1a-bec53ed8681c");
        gatt.setCharacteristicNotification(emergencyCharacteristic, true);
        BluetoothGattDescriptor descriptor = emergencyCharacteristic.getDescriptor(
                UUID.fromString(OraGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    private BluetoothGattCharacteristic getCharacteristic(String serviceUuid, String characteristicUuid) {
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        return service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    /**
     * Reads come first: with reads R1 and R2 and write W queued, R1 runs, then R2 after
     * finishRead, and W only after R2 finishes.
     */
    private void pollOperations() {
        if (isReading || isWriting) {
            return;
        }

        if (characteristicsToRead.peek() != null) {
            performReadOperation();
        } else if (characteristicsToWrite.peek() != null) {
            performWriteOperation();
        }
    }

    private void performReadOperation() {
        isReading = true;
        BluetoothGattCharacteristic characteristic = characteristicsToRead.poll();

        // A false return means no result callback will come, so the flag is cleared here and the
        // next queued item is tried.
        if (!gatt.readCharacteristic(characteristic)) {
            isReading = false;
            pollOperations();
        }
    }

    private void performWriteOperation() {
        isWriting = true;
        Pair<BluetoothGattCharacteristic, byte[]> pair = characteristicsToWrite.poll();
        final BluetoothGattCharacteristic characteristic = pair.first;
        final byte[] valueToWrite = pair.second;
        boolean setValueResult = characteristic.setValue(valueToWrite);
        boolean result = gatt.writeCharacteristic(characteristic);
        if (!setValueResult) {
            Log.e(TAG, "Couldn't store value on characteristic: " + characteristic.getUuid().toString());
        }
        // Either failure clears the busy flag and moves on. The failed write is dropped and not
        // requeued.
        if (!setValueResult || !result) {
            Log.e(TAG, "Failed to write characteristic " + characteristic.getUuid());
            Log.e(TAG, "Write value " + new String(valueToWrite));
            isWriting = false;
            pollOperations();
        }
    }
}
