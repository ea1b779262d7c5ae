/*
 * Flattens a Link into a Realm row keyed by its address, storing enum values as ordinals and
 * copying the state and configuration sections only when the link has them. The Link constructor
 * writes through the realmSet$ accessors and the public getters read through realmGet$, so when
 * the instance is a managed proxy subclass that overrides them, values go to and come from the
 * database rather than the plain fields. Update status, last error and reset cause from LinkState
 * are not kept.
 */
package com.caltara.ora.models.realm;

import com.caltara.ora.models.link.Link;
import com.caltara.ora.models.link.LinkConfiguration;
import com.caltara.ora.models.link.LinkState;

import io.realm.RealmLinkRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class RealmLink extends RealmObject implements RealmLinkRealmProxyInterface {
    /**
     * Matches the name of the address field, for use in Realm queries on it.
     */
    public static final String FIELD_NAME_ADDRESS = "address";
    /**
     * Realm's primary key, so one row exists per link address.
     */
    @PrimaryKey
    private String address;
    private int batteryLevel;
    private long lastConnectionTime;
    private long lastMotionTime;
    private int lastMotionSamples;
    private int firmwareVersion;
    /**
     * The four state fields hold an enum ordinal, -1 when that component was null, or the default
     * 0 when the link had no state at all, which reads the same as each enum's first constant
     * (CONFIGURED, PLUGGED_CHARGING, IN_MOTION, IN_EMERGENCY_STATE).
     */
    private int stateConfigStatus;
    private int stateChargerStatus;
    private int stateMotionStatus;
    private int stateEmergencyStatus;
    private byte[] configBtcLinkKey;
    private String configFirmwareVersion;

    /**
     * Realm needs a public no-argument constructor to create objects; context injection runs only
     * when this instance is Realm's proxy subclass.
     */
    public RealmLink() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public RealmLink(Link link) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The link must be non-null; each value goes through realmSet$ so a managed proxy records
        // it.
        realmSet$address(link.getAddress());
        realmSet$batteryLevel(link.getBatteryLevel());
        realmSet$lastConnectionTime(link.getLastConnectionTime());
        realmSet$lastMotionTime(link.getLastMotionTime());
        realmSet$lastMotionSamples(link.getLastMotionSamples());

        // Stores the firmware version's ordinal, or -1 when it is null, so an unset version reads
        // back as -1 from getFirmwareVersion.
        realmSet$firmwareVersion((link.getFirmwareVersion() != null) ?
                link.getFirmwareVersion().ordinal() : -1);

        // Without a state the four state fields are not written by this constructor.
        if (link.getState() != null) {
            LinkState state = link.getState();
            realmSet$stateConfigStatus((state.getConfigStatus() != null) ?
                    state.getConfigStatus().ordinal() : -1);
            realmSet$stateChargerStatus((state.getChargerStatus() != null) ?
                    state.getChargerStatus().ordinal() : -1);
            realmSet$stateMotionStatus((state.getMotionStatus() != null) ?
                    state.getMotionStatus().ordinal() : -1);
            realmSet$stateEmergencyStatus((state.getEmergencyStatus() != null) ?
                    state.getEmergencyStatus().ordinal() : -1);
        }

        // Without a configuration the key and firmware text stay null; in an unmanaged instance
        // the key array is kept by reference as returned.
        if (link.getConfig() != null) {
            LinkConfiguration configuration = link.getConfig();
            realmSet$configBtcLinkKey(configuration.getBtcLinkKey());
            realmSet$configFirmwareVersion(configuration.getFirmwareUpdateVersion());
        }
    }

    public String getAddress() {
        return realmGet$address();
    }

    public int getBatteryLevel() {
        return realmGet$batteryLevel();
    }

    public long getLastConnectionTime() {
        return realmGet$lastConnectionTime();
    }

    public long getLastMotionTime() {
        return realmGet$lastMotionTime();
    }

    public int getLastMotionSamples() {
        return realmGet$lastMotionSamples();
    }

    public int getFirmwareVersion() {
        return realmGet$firmwareVersion();
    }

    /**
     * Returns the stored ordinal; -1 means the component was null, otherwise it indexes
     * ConfigStatus.values() in declaration order.
     */
    public int getStateConfigStatus() {
        return realmGet$stateConfigStatus();
    }

    public int getStateChargerStatus() {
        return realmGet$stateChargerStatus();
    }

    public int getStateMotionStatus() {
        return realmGet$stateMotionStatus();
    }

    public int getStateEmergencyStatus() {
        return realmGet$stateEmergencyStatus();
    }

    public byte[] getConfigBtcLinkKey() {
        return realmGet$configBtcLinkKey();
    }

    public String getConfigFirmwareVersion() {
        return realmGet$configFirmwareVersion();
    }

    /**
     * The realmGet$/realmSet$ pairs below read and write the plain fields; a managed proxy
     * overrides them, so other code should go through these accessors rather than the fields.
     */
    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public int realmGet$batteryLevel() {
        return batteryLevel;
    }

    @Override
    public byte[] realmGet$configBtcLinkKey() {
        return configBtcLinkKey;
    }

    @Override
    public String realmGet$configFirmwareVersion() {
        return configFirmwareVersion;
    }

    @Override
    public int realmGet$firmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public long realmGet$lastConnectionTime() {
        return lastConnectionTime;
    }

    @Override
    public int realmGet$lastMotionSamples() {
        return lastMotionSamples;
    }

    @Override
    public long realmGet$lastMotionTime() {
        return lastMotionTime;
    }

    @Override
    public int realmGet$stateChargerStatus() {
        return stateChargerStatus;
    }

    @Override
    public int realmGet$stateConfigStatus() {
        return stateConfigStatus;
    }

    @Override
    public int realmGet$stateEmergencyStatus() {
        return stateEmergencyStatus;
    }

    @Override
    public int realmGet$stateMotionStatus() {
        return stateMotionStatus;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$batteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public void realmSet$configBtcLinkKey(byte[] configBtcLinkKey) {
        this.configBtcLinkKey = configBtcLinkKey;
    }

    @Override
    public void realmSet$configFirmwareVersion(String configFirmwareVersion) {
        this.configFirmwareVersion = configFirmwareVersion;
    }

    @Override
    public void realmSet$firmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public void realmSet$lastConnectionTime(long lastConnectionTime) {
        this.lastConnectionTime = lastConnectionTime;
    }

    @Override
    public void realmSet$lastMotionSamples(int lastMotionSamples) {
        this.lastMotionSamples = lastMotionSamples;
    }

    @Override
    public void realmSet$lastMotionTime(long lastMotionTime) {
        this.lastMotionTime = lastMotionTime;
    }

    @Override
    public void realmSet$stateChargerStatus(int stateChargerStatus) {
        this.stateChargerStatus = stateChargerStatus;
    }

    @Override
    public void realmSet$stateConfigStatus(int stateConfigStatus) {
        this.stateConfigStatus = stateConfigStatus;
    }

    @Override
    public void realmSet$stateEmergencyStatus(int stateEmergencyStatus) {
        this.stateEmergencyStatus = stateEmergencyStatus;
    }

    @Override
    public void realmSet$stateMotionStatus(int stateMotionStatus) {
        this.stateMotionStatus = stateMotionStatus;
    }
}
