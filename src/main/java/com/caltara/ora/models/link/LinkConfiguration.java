/*
 * Decodes a device's configuration block from a raw byte array into typed fields at fixed offsets,
 * and exposes a few of those fields along with checks on the btc link key. The offset constants
 * form a chain: each field's start is the previous field's end. The layout is therefore fixed by
 * declaration order, and changing one length shifts every later field. The byte-array constructor
 * reads every field in that order. The two-argument constructor, which Link uses when restoring
 * from a RealmLink, sets only the link key and the firmware version string.
 */
package com.caltara.ora.models.link;

import com.pi.general.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

public class LinkConfiguration implements Serializable {

	private int advertiseIntervalMin;
	private int advertiseIntervalMax;
	private int advertiseTimeBle;
	private int timeBetweenBleAdvertisements;
	private String btcAdvertisementName;
	private String bleAdvertisementName;
	private String phoneNumber;
	private String btcPassword;
	private int btcTimeout;
	private int bleMaxConnectionTime;
    private byte[] btcMacAddress;
    private byte[] btcLinkKey;
	private int automaticCall;
	private int emergencyAdvertiseTimeBle;
	private int emergencyTimeBetweenBleAdvertisements;
	private byte motionDetectionThreshold;
	private byte motionDetectionNonMotionPeriod;
    private String firmwareUpdateVersion;
	private int firmwareUpdateCrc;
	private int firmwareSize;
	private int vibrateDurationOutOfRangeOn;
	private int vibrateDurationOutOfRangeOff;
	private int vibrateDurationEmergencyOn;
	private int vibrateDurationEmergencyOff;
	private int vibrateDurationLowBatteryOn;
	private int vibrateDurationLowBatteryOff;
	private int lightDurationOutOfRangeOn;
	private int lightDurationOutOfRangeOff;
	private int lightDurationEmergencyOn;
	private int lightDurationEmergencyOff;
	private int lightDurationInRangeOn;
	private int lightDurationInRangeOff;
	private int lightDurationLowBatteryOn;
	private int lightDurationLowBatteryOff;

	/**
	 * Offsets are half-open [START, END) ranges for Arrays.copyOfRange. The first four 4-byte
	 * fields have literal starts and cover bytes 0–15; every later start is derived from the
	 * previous END.
	 */
	private final static int	ADVERTISE_MIN_LENGTH		                    = 4;
	private final static int	ADVERTISE_MIN_INDEX_START	= 0;
	private final static int	ADVERTISE_MIN_INDEX_END		        = ADVERTISE_MIN_INDEX_START + ADVERTISE_MIN_LENGTH;

	private final static int	ADVERTISE_MAX_LENGTH		= 4;
	private final static int	ADVERTISE_MAX_INDEX_START	= 4;
	private final static int	ADVERTISE_MAX_INDEX_END		= ADVERTISE_MAX_INDEX_START + ADVERTISE_MAX_LENGTH;

	private final static int	ADVERTISE_TIME_BLE_LENGTH = 4;
	private final static int	ADVERTISE_TIME_BLE_INDEX_START = 8;
	private final static int	ADVERTISE_TIME_BLE_INDEX_END = ADVERTISE_TIME_BLE_INDEX_START + ADVERTISE_TIME_BLE_LENGTH;

	private final static int	ADVERTISE_BETWEEN_TIME_LENGTH = 4;
	private final static int	ADVERTISE_BETWEEN_TIME_INDEX_START = 12;
	private final static int	ADVERTISE_BETWEEN_TIME_INDEX_END = ADVERTISE_BETWEEN_TIME_INDEX_START + ADVERTISE_BETWEEN_TIME_LENGTH;

	/**
	 * Four 21-byte string fields follow back to back (inclusive ranges): btc name at 16–36, ble
	 * name at 37–57, phone number at 58–78 and btc password at 79–99.
	 */
	private final static int	BTC_NAME_LENGTH		                = 21;
	private final static int	BTC_NAME_INDEX_START	            = 16;
	private final static int	BTC_NAME_INDEX_END		            = BTC_NAME_INDEX_START + BTC_NAME_LENGTH;

