/*
 * Lists the known link firmware releases, each with a short revision string and a zero-padded
 * form, and finds one from either string. getVersion scans the constants in declaration order and
 * returns the first match on either string, or null when none matches, including for a null
 * argument. Link decodes stored versions as indices into values(), so the declaration order must
 * not change.
 */
package com.caltara.ora.models.link;

import com.annimon.stream.Stream;

public enum LinkFirmwareVersion {
    V1_0_2("1.0.2", "01.00.02"),
    V1_0_6("1.0.6", "01.00.06"),
    V1_0_9("1.0.9", "01.00.09"),
    V1_0_10("1.0.10", "01.00.10"),
    V1_0_11("1.0.11", "01.00.11"),
    V1_1_0("1.1.0", "01.01.00"),
    V1_2_1("1.2.1", "01.02.01"),
    V1_2_3("1.2.3", "01.02.03"),
    V1_2_4("1.2.4", "01.02.04"),
    V1_2_5("1.2.5", "01.02.05"),
    /**
     * Unlike the other constants, this one uses the unpadded form for both strings.
     */
    V1_3_0("1.3.0", "1.3.0");

    public final String softwareRevisionNumber;
    public final String linkFirmwareVersionNumber;

    LinkFirmwareVersion(String softwareRevisionNumber, String linkFirmwareVersionNumber) {
        this.softwareRevisionNumber = softwareRevisionNumber;
        this.linkFirmwareVersionNumber = linkFirmwareVersionNumber;
    }

    public static LinkFirmwareVersion getVersion(String version) {
        return Stream.of(LinkFirmwareVersion.values())
                .filter(v -> v.softwareRevisionNumber.equals(version) || v.linkFirmwareVersionNumber.equals(version))
                .findFirst()
                .orElse(null);
    }
}
