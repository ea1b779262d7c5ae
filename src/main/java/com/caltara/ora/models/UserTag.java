/*
 * Labels a user as a senior or a loved one by a string value.
 */
package com.caltara.ora.models;

import com.annimon.stream.Stream;

public enum UserTag {
    SENIOR("senior"),
    LOVED_ONE("loved one");

    public String value;

    UserTag(String value) {
        this.value = value;
    }

    public static UserTag getTagFromValue(String value) {
        // Unknown or null values fall back to LOVED_ONE rather than null.
        return Stream.of(UserTag.values()).filter(tag -> tag.value.equals(value)).findFirst().orElse(LOVED_ONE);
    }
}
