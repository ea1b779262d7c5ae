/*
 * Motion states paired with their record text; lookup returns the constant whose text equals the
 * argument exactly, or null, and RealmLink saves ordinals, so order matters.
 */
package com.caltara.ora.models.link.characteristics;

import com.annimon.stream.Stream;

public enum MotionStatus {
    IN_MOTION("in motion"),
    NON_MOTION("non motion");

    private String value;

    MotionStatus(String value) {
        this.value = value;
    }

    public static MotionStatus getMotionStatusByValue(String value) {
        return Stream.of(values()).filter(motionStatus -> motionStatus.getValue().equals(value)).findFirst().orElse(null);
    }

    public String getValue() {
        return value;
    }
}
