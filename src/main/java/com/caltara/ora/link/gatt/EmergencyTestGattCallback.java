/*
 * Runs an emergency test on a link over GATT. It reads the state; while the link is in emergency
 * it sends a stop command, tells the tester once the stop write succeeds and reads the state
 * again. When a later read shows the emergency over, it queues the post-BTC configuration task and
 * closes after the save-to-flash write; if no emergency was ever seen, it just disconnects.
 */
package com.caltara.ora.link.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.caltara.ora.OraConsts;
import com.caltara.ora.link.tasks.ConfigureLinkPostBTCTask;
import com.caltara.ora.link.tasks.ReadStateTask;
import com.caltara.ora.link.tasks.StopEmergencyTask;
import com.caltara.ora.link.test.EmergencyTester;
import com.caltara.ora.models.link.LinkState;

public class EmergencyTestGattCallback extends LinkGattCallback {

    private final EmergencyTester tester;
    /**
     * Set on the first read showing emergency; it tells a calm read after a stop apart from a calm
     * read with no emergency at all.
     */
    private boolean emergencyDetected;
    
    public EmergencyTestGattCallback(final EmergencyTester tester) {
        this.tester = tester;
        emergencyDetected = false;
    }
    
    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        addTask(new ReadStateTask());
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);

        // Every read is parsed as state, since state reads are the only reads queued here.
        final LinkState state = new LinkState(characteristic.getValue());
        if(state.isInEmergency()){
            emergencyDetected = true;
            addTask(new StopEmergencyTask());
        } else if(emergencyDetected){
            addTask(new ConfigureLinkPostBTCTask());
        } else {
            gatt.disconnect();
        }
        
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        final String message = new String(characteristic.getValue());
        if(message.equals(OraConsts.BLE_COMMAND_EMERGENCY_STOP) && status == BluetoothGatt.GATT_SUCCESS){
            tester.setEmergencyReceived();
            addTask(new ReadStateTask());
        } else if(message.equals(OraConsts.BLE_COMMAND_SAVE_PARAM_FLASH)){
            closeConnection(gatt);
        }
        
    }

}