	private final static int	BLE_NAME_LENGTH		    = 21;
	private final static int	BLE_NAME_INDEX_START	= BTC_NAME_INDEX_END;
	private final static int	BLE_NAME_INDEX_END		= BLE_NAME_INDEX_START + BLE_NAME_LENGTH;

	private final static int	PHONE_NUMBER_LENGTH = 21;
	private final static int	PHONE_NUMBER_INDEX_START = BLE_NAME_INDEX_END;
    private final static int	PHONE_NUMBER_INDEX_END = PHONE_NUMBER_INDEX_START + PHONE_NUMBER_LENGTH;

	private final static int	BTC_PASSWORD_LENGTH = 21;
	private final static int	BTC_PASSWORD_INDEX_START = PHONE_NUMBER_INDEX_END;
	private final static int	BTC_PASSWORD_INDEX_END = BTC_PASSWORD_INDEX_START + BTC_PASSWORD_LENGTH;

	/**
	 * The btc timeout occupies 100–103 and the max connect time 104–107.
	 */
	private final static int	BTC_TIMEOUT_LENGTH = 4;
	private final static int	BTC_TIMEOUT_INDEX_START = BTC_PASSWORD_INDEX_END;
	private final static int	BTC_TIMEOUT_INDEX_END = BTC_TIMEOUT_INDEX_START + BTC_TIMEOUT_LENGTH;

	private final static int	BLE_MAX_CONNECT_TIME_LENGTH = 4;
	private final static int	BLE_MAX_CONNECT_TIME_INDEX_START = BTC_TIMEOUT_INDEX_END;
	private final static int	BLE_MAX_CONNECT_TIME_INDEX_END = BLE_MAX_CONNECT_TIME_INDEX_START + BLE_MAX_CONNECT_TIME_LENGTH;

	/**
	 * The six MAC bytes sit at 108–113 and the 16-byte link key at 114–129; both are kept as raw
	 * arrays rather than decoded.
	 */
	private final static int	BTC_CONNECTED_MAC_ADDRESS_LENGTH = 6;
	private final static int	BTC_CONNECTED_MAC_ADDRESS_INDEX_START = BLE_MAX_CONNECT_TIME_INDEX_END;
	private final static int	BTC_CONNECTED_MAC_ADDRESS_INDEX_END = BTC_CONNECTED_MAC_ADDRESS_INDEX_START + BTC_CONNECTED_MAC_ADDRESS_LENGTH;

    private final static int	BTC_LINK_KEY_LENGTH = 16;
    private final static int	BTC_LINK_KEY_INDEX_START = BTC_CONNECTED_MAC_ADDRESS_INDEX_END;
    private final static int	BTC_LINK_KEY_INDEX_END = BTC_LINK_KEY_INDEX_START + BTC_LINK_KEY_LENGTH;

	/**
	 * Automatic call and the two emergency advertising timings occupy 130–133, 134–137 and
	 * 138–141.
	 */
	private final static int	AUTOMATIC_CALL_LENGTH = 4;
	private final static int	AUTOMATIC_CALL_INDEX_START = BTC_LINK_KEY_INDEX_END;
	private final static int	AUTOMATIC_CALL_INDEX_END = AUTOMATIC_CALL_INDEX_START + AUTOMATIC_CALL_LENGTH;

	private final static int	EMERGENCY_ADVERTISE_TIME_ON_BLE_LENGTH = 4;
	private final static int	EMERGENCY_ADVERTISE_TIME_ON_BLE_INDEX_START = AUTOMATIC_CALL_INDEX_END;
	private final static int	EMERGENCY_ADVERTISE_TIME_ON_BLE_INDEX_END = EMERGENCY_ADVERTISE_TIME_ON_BLE_INDEX_START + EMERGENCY_ADVERTISE_TIME_ON_BLE_LENGTH;

	private final static int	EMERGENCY_ADVERTISE_TIME_OFF_BLE_LENGTH = 4;
	private final static int	EMERGENCY_ADVERTISE_TIME_OFF_BLE_INDEX_START = EMERGENCY_ADVERTISE_TIME_ON_BLE_INDEX_END;
	private final static int	EMERGENCY_ADVERTISE_TIME_OFF_BLE_INDEX_END = EMERGENCY_ADVERTISE_TIME_OFF_BLE_INDEX_START + EMERGENCY_ADVERTISE_TIME_OFF_BLE_LENGTH;

