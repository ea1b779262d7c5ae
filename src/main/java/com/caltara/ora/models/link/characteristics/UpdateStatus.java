/*
 * Update outcomes paired with the text a link record carries; lookup is exact and case-sensitive,
 * so "Battery too low" matches only with its capital B, and a null or unmatched string yields
 * null.
 */
package com.caltara.ora.models.link.characteristics;

import com.annimon.stream.Stream;

public enum UpdateStatus {
    UPDATE_VALID("update valide"),
    UPDATE_NOT_VALID("update not valide"),
    UPDATE_SUCCESS("update success"),
    UPDATE_FAILED("update failed"),
    BATTERY_TOO_LOW("Battery too low");

    private final String value;

    UpdateStatus(String value) {
        this.value = value;
    }

    public static UpdateStatus getUpdateStatusByValue(String value) {
        return Stream.of(values())
                .filter(updateStatus -> updateStatus.getValue().equals(value))
                .findFirst()
                .orElse(null);
    }

    public String getValue() {
        return value;
    }
}
