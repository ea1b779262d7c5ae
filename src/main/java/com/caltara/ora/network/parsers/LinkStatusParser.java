/*
 * Reads a device link status reply. After the shared envelope fields are parsed, a successful
 * reply's payload object supplies the latest firmware version, whether a firmware update is
 * available, and the subscription status converted through SubscriptionStatus.getStatus.
 */
package com.caltara.ora.network.parsers;

import com.caltara.ora.models.SubscriptionStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device link status parser class
 */
public class LinkStatusParser extends ResponseParser {
    private String latestFirmwareVersion;
    private boolean firmwareUpdateAvailable;
    private SubscriptionStatus subscriptionStatus;

    public LinkStatusParser(JSONObject response) {
        super(response);
    }

    @Override
    public void parse() throws JSONException {
        super.parse();

        // On a failed reply the three fields keep their defaults (null, false, null). On success
        // all three keys are required, and a missing one throws JSONException.
        if (isSuccess()) {
            latestFirmwareVersion = getDataObject().getString(RESPONSE_PARAM_LATEST_FIRMWARE_VERSION);
            firmwareUpdateAvailable = getDataObject().getBoolean(RESPONSE_PARAM_FIRMWARE_UPDATE_AVAILABLE);
            subscriptionStatus = SubscriptionStatus.getStatus(getDataObject().getString(RESPONSE_PARAM_SUBSCRIPTION_STATUS));
        }
    }

    public String getLatestFirmwareVersion() {
        return latestFirmwareVersion;
    }

    public boolean isFirmwareUpdateAvailable() {
        return firmwareUpdateAvailable;
    }

    public SubscriptionStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