	/**
	 * These single bytes are read by direct index, the threshold at 142 and the non-motion period
	 * at 143, so the constructor cannot finish on a buffer shorter than 144 bytes.
	 */
	private final static int	MOTION_THRESHOLD_INDEX = EMERGENCY_ADVERTISE_TIME_OFF_BLE_INDEX_END;
	private final static int	MOTION_THRESHOLD_LENGTH = 1;

	private final static int	NON_MOTION_PERIOD_INDEX = MOTION_THRESHOLD_INDEX+MOTION_THRESHOLD_LENGTH;
	private final static int	NON_MOTION_PERIOD_LENGTH = 1;

	/**
	 * The firmware update version is a 9-byte string at 144–152, followed by the CRC at 153–156
	 * and the firmware size at 157–160.
	 */
	private final static int	FIRMWARE_UPDATE_VERSION_LENGTH = 9;
	private final static int	FIRMWARE_UPDATE_VERSION_INDEX_START	= NON_MOTION_PERIOD_INDEX+NON_MOTION_PERIOD_LENGTH;
	private final static int	FIRMWARE_UPDATE_VERSION_INDEX_END = FIRMWARE_UPDATE_VERSION_INDEX_START + FIRMWARE_UPDATE_VERSION_LENGTH;

	private final static int	FIRMWARE_UPDATE_CRC_LENGTH		= 4;
	private final static int	FIRMWARE_UPDATE_CRC_INDEX_START	= FIRMWARE_UPDATE_VERSION_INDEX_END;
	private final static int	FIRMWARE_UPDATE_CRC_INDEX_END	= FIRMWARE_UPDATE_CRC_INDEX_START + FIRMWARE_UPDATE_CRC_LENGTH;

	private final static int	FIRMWARE_SIZE_LENGTH		= 4;
	private final static int	FIRMWARE_SIZE_INDEX_START	= FIRMWARE_UPDATE_CRC_INDEX_END;
	private final static int	FIRMWARE_SIZE_INDEX_END	= FIRMWARE_SIZE_INDEX_START + FIRMWARE_SIZE_LENGTH;

	/**
	 * Six 4-byte vibrate durations follow at 161–184, as on/off pairs in the order out-of-range,
	 * emergency, low battery.
	 */
	private final static int	VIBRATE_OUT_OF_RANGE_ON_LENGTH = 4;
	private final static int	VIBRATE_OUT_OF_RANGE_ON_INDEX_START	= FIRMWARE_SIZE_INDEX_END;
	private final static int	VIBRATE_OUT_OF_RANGE_ON_INDEX_END = VIBRATE_OUT_OF_RANGE_ON_INDEX_START + VIBRATE_OUT_OF_RANGE_ON_LENGTH;

	private final static int	VIBRATE_OUT_OF_RANGE_OFF_LENGTH = 4;
	private final static int	VIBRATE_OUT_OF_RANGE_OFF_INDEX_START	= VIBRATE_OUT_OF_RANGE_ON_INDEX_END;
	private final static int	VIBRATE_OUT_OF_RANGE_OFF_INDEX_END = VIBRATE_OUT_OF_RANGE_OFF_INDEX_START + VIBRATE_OUT_OF_RANGE_OFF_LENGTH;

	private final static int	VIBRATE_EMERGENCY_ON_LENGTH = 4;
	private final static int	VIBRATE_EMERGENCY_ON_INDEX_START	= VIBRATE_OUT_OF_RANGE_OFF_INDEX_END;
	private final static int	VIBRATE_EMERGENCY_ON_INDEX_END = VIBRATE_EMERGENCY_ON_INDEX_START + VIBRATE_EMERGENCY_ON_LENGTH;

	private final static int	VIBRATE_EMERGENCY_OFF_LENGTH = 4;
	private final static int	VIBRATE_EMERGENCY_OFF_INDEX_START	= VIBRATE_EMERGENCY_ON_INDEX_END;
	private final static int	VIBRATE_EMERGENCY_OFF_INDEX_END = VIBRATE_EMERGENCY_OFF_INDEX_START + VIBRATE_EMERGENCY_OFF_LENGTH;

