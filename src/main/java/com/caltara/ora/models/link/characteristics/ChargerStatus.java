/*
 * Charger states paired with their record text; lookup by exact, case-sensitive text returns null
 * on no match, and RealmLink persists ordinals, so constant order matters.
 */
package com.caltara.ora.models.link.characteristics;

import com.annimon.stream.Stream;

public enum ChargerStatus {
    PLUGGED_CHARGING("plugged charging"),
    PLUGGED_NOT_CHARGING("plugged not charging"),
    NOT_PLUGGED("not plugged");

    private String value;

    ChargerStatus(String value) {
        this.value = value;
    }

    public static ChargerStatus getChargerStatusByValue(String value) {
        return Stream.of(values()).filter(chargerStatus -> chargerStatus.getValue().equals(value)).findFirst().orElse(null);
    }

    public String getValue() {
        return value;
    }
}
