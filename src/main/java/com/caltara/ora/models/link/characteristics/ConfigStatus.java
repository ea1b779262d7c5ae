/*
 * Configuration states paired with their record text; lookup needs an exact match and returns null
 * otherwise, and RealmLink persists the ordinal, so keep constant order.
 */
package com.caltara.ora.models.link.characteristics;

import com.annimon.stream.Stream;

public enum ConfigStatus {
    CONFIGURED("configured"),
    UNCONFIGURED("unconfigured");

    private String value;

    ConfigStatus(String value) {
        this.value = value;
    }


    public static ConfigStatus getConfigStatusByValue(String value) {
        return Stream.of(values()).filter(configStatus -> configStatus.getValue().equals(value)).findFirst().orElse(null);
    }

    public String getValue() {
        return value;
    }
}