	private final static int	VIBRATE_LOW_BATTERY_ON_LENGTH = 4;
	private final static int	VIBRATE_LOW_BATTERY_ON_INDEX_START	= VIBRATE_EMERGENCY_OFF_INDEX_END;
	private final static int	VIBRATE_LOW_BATTERY_ON_INDEX_END = VIBRATE_LOW_BATTERY_ON_INDEX_START + VIBRATE_LOW_BATTERY_ON_LENGTH;

	private final static int	VIBRATE_LOW_BATTERY_OFF_LENGTH = 4;
	private final static int	VIBRATE_LOW_BATTERY_OFF_INDEX_START	= VIBRATE_LOW_BATTERY_ON_INDEX_END;
	private final static int	VIBRATE_LOW_BATTERY_OFF_INDEX_END = VIBRATE_LOW_BATTERY_OFF_INDEX_START + VIBRATE_LOW_BATTERY_OFF_LENGTH;

	/**
	 * Eight 4-byte LED durations fill 185–216 in the order out-of-range, emergency, idle, low
	 * battery, so a full block is 217 bytes.
	 */
	private final static int	LED_OUT_OF_RANGE_ON_LENGTH = 4;
	private final static int	LED_OUT_OF_RANGE_ON_INDEX_START	= VIBRATE_LOW_BATTERY_OFF_INDEX_END;
	private final static int	LED_OUT_OF_RANGE_ON_INDEX_END = LED_OUT_OF_RANGE_ON_INDEX_START + LED_OUT_OF_RANGE_ON_LENGTH;

	private final static int	LED_OUT_OF_RANGE_OFF_LENGTH = 4;
	private final static int	LED_OUT_OF_RANGE_OFF_INDEX_START	= LED_OUT_OF_RANGE_ON_INDEX_END;
	private final static int	LED_OUT_OF_RANGE_OFF_INDEX_END = LED_OUT_OF_RANGE_OFF_INDEX_START + LED_OUT_OF_RANGE_OFF_LENGTH;

	private final static int	LED_EMERGENCY_ON_LENGTH = 4;
	private final static int	LED_EMERGENCY_ON_INDEX_START	= LED_OUT_OF_RANGE_OFF_INDEX_END;
	private final static int	LED_EMERGENCY_ON_INDEX_END = LED_EMERGENCY_ON_INDEX_START + LED_EMERGENCY_ON_LENGTH;

	private final static int	LED_EMERGENCY_OFF_LENGTH = 4;
	private final static int	LED_EMERGENCY_OFF_INDEX_START	= LED_EMERGENCY_ON_INDEX_END;
	private final static int	LED_EMERGENCY_OFF_INDEX_END = LED_EMERGENCY_OFF_INDEX_START + LED_EMERGENCY_OFF_LENGTH;

	private final static int	LED_IDLE_ON_LENGTH = 4;
	private final static int	LED_IDLE_ON_INDEX_START	= LED_EMERGENCY_OFF_INDEX_END;
	private final static int	LED_IDLE_ON_INDEX_END = LED_IDLE_ON_INDEX_START + LED_IDLE_ON_LENGTH;

	private final static int	LED_IDLE_OFF_LENGTH = 4;
	private final static int	LED_IDLE_OFF_INDEX_START	= LED_IDLE_ON_INDEX_END;
	private final static int	LED_IDLE_OFF_INDEX_END = LED_IDLE_OFF_INDEX_START + LED_IDLE_OFF_LENGTH;

	private final static int	LED_LOW_BATTERY_ON_LENGTH = 4;
	private final static int	LED_LOW_BATTERY_ON_INDEX_START	= LED_IDLE_OFF_INDEX_END;
	private final static int	LED_LOW_BATTERY_ON_INDEX_END = LED_LOW_BATTERY_ON_INDEX_START + LED_LOW_BATTERY_ON_LENGTH;

	private final static int	LED_LOW_BATTERY_OFF_LENGTH = 4;
	private final static int	LED_LOW_BATTERY_OFF_INDEX_START	= LED_LOW_BATTERY_ON_INDEX_END;
	private final static int	LED_LOW_BATTERY_OFF_INDEX_END = LED_LOW_BATTERY_OFF_INDEX_START + LED_LOW_BATTERY_OFF_LENGTH;

