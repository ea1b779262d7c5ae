/*
 * Runs one check cycle against a link over GATT, where each read result decides which task to
 * queue next. After service discovery it reads the software revision once per address, or goes
 * straight to reading state. A state read branches on the user's subscription and the link's
 * emergency and plugged-in flags. The outcomes are: stop the emergency, start an alert, read
 * config then battery, factory reset, or disconnect. Two fields carry over between reads:
 * lastFullRead throttles config reads, and shouldCancelEmergency holds a pending stop request.
 * Every read also stamps the link with the current time and broadcasts a links-changed intent.
 */
package com.caltara.ora.link.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.User;
import com.caltara.ora.alert.service.AlertTimerService;
import com.caltara.ora.link.OraLinks;
import com.caltara.ora.link.tasks.DisconnectTask;
import com.caltara.ora.link.tasks.FactoryResetTask;
import com.caltara.ora.link.tasks.ReadBatteryTask;
import com.caltara.ora.link.tasks.ReadConfigTask;
import com.caltara.ora.link.tasks.ReadSoftwareRevisionTask;
import com.caltara.ora.link.tasks.ReadStateTask;
import com.caltara.ora.link.tasks.StopEmergencyTask;
import com.caltara.ora.models.EmergencyAction;
import com.caltara.ora.models.link.LinkConfiguration;
import com.caltara.ora.models.link.LinkFirmwareVersion;
import com.caltara.ora.models.link.LinkState;
import com.caltara.ora.network.requests.SetEmergencyStatusRequest;
import com.caltara.ora.utils.AlertUtils;

public class LinkCycleGattCallback extends LinkGattCallback {

    /**
     * Starts at 0, so on the first check the elapsed time counts from the epoch and a full read is
     * always chosen. It is set only when the config characteristic is actually read back, not when
     * the read is queued.
     */
    private long lastFullRead = 0;

    private boolean shouldCancelEmergency = false;
    /**
     * Only raises a flag. It takes effect at the next state read that reports an emergency for a
     * subscribed user, and it is cleared once the emergency stop command has been written.
     */
    public void cancelEmergency() {
        shouldCancelEmergency = true;
    }

    private void startEmergencyAlert() {
        // The current user's id is passed as both ids of the request, and the alert timer service
        // is started from the application context.
        new SetEmergencyStatusRequest(
                User.getUser().getId(),
                User.getUser().getId(),
                EmergencyAction.START
        ).execute();

        Context context = OraApplication.getInstance();
        context.startService(new Intent(context, AlertTimerService.class));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        String address = gatt.getDevice().getAddress();
        // Both branches converge, because the firmware version read below queues ReadStateTask
        // itself.
        if (!OraLinks.getInstance().linkHasFirmwareVersion(address)) {
            addTask(new ReadSoftwareRevisionTask());
        } else {
            addTask(new ReadStateTask());
        }
    }


    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The base call finishes the pending read and advances the queue before any follow-up task
        // is appended here.
        super.onCharacteristicRead(gatt, characteristic, status);
        String address = gatt.getDevice().getAddress();
        String uuid = characteristic.getUuid().toString();
        if (uuid.equals("36a24f85-6171-41d0-9e1a-bec53ed8681c")) {
            // Read State Characteristic
            LinkState state = new LinkState(characteristic.getValue());
            OraLinks.getInstance().updateLink(address, state);
            handleLinkStateRead(state);
        } else if (uuid.equals("a84c6e13-6d68-43c6-9b13-262cfb2b8056")) {
            // Marks a full read at the moment config arrives, which feeds shouldDoFullRead on
            // later cycles.
            lastFullRead = System.currentTimeMillis();
            // Read Config Characteristic
            LinkConfiguration configuration = new LinkConfiguration(characteristic.getValue());
            OraLinks.getInstance().updateLink(address, configuration);
            // Config read chains to a battery read, which in turn chains to a disconnect.
            addTask(new ReadBatteryTask());
        } else if (uuid.equals("00002a19-0000-1000-8000-00805f9b34fb")) {
            // Read Battery Characteristic; a failed read has no value and keeps the last level.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte level = characteristic.getValue()[0];
                OraLinks.getInstance().updateLink(address, level);
            }
            addTask(new DisconnectTask());
        } else if (uuid.equals("00002a28-0000-1000-8000-00805f9b34fb")) {
            // Raw bytes are decoded as a String with the platform default charset before being
            // parsed.
            LinkFirmwareVersion version = LinkFirmwareVersion.getVersion(new String(characteristic.getValue()));
            OraLinks.getInstance().updateLink(address, version);
            addTask(new ReadStateTask());
        }
        // Runs for every characteristic read, including unrecognised ones, so the link's last-seen
        // time always advances.
        OraLinks.getInstance().updateLink(address, System.currentTimeMillis());
        sendBroadcast(OraConsts.INTENT_LINKS_CHANGED);
    }

    /**
     * Worked cases: a subscribed user in emergency with no cancel pending and no active timer gets
     * an alert, then a disconnect. An unsubscribed user whose link is plugged in gets a factory
     * reset instead.
     */
    private void handleLinkStateRead(LinkState state) {
        if (User.getUser().hasActiveSubscription()) {
            // User is subscribed
            if (state.isInEmergency()) {
                handleEmergencyStateRead();
            } else {
                handleNoEmergencyStateRead();
            }
        } else {
            if (state.isPluggedIn()) {
                addTask(new FactoryResetTask());
            } else {
                addTask(new DisconnectTask());
            }
        }
    }

    private void handleEmergencyStateRead() {
        if (shouldCancelEmergency) {
            addTask(new StopEmergencyTask());
        } else {
            // Skips starting the alert when AlertUtils reports a timer already running, so
            // repeated cycles during one emergency do not stack alerts.
            if (!AlertUtils.isTimerActive()) {
                startEmergencyAlert();
            }
            addTask(new DisconnectTask());
        }
    }

    private void handleNoEmergencyStateRead() {
        if (shouldDoFullRead()) {
            addTask(new ReadConfigTask());
        } else {
            addTask(new DisconnectTask());
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Writes are recognised by the written value compared as a String, not by characteristic
        // UUID.
        super.onCharacteristicWrite(gatt, characteristic, status);
        String address = gatt.getDevice().getAddress();
        String value = new String(characteristic.getValue());
        if (value.equals(OraConsts.BLE_COMMAND_EMERGENCY_STOP)) {
            shouldCancelEmergency = false;
            addTask(new DisconnectTask());
        } else if (value.equals(OraConsts.BLE_COMMAND_FACTORY_RESET)) {
            // A successful reset removes the link via the service and queues no disconnect. A
            // failed one just disconnects.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                removeLinkFromApp(address);
            } else {
                addTask(new DisconnectTask());
            }
        }
    }

    /**
     * Example: lastFullRead = 0 gives an elapsed time far beyond the interval, so the result is
     * true. Being in the foreground forces true regardless of elapsed time.
     */
    private boolean shouldDoFullRead() {
        return (System.currentTimeMillis() - lastFullRead) > OraConsts.FULL_READ_INTERVAL // After 10 min from last full read
                || OraApplication.getInstance().isInForegroundMode(); // Not in background
    }

}
