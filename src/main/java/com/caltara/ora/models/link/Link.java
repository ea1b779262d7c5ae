/*
 * Holds the app-side record of one device, identified by its address. The record carries an
 * optional state and configuration, a battery level, a firmware version, and connection and motion
 * timestamps. A Link is built either from an address alone or from a stored RealmLink, whose
 * integer fields are turned back into enum constants by index, with negative values meaning
 * absent. Callers then update it through the setters. Motion time and sample count are read and
 * written under the object's monitor; the other fields are not. Equality and hashing use only the
 * address.
 */
package com.caltara.ora.models.link;

import android.support.annotation.Nullable;

import com.caltara.ora.OraConsts;
import com.caltara.ora.models.link.characteristics.ChargerStatus;
import com.caltara.ora.models.link.characteristics.ConfigStatus;
import com.caltara.ora.models.link.characteristics.EmergencyStatus;
import com.caltara.ora.models.link.characteristics.MotionStatus;
import com.caltara.ora.models.realm.RealmLink;

import java.io.Serializable;

public class Link implements Serializable {
    /**
     * The link's only identity: equals and hashCode compare just this value, so it must be
     * non-null.
     */
    private final String address;

    private LinkState state;
    private LinkConfiguration config;

    private LinkFirmwareVersion availableFirmwareVersion;

    private int batteryLevel;
    private LinkFirmwareVersion firmwareVersion;

    /**
     * Guarded, together with lastMotionSamples, by this object's monitor.
     */
    private long lastMotionTime;
    private int lastMotionSamples;
    private long lastConnectionTime;

    public Link(String address) {
        this.address = address;
    }

    /**
     * Each stored status integer is an index into its enum's values(). A negative index decodes to
     * null, and an index at or beyond the enum's size throws ArrayIndexOutOfBoundsException, so
     * reordering those enums changes what stored data means.
     */
    public Link(RealmLink realmLink) {
        this.address = realmLink.getAddress();

        this.batteryLevel = realmLink.getBatteryLevel();
        this.lastConnectionTime = realmLink.getLastConnectionTime();
        this.lastMotionTime = realmLink.getLastMotionTime();
        this.lastMotionSamples = realmLink.getLastMotionSamples();
        this.firmwareVersion = (realmLink.getFirmwareVersion() >= 0) ? LinkFirmwareVersion.values()[realmLink.getFirmwareVersion()] : null;

        ConfigStatus configStatus = (realmLink.getStateConfigStatus() >= 0) ? ConfigStatus.values()[realmLink.getStateConfigStatus()] : null;
        ChargerStatus chargerStatus = (realmLink.getStateChargerStatus() >= 0) ? ChargerStatus.values()[realmLink.getStateChargerStatus()] : null;
        MotionStatus motionStatus = (realmLink.getStateMotionStatus() >= 0) ? MotionStatus.values()[realmLink.getStateMotionStatus()] : null;
        EmergencyStatus emergencyStatus = (realmLink.getStateEmergencyStatus() >= 0) ? EmergencyStatus.values()[realmLink.getStateEmergencyStatus()] : null;
        // A state is created when at least one status decoded, so the LinkState may hold some null
        // statuses.
        if (configStatus != null || chargerStatus != null || motionStatus != null || emergencyStatus != null) {
            this.state = new LinkState(configStatus, chargerStatus, motionStatus, emergencyStatus);
        }

        byte[] btcLinkKey = realmLink.getConfigBtcLinkKey();
        String firmwareVersion = realmLink.getConfigFirmwareVersion();
        // Only the link key and version string are restored, so a config rebuilt here leaves every
        // other setting at zero or null.
        if (firmwareVersion != null) {
            this.config = new LinkConfiguration(btcLinkKey, firmwareVersion);
        }
    }

    public String getAddress() {
        return address;
    }

    public LinkState getState() {
        return state;
    }

    public LinkConfiguration getConfig() {
        return config;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Nullable
    public LinkFirmwareVersion getFirmwareVersion() {
        return firmwareVersion;
    }

    public long getLastMotionTime() {
        synchronized (this) {
            return lastMotionTime;
        }
    }

    public void setState(LinkState state) {
        this.state = state;
    }

    public void setConfig(LinkConfiguration config) {
        this.config = config;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setFirmwareVersion(LinkFirmwareVersion firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setAvailableFirmwareVersion(LinkFirmwareVersion availableFirmwareVersion) {
        this.availableFirmwareVersion = availableFirmwareVersion;
    }

    public void setLastConnectionTime(long lastConnectionTime) {
        this.lastConnectionTime = lastConnectionTime;
    }

    /**
     * Time and count change in one block, so a reader holding the monitor never sees a new time
     * without its sample counted. Example: three calls after resetMotionSamples leave the count at
     * 3.
     */
    public void setLastMotionTime(long lastMotionTime) {
        synchronized (this) {
            this.lastMotionTime = lastMotionTime;
            this.lastMotionSamples++;
        }
    }

    public int getLastMotionSamples() {
        synchronized (this) {
            return this.lastMotionSamples;
        }
    }

    public long getLastConnectionTime() {
        return lastConnectionTime;
    }

    public void resetMotionSamples() {
        synchronized (this) {
            this.lastMotionSamples = 0;
        }
    }

    public boolean isConnected() {
        // A lastConnectionTime later than the current clock gives a negative difference and counts
        // as connected.
        long timeDiff = System.currentTimeMillis() - lastConnectionTime;
        // connected if seen within the last 30 minutes
        return timeDiff < OraConsts.LINK_CONNECTION_TIMEOUT;
    }

    /**
     * Links with the same address are equal whatever their state or readings, so sets and maps
     * hold one entry per address.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Link) {
            Link link = (Link) obj;
            return this.address.equals(link.address);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }
}
