// Part of the simulated Link stand-in: the GATT connection as Android reports it. Android answers a
// read or write, and tells of a disconnection, later on its own thread, after the call has
// returned, with a failure for a characteristic the Link refuses; a closed connection calls back no
// more and does not connect again. Robolectric's shadow calls back inside the call and after
// close(). Registered in robolectric.properties.
package com.caltara.ora.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

@Implements(BluetoothGatt.class)
public class SimulatedLinkGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected boolean connect() {
        return !isClosed() && super.connect();
    }

    @Implementation
    @Override
    protected void disconnect() {
        if (isConnected()) {
            ReflectionHelpers.setField(ShadowBluetoothGatt.class, this, "isConnected", false);
            later(callback -> callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                    BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!isConnected() || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false;
        }
        byte[] value = characteristic.getValue();
        later(callback -> callback.onCharacteristicRead(gatt, characteristic, value, status(characteristic)));
        return true;
    }

    /** The Link receives the characteristic's value now and acknowledges it later. */
    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!isConnected() || !(characteristic instanceof SimulatedLink.Characteristic)) {
            return false;
        }
        later(callback -> callback.onCharacteristicWrite(gatt, characteristic, status(characteristic)));
        if (!((SimulatedLink.Characteristic) characteristic).refused) {
            ((SimulatedLink.Characteristic) characteristic).send();
        }
        return true;
    }

    private static int status(BluetoothGattCharacteristic characteristic) {
        return characteristic instanceof SimulatedLink.Characteristic && ((SimulatedLink.Characteristic) characteristic).refused
                ? BluetoothGatt.GATT_FAILURE : BluetoothGatt.GATT_SUCCESS;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (!isConnected()) {
            return false;
        }
        later(callback -> callback.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    private void later(Consumer<BluetoothGattCallback> call) {
        handler.post(() -> {
            if (!isClosed() && getGattCallback() != null) {
                call.accept(getGattCallback());
            }
        });
    }
}
