/*
 * Decodes a fixed-layout byte record of 111 bytes into a link's status: seven back-to-back text
 * slices, five matched against the status enums and two kept as raw strings. Each enum lookup
 * returns null for text that matches no constant exactly, so any status getter can return null and
 * the derived is* checks then report false. A LinkState can also be built directly from four
 * statuses, in which case update status, last error and reset cause stay null.
 */
package com.caltara.ora.models.link;

import com.caltara.ora.models.link.characteristics.ChargerStatus;
import com.caltara.ora.models.link.characteristics.ConfigStatus;
import com.caltara.ora.models.link.characteristics.EmergencyStatus;
import com.caltara.ora.models.link.characteristics.MotionStatus;
import com.caltara.ora.models.link.characteristics.UpdateStatus;
import com.pi.general.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

public class LinkState implements Serializable {
    /**
     * Each START/END pair is a half-open range for Arrays.copyOfRange, with END = START + LENGTH;
     * the slices tile bytes 0 to 111 in the order config, charger, last error, motion, emergency,
     * reset cause, update.
     */
    private static final int CONFIG_STATUS_LENGTH = 21;
    private static final int CONFIG_STATUS_INDEX_START = 0;
    private static final int CONFIG_STATUS_INDEX_END = 21;

    private static final int CHARGER_STATUS_LENGTH = 21;
    private static final int CHARGER_STATUS_INDEX_START = 21;
    private static final int CHARGER_STATUS_INDEX_END = 42;


    private static final int LAST_ERROR_LENGTH = 3;
    private static final int LAST_ERROR_INDEX_START = 42;
    private static final int LAST_ERROR_INDEX_END = 45;

    private static final int MOTION_STATUS_LENGTH = 21;
    private static final int MOTION_STATUS_INDEX_START = 45;
    private static final int MOTION_STATUS_INDEX_END = 66;

    private static final int EMERGENCY_STATUS_LENGTH = 21;
    private static final int EMERGENCY_STATUS_INDEX_START = 66;
    private static final int EMERGENCY_STATUS_INDEX_END = 87;

    private static final int LAST_RESET_LENGTH = 3;
    private static final int LAST_RESET_CAUSE_INDEX_START = 87;
    private static final int LAST_RESET_CAUSE_INDEX_END = 90;

    private static final int UPDATE_STATE_LENGTH = 21;
    private static final int UPDATE_STATE_INDEX_START = 90;
    private static final int UPDATE_STATE_INDEX_END = 111;

    private ConfigStatus configStatus;
    private ChargerStatus chargerStatus;
    private MotionStatus motionStatus;
    private EmergencyStatus emergencyStatus;
    private String lastError;
    private UpdateStatus updateStatus;
    private String lastResetCause;

    public LinkState(ConfigStatus configStatus, ChargerStatus chargerStatus, MotionStatus motionStatus, EmergencyStatus emergencyStatus) {
        this.configStatus = configStatus;
        this.chargerStatus = chargerStatus;
        this.motionStatus = motionStatus;
        this.emergencyStatus = emergencyStatus;
    }

    /**
     * copyOfRange throws NullPointerException on null data and ArrayIndexOutOfBoundsException when
     * a start lies past data.length, so data needs at least 90 bytes because the update slice
     * starts there; a slice running past the end is padded with zero bytes before
     * ByteUtils.toString sees it.
     */
    public LinkState(byte[] data) {
        configStatus = ConfigStatus.getConfigStatusByValue(ByteUtils.toString(Arrays.copyOfRange(data, CONFIG_STATUS_INDEX_START, CONFIG_STATUS_INDEX_END)));
        chargerStatus = ChargerStatus.getChargerStatusByValue(ByteUtils.toString(Arrays.copyOfRange(data, CHARGER_STATUS_INDEX_START, CHARGER_STATUS_INDEX_END)));
        motionStatus = MotionStatus.getMotionStatusByValue(ByteUtils.toString(Arrays.copyOfRange(data, MOTION_STATUS_INDEX_START, MOTION_STATUS_INDEX_END)));
        emergencyStatus = EmergencyStatus.getEmergencyStatusByValue(ByteUtils.toString(Arrays.copyOfRange(data, EMERGENCY_STATUS_INDEX_START, EMERGENCY_STATUS_INDEX_END)));
        updateStatus = UpdateStatus.getUpdateStatusByValue(ByteUtils.toString(Arrays.copyOfRange(data, UPDATE_STATE_INDEX_START, UPDATE_STATE_INDEX_END)));
        // The last error and reset cause slices are 3 bytes each and are kept as strings without
        // any enum matching.
        lastError = ByteUtils.toString(Arrays.copyOfRange(data, LAST_ERROR_INDEX_START, LAST_ERROR_INDEX_END));
        lastResetCause = ByteUtils.toString(Arrays.copyOfRange(data, LAST_RESET_CAUSE_INDEX_START, LAST_RESET_CAUSE_INDEX_END));
    }

    /**
     * Fixed starting state with the charger unplugged; update status, last error and reset cause
     * are left null.
     */
    public static LinkState defaultLinkState() {
        return new LinkState(ConfigStatus.CONFIGURED, ChargerStatus.NOT_PLUGGED, MotionStatus.IN_MOTION, EmergencyStatus.NORMAL_STATE);
    }

    public ConfigStatus getConfigStatus() {
        return configStatus;
    }

    public ChargerStatus getChargerStatus() {
        return chargerStatus;
    }

    public MotionStatus getMotionStatus() {
        return motionStatus;
    }

    public EmergencyStatus getEmergencyStatus() {
        return emergencyStatus;
    }

    /**
     * The is* checks compare by identity, so a null status from an unmatched decode gives false.
     */
    public boolean isConfigured() {
        return configStatus == ConfigStatus.CONFIGURED;
    }

    public boolean isInMotion() {
        return motionStatus == MotionStatus.IN_MOTION;
    }

    public boolean isInEmergency() {
        return emergencyStatus == EmergencyStatus.IN_EMERGENCY_STATE;
    }

    /**
     * Counts both plugged variants; NOT_PLUGGED and null both give false.
     */
    public boolean isPluggedIn() {
        return chargerStatus == ChargerStatus.PLUGGED_CHARGING || chargerStatus == ChargerStatus.PLUGGED_NOT_CHARGING;
    }

    public String getLastError() {
        return lastError;
    }
}