	/**
	 * Each field is cut from configBuffer with Arrays.copyOfRange and decoded by ByteUtils.
	 * copyOfRange pads with zeros when END passes the buffer's length but throws when START does.
	 * Example: a buffer of 213 to 216 bytes completes, with the last duration built partly or
	 * wholly from padding zeros, while 212 bytes throws at the final field.
	 */
	public LinkConfiguration(byte[] configBuffer){
		this.advertiseIntervalMin = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, ADVERTISE_MIN_INDEX_START, ADVERTISE_MIN_INDEX_END));
		this.advertiseIntervalMax = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, ADVERTISE_MAX_INDEX_START, ADVERTISE_MAX_INDEX_END));
		this.advertiseTimeBle = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, ADVERTISE_TIME_BLE_INDEX_START, ADVERTISE_TIME_BLE_INDEX_END));
		this.timeBetweenBleAdvertisements = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, ADVERTISE_BETWEEN_TIME_INDEX_START, ADVERTISE_BETWEEN_TIME_INDEX_END));
		this.btcAdvertisementName =ByteUtils.toString(Arrays.copyOfRange(configBuffer, BTC_NAME_INDEX_START, BTC_NAME_INDEX_END));
		this.bleAdvertisementName =ByteUtils.toString(Arrays.copyOfRange(configBuffer, BLE_NAME_INDEX_START, BLE_NAME_INDEX_END));
		this.phoneNumber =ByteUtils.toString(Arrays.copyOfRange(configBuffer, PHONE_NUMBER_INDEX_START, PHONE_NUMBER_INDEX_END));
		this.btcPassword =ByteUtils. toString(Arrays.copyOfRange(configBuffer, BTC_PASSWORD_INDEX_START, BTC_PASSWORD_INDEX_END));
		this.btcTimeout =ByteUtils.toInt(Arrays.copyOfRange(configBuffer, BTC_TIMEOUT_INDEX_START, BTC_TIMEOUT_INDEX_END));
		this.bleMaxConnectionTime =ByteUtils.toInt(Arrays.copyOfRange(configBuffer, BLE_MAX_CONNECT_TIME_INDEX_START, BLE_MAX_CONNECT_TIME_INDEX_END));
		// copyOfRange returns new arrays, so later writes to configBuffer do not reach the stored
		// MAC or link key.
		this.btcMacAddress = Arrays.copyOfRange(configBuffer, BTC_CONNECTED_MAC_ADDRESS_INDEX_START, BTC_CONNECTED_MAC_ADDRESS_INDEX_END);
        this.btcLinkKey = Arrays.copyOfRange(configBuffer, BTC_LINK_KEY_INDEX_START, BTC_LINK_KEY_INDEX_END);
		this.automaticCall =ByteUtils.toInt(Arrays.copyOfRange(configBuffer, AUTOMATIC_CALL_INDEX_START, AUTOMATIC_CALL_INDEX_END));
		this.emergencyAdvertiseTimeBle =ByteUtils.toInt(Arrays.copyOfRange(configBuffer, EMERGENCY_ADVERTISE_TIME_ON_BLE_INDEX_START, EMERGENCY_ADVERTISE_TIME_ON_BLE_INDEX_END));
		this.emergencyTimeBetweenBleAdvertisements =ByteUtils.toInt(Arrays.copyOfRange(configBuffer, EMERGENCY_ADVERTISE_TIME_OFF_BLE_INDEX_START, EMERGENCY_ADVERTISE_TIME_OFF_BLE_INDEX_END));
		// Stored as signed Java bytes, so a raw value of 200 reads back as -56.
		this.motionDetectionThreshold = configBuffer[MOTION_THRESHOLD_INDEX];
		this.motionDetectionNonMotionPeriod = configBuffer[NON_MOTION_PERIOD_INDEX];
		this.firmwareUpdateVersion =ByteUtils.toString(Arrays.copyOfRange(configBuffer, FIRMWARE_UPDATE_VERSION_INDEX_START, FIRMWARE_UPDATE_VERSION_INDEX_END));
		this.firmwareUpdateCrc =ByteUtils.toInt(Arrays.copyOfRange(configBuffer, FIRMWARE_UPDATE_CRC_INDEX_START, FIRMWARE_UPDATE_CRC_INDEX_END));
		this.firmwareSize =ByteUtils.toInt(Arrays.copyOfRange(configBuffer, FIRMWARE_SIZE_INDEX_START, FIRMWARE_SIZE_INDEX_END));
		this.vibrateDurationOutOfRangeOn =ByteUtils.toInt(Arrays.copyOfRange(configBuffer, VIBRATE_OUT_OF_RANGE_ON_INDEX_START, VIBRATE_OUT_OF_RANGE_ON_INDEX_END));
		this.vibrateDurationOutOfRangeOff = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, VIBRATE_OUT_OF_RANGE_OFF_INDEX_START, VIBRATE_OUT_OF_RANGE_OFF_INDEX_END));
		this.vibrateDurationEmergencyOn = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, VIBRATE_EMERGENCY_ON_INDEX_START, VIBRATE_EMERGENCY_ON_INDEX_END));
		this.vibrateDurationEmergencyOff = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, VIBRATE_EMERGENCY_OFF_INDEX_START, VIBRATE_EMERGENCY_OFF_INDEX_END));
		this.vibrateDurationLowBatteryOn = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, VIBRATE_LOW_BATTERY_ON_INDEX_START, VIBRATE_LOW_BATTERY_ON_INDEX_END));
		this.vibrateDurationLowBatteryOff = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, VIBRATE_LOW_BATTERY_OFF_INDEX_START, VIBRATE_LOW_BATTERY_OFF_INDEX_END));
		this.lightDurationOutOfRangeOn = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, LED_OUT_OF_RANGE_ON_INDEX_START, LED_OUT_OF_RANGE_ON_INDEX_END));
		this.lightDurationOutOfRangeOff = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, LED_OUT_OF_RANGE_OFF_INDEX_START, LED_OUT_OF_RANGE_OFF_INDEX_END));
		this.lightDurationEmergencyOn = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, LED_EMERGENCY_ON_INDEX_START, LED_EMERGENCY_ON_INDEX_END));
		this.lightDurationEmergencyOff = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, LED_EMERGENCY_OFF_INDEX_START, LED_EMERGENCY_OFF_INDEX_END));
		this.lightDurationInRangeOn = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, LED_IDLE_ON_INDEX_START, LED_IDLE_ON_INDEX_END));
		this.lightDurationInRangeOff = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, LED_IDLE_OFF_INDEX_START, LED_IDLE_OFF_INDEX_END));
		this.lightDurationLowBatteryOn = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, LED_LOW_BATTERY_ON_INDEX_START, LED_LOW_BATTERY_ON_INDEX_END));
		this.lightDurationLowBatteryOff = ByteUtils.toInt(Arrays.copyOfRange(configBuffer, LED_LOW_BATTERY_OFF_INDEX_START, LED_LOW_BATTERY_OFF_INDEX_END));
	}

    /**
     * Stores the key array by reference along with the version string; every other field keeps its
     * default, so getBtcTimeout returns 0 for such an object.
     */
    public LinkConfiguration(byte[] btcLinkKey, String firmwareUpdateVersion) {
        this.btcLinkKey = btcLinkKey;
        this.firmwareUpdateVersion = firmwareUpdateVersion;
    }

    /**
     * Returns true at the first nonzero byte. An empty array, or one whose bytes are all zero,
     * gives false. The key must be non-null, since the loop dereferences it.
     */
    public boolean isBTCPaired() {
	    for (byte b : this.btcLinkKey) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored array itself, so a caller's writes change this configuration's key.
     */
    public byte[] getBtcLinkKey() {
        return btcLinkKey;
    }

    /**
     * Appends each byte's signed decimal value with no separator. Example: bytes {1, -2, 30} give
     * "1-230". Because values are not delimited, {1, 23} and {12, 3} both give "123".
     */
    public String getBtcKeyString() {
        String btcString = "";
        for (byte b : this.btcLinkKey) {
            btcString += (int) b;
        }
        return btcString;
    }

    public int getBtcTimeout() {
        return btcTimeout;
    }

	/**
	 * Holds the decoded 9-byte version slice, or the string passed to the two-argument
	 * constructor.
	 */
	public String getFirmwareUpdateVersion() {
		return firmwareUpdateVersion;
	}
}
