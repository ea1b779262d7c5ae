/*
 * Builds a fixed queue of GATT operations that sets the link's parameters, stores them in flash
 * and then restarts the link. Each parameter takes two writes to service
 * 912f3151-8865-0dae-b043-c83740603f8f: first an index constant from OraGattAttributes to
 * characteristic 7818756b-80fb-68f2-8782-4bcbbabc1d90, then the value to characteristic
 * a84c6e13-6d68-43c6-9b13-262cfb2b8056. After the last parameter, the index is set to
 * CONFIG_INDEX_NULL and the save-to-flash command goes to characteristic
 * d5a976e7-bd61-490a-95ed-771df5452f84, followed by a wait. The index is then cleared again, the
 * device-reset command is sent and a final wait is queued. LinkCommunicationTask.popNextOperation
 * hands these out from the head of the list, so they run in exactly the order they are added here.
 */
package com.caltara.ora.link.tasks;

import com.caltara.ora.BuildConfig;
import com.caltara.ora.OraConsts;
import com.caltara.ora.link.OraGattAttributes;
import com.caltara.ora.link.operations.LinkWaitOperation;
import com.caltara.ora.link.operations.LinkWriteOperation;

/**
 * Durch eine Reihe von Schreiboperationen werden die Konfigurationsparameter des Links gesetzt,
 * im Flash gespeichert und der Link anschliessend neu gestartet.
 */
public class ConfigureLinkPostBTCTask extends LinkCommunicationTask
{
    /**
     * Nothing is sent from the constructor; it only fills the inherited list. Once drained, the
     * list yields 50 operations: 44 writes forming 22 index/value pairs, then six more (index
     * reset, save command, wait, index reset, reset command, wait).
     */
    public ConfigureLinkPostBTCTask()
    {
        // The value write that follows carries no index of its own, so it only reaches the
        // intended parameter if its index write comes directly before it. Moving or removing one
        // half of a pair shifts every later value onto the wrong index.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_ADVERTISE_INTERVAL_MIN));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.ADVERTISE_INTERVAL_MIN));
        // Minimum and maximum advertise intervals are separate parameters, each set by its own
        // index/value pair.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_ADVERTISE_INTERVAL_MAX));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.ADVERTISE_INTERVAL_MAX));
        // The on and off durations are set as two separate pairs, a scheme that the vibration and
        // LED entries below repeat.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_BLE_ADVERTISE_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.BLE_CONNECTION_TIME_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_BLE_ADVERTISE_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.BLE_CONNECTION_TIME_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_PHONE_NUMBER_TO_CALL));
        // Unlike the other values, which are passed to LinkWriteOperation as they are, the
        // emergency phone number is a String from BuildConfig. It is turned into bytes with
        // String.getBytes(), which uses the platform default charset.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        BuildConfig.EMERGENCY_PHONE.getBytes()));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_AUTOMATIC_CALL));
        // Automatic call and its countdown time follow the phone number, so all call-related
        // parameters sit together in the queue.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.AUTOMATIC_CALL_COUNTDOWN_TIME));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_NON_MOTION_INTERVAL));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.MOTION_INTERVAL_FOR_NO_MOTION));
        // Vibration timings follow for out-of-range, emergency and low-battery, each as an on pair
        // and then an off pair.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_OUT_OF_RANGE_VIBRATE_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.OUT_OF_RANGE_VIBRATE_TIME_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_OUT_OF_RANGE_VIBRATE_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.OUT_OF_RANGE_VIBRATE_TIME_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_EMERGENCY_VIBRATE_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.EMERGENCY_VIBRATE_TIME_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_EMERGENCY_VIBRATE_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.EMERGENCY_VIBRATE_TIME_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_LOW_BATTERY_VIBRATE_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                OraConsts.LOW_BATTERY_VIBRATE_TIME_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_LOW_BATTERY_VIBRATE_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                OraConsts.LOW_BATTERY_VIBRATE_TIME_OFF));
        // LED timings use the same on/off pair scheme for out-of-range, emergency, in-range and
        // low-battery.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_OUT_OF_RANGE_LED_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.OUT_OF_RANGE_LED_TIME_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_OUT_OF_RANGE_LED_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.OUT_OF_RANGE_LED_TIME_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_EMERGENCY_LED_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.EMERGENCY_LED_TIME_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_EMERGENCY_LED_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                        OraConsts.EMERGENCY_LED_TIME_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_IN_RANGE_LED_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                OraConsts.IN_RANGE_LED_TIME_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_IN_RANGE_LED_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                OraConsts.IN_RANGE_LED_TIME_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_LOW_BATTERY_LED_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                OraConsts.LOW_BATTERY_LED_TIME_ON));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_LOW_BATTERY_LED_OFF));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                OraConsts.LOW_BATTERY_LED_TIME_OFF));
        // ConfigureLinkPreBTCTask writes BLE_CONNECTION_TIME_MAX_SETUP to this same index. Running
        // this task afterwards replaces that value with BLE_CONNECTION_TIME_MAX_CYCLE before the
        // flash save.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_BLE_MAX_CONNECTION_TIME));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                OraConsts.BLE_CONNECTION_TIME_MAX_CYCLE));
        // The index is reset to CONFIG_INDEX_NULL before each command write to
        // d5a976e7-bd61-490a-95ed-771df5452f84 in this file. ConfigureLinkPreBTCTask and
        // RestartDeviceTask follow the same rule.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_NULL));
        // Commands are sent as the bytes of an OraConsts string to the command characteristic, not
        // through the index/value pair.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "d5a976e7-bd61-490a-95ed-771df5452f84",
                OraConsts.BLE_COMMAND_SAVE_PARAM_FLASH.getBytes()));

        // super.operations and operations name the same inherited list. This wait sits between the
        // save command and the following reset sequence.
        super.operations.add(new LinkWaitOperation());  // Zeit geben um die Konfigurationen auszuführen

        // This operation and the two that follow match the whole of RestartDeviceTask, so that
        // task's behaviour also applies to the end of this one.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_NULL));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "d5a976e7-bd61-490a-95ed-771df5452f84",
                OraConsts.BLE_COMMAND_DEVICE_RESET.getBytes()));

        // As the last element, this wait is the final operation handed out before popNextOperation
        // returns null.
        super.operations.add(new LinkWaitOperation());  // Zeit geben um den Reset auszuführen
    }
}
