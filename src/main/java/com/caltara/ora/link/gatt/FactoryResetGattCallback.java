/*
 * Factory-resets a link over GATT and reports to a LinkFactoryResetter. It reads the state and
 * goes on only if the link is plugged in, otherwise reporting failure. It then sends an emergency
 * stop and, once that write completes, the factory reset command; a successful reset write removes
 * the link from the app, reports success and closes the connection, while a failed one reports
 * failure.
 */
package com.caltara.ora.link.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.caltara.ora.OraConsts;
import com.caltara.ora.link.configuration.LinkFactoryResetter;
import com.caltara.ora.link.tasks.FactoryResetTask;
import com.caltara.ora.link.tasks.ReadStateTask;
import com.caltara.ora.link.tasks.StopEmergencyTask;
import com.caltara.ora.models.link.LinkState;

public class FactoryResetGattCallback extends LinkGattCallback {


    private final LinkFactoryResetter resetter;

    public FactoryResetGattCallback(final LinkFactoryResetter resetter){
        this.resetter = resetter;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        addTask(new ReadStateTask());
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        final LinkState state = new LinkState(characteristic.getValue());
        // Any read here is the queued state read; an unplugged link ends the attempt at once.
        if(state.isPluggedIn()){
            addTask(new StopEmergencyTask());
        } else {
            resetter.onRemoveFail();
            closeConnection(gatt);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // The address is taken from the device up front for removeLinkFromApp.
        String address = gatt.getDevice().getAddress();
        final String message = new String(characteristic.getValue());
        if(message.equals(OraConsts.BLE_COMMAND_EMERGENCY_STOP)){
            // The reset follows the stop write whatever its status.
            addTask(new FactoryResetTask());
        } else if(message.equals(OraConsts.BLE_COMMAND_FACTORY_RESET) && status == BluetoothGatt.GATT_SUCCESS){
            removeLinkFromApp(address);
            resetter.onRemoveSuccess();
            closeConnection(gatt);
        } else if(message.equals(OraConsts.BLE_COMMAND_FACTORY_RESET)){
            // A refused reset keeps the Link in the app.
            resetter.onRemoveFail();
            closeConnection(gatt);
        }
    }

    

}
