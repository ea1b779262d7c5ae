/*
 * Receives results of a link check: pairing start, configuration, firmware version.
 */
package com.caltara.ora.link.configuration;

public interface LinkBTCChecker {
    void onBTCPairInitiated();

    void onConfigurationRead(boolean isPaired);

    void onFirmwareVersionRead(String version);
}
