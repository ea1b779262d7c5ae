/*
 * Gives a link's connection state, pairing each value with a display string resource and the
 * server string that Gson reads and writes through the matching annotation.
 */
package com.caltara.ora.models;

import com.google.gson.annotations.SerializedName;
import com.caltara.ora.R;

public enum ConnectionStatus {

    @SerializedName("Disconnected") DISCONNECTED(R.string.disconnected, "Disconnected"),
    @SerializedName("Connected") CONNECTED(R.string.connected, "Connected"),
    @SerializedName("Charging") CHARGING(R.string.charging, "Charging");

    public int connectionRes;
    public String serverValue;

    ConnectionStatus(int connectionRes, String serverValue) {
        this.connectionRes = connectionRes;
        this.serverValue = serverValue;
    }

    /**
     * Charging only counts when connected, so connected false with charging true still gives
     * DISCONNECTED.
     */
    public static ConnectionStatus getConnectionStatus(boolean connected, boolean charging) {
        if (connected) {
            if (charging) {
                return CHARGING;
            } else {
                return CONNECTED;
            }
        } else {
            return DISCONNECTED;
        }
    }

}
