/*
 * Declares paired accessors for a link record: each realmGet$ method reads one stored field and
 * the matching realmSet$ method writes it, with the same Java type on both sides, so callers reach
 * every field only through these calls.
 */
package io.realm;

public interface RealmLinkRealmProxyInterface {
    public long realmGet$lastConnectionTime();
    public void realmSet$lastConnectionTime(long value);
    public int realmGet$stateChargerStatus();
    public void realmSet$stateChargerStatus(int value);
    public int realmGet$stateConfigStatus();
    public void realmSet$stateConfigStatus(int value);
    public int realmGet$stateEmergencyStatus();
    public void realmSet$stateEmergencyStatus(int value);
    public long realmGet$lastMotionTime();
    public void realmSet$lastMotionTime(long value);
    public int realmGet$lastMotionSamples();
    public void realmSet$lastMotionSamples(int value);
    public int realmGet$stateMotionStatus();
    public void realmSet$stateMotionStatus(int value);
    public int realmGet$batteryLevel();
    public void realmSet$batteryLevel(int value);
    public String realmGet$address();
    public void realmSet$address(String value);
    /**
     * The key travels as a raw byte array, unlike every other field here, which is a primitive or
     * a String.
     */
    public byte[] realmGet$configBtcLinkKey();
    public void realmSet$configBtcLinkKey(byte[] value);
    public String realmGet$configFirmwareVersion();
    public void realmSet$configFirmwareVersion(String value);
    public int realmGet$firmwareVersion();
    public void realmSet$firmwareVersion(int value);
}
