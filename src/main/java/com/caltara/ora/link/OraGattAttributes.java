/*
 * Holds the Link's Bluetooth LE constants: the UUID of the descriptor that turns notifications on,
 * and the configuration parameter indexes, each a byte array built once by ByteUtils.toByteArray
 * from its number.
 */
package com.caltara.ora.link;

import com.pi.general.ByteUtils;

/**
 * GATT constants of the Link. A configuration parameter is written by first writing its index to
 * the INDEX characteristic and then its value to the VALUE characteristic; CONFIG_INDEX_NULL resets
 * the index before reads and commands.
 */
public class OraGattAttributes {

    /**
     * The standard Bluetooth descriptor 0x2902 in its full 128-bit form; writing it on a
     * characteristic switches that characteristic's notifications or indications on or off.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Index 0 stands for no parameter. The numbers below are sparse, skipping values such as 5, 6,
     * 8 and 9, so an index cannot be found from a position or by counting.
     */
    public static final byte[] CONFIG_INDEX_NULL = ByteUtils.toByteArray(0);
    public static final byte[] CONFIG_INDEX_ADVERTISE_INTERVAL_MIN = ByteUtils.toByteArray(1);
    public static final byte[] CONFIG_INDEX_ADVERTISE_INTERVAL_MAX = ByteUtils.toByteArray(2);
    /**
     * Every ON and OFF pair uses two consecutive numbers with ON first: 3 and 4 here, and 21 to 34
     * below.
     */
    public static final byte[] CONFIG_INDEX_BLE_ADVERTISE_ON = ByteUtils.toByteArray(3);
    public static final byte[] CONFIG_INDEX_BLE_ADVERTISE_OFF = ByteUtils.toByteArray(4);
    public static final byte[] CONFIG_INDEX_PHONE_NUMBER_TO_CALL = ByteUtils.toByteArray(7);
    public static final byte[] CONFIG_INDEX_BLE_MAX_CONNECTION_TIME = ByteUtils.toByteArray(10);
    public static final byte[] CONFIG_INDEX_AUTOMATIC_CALL = ByteUtils.toByteArray(13);
    public static final byte[] CONFIG_INDEX_NON_MOTION_INTERVAL = ByteUtils.toByteArray(17);
    public static final byte[] CONFIG_INDEX_OUT_OF_RANGE_VIBRATE_ON = ByteUtils.toByteArray(21);
    public static final byte[] CONFIG_INDEX_OUT_OF_RANGE_VIBRATE_OFF = ByteUtils.toByteArray(22);
    public static final byte[] CONFIG_INDEX_EMERGENCY_VIBRATE_ON = ByteUtils.toByteArray(23);
    public static final byte[] CONFIG_INDEX_EMERGENCY_VIBRATE_OFF = ByteUtils.toByteArray(24);
    public static final byte[] CONFIG_INDEX_LOW_BATTERY_VIBRATE_ON = ByteUtils.toByteArray(25);
    public static final byte[] CONFIG_INDEX_LOW_BATTERY_VIBRATE_OFF = ByteUtils.toByteArray(26);
    public static final byte[] CONFIG_INDEX_OUT_OF_RANGE_LED_ON = ByteUtils.toByteArray(27);
    public static final byte[] CONFIG_INDEX_OUT_OF_RANGE_LED_OFF = ByteUtils.toByteArray(28);
    public static final byte[] CONFIG_INDEX_EMERGENCY_LED_ON = ByteUtils.toByteArray(29);
    public static final byte[] CONFIG_INDEX_EMERGENCY_LED_OFF = ByteUtils.toByteArray(30);
    public static final byte[] CONFIG_INDEX_IN_RANGE_LED_ON = ByteUtils.toByteArray(31);
    public static final byte[] CONFIG_INDEX_IN_RANGE_LED_OFF = ByteUtils.toByteArray(32);
    public static final byte[] CONFIG_INDEX_LOW_BATTERY_LED_ON = ByteUtils.toByteArray(33);
    public static final byte[] CONFIG_INDEX_LOW_BATTERY_LED_OFF = ByteUtils.toByteArray(34);
}
