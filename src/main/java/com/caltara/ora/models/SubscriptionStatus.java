package com.caltara.ora.models;

import com.google.gson.annotations.SerializedName;

/**
 * The state of a senior's subscription as the server names it. Stored locally by ordinal, with -1
 * standing for none.
 */
public enum SubscriptionStatus {
    @SerializedName("active") ACTIVE("active"),
    @SerializedName("inactive") INACTIVE("inactive");

    public final String serverValue;

    SubscriptionStatus(String serverValue) {
        this.serverValue = serverValue;
    }

    public static SubscriptionStatus getStatus(int ordinal) {
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
    }

    public static SubscriptionStatus getStatus(String serverValue) {
        for (SubscriptionStatus status : values()) {
            if (status.serverValue.equals(serverValue)) {
                return status;
            }
        }
        return null;
    }
}
