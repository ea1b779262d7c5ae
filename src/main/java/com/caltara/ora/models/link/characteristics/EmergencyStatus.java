/*
 * Emergency states paired with their record text; lookup compares exactly, so a null or unmatched
 * string gives null, and since RealmLink stores ordinals, reordering constants changes stored
 * meaning.
 */
package com.caltara.ora.models.link.characteristics;

import com.annimon.stream.Stream;

public enum EmergencyStatus {
    IN_EMERGENCY_STATE("in emergency state"),
    NORMAL_STATE("normal state");

    private String value;

    EmergencyStatus(String value) {
        this.value = value;
    }

    public static EmergencyStatus getEmergencyStatusByValue(String value) {
        return Stream.of(values()).filter(emergencyStatus -> emergencyStatus.getValue().equals(value)).findFirst().orElse(null);
    }

    public String getValue() {
        return value;
    }
}
