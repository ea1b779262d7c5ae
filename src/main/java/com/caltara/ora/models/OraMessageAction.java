/*
 * Lists the message actions with their server strings, which serve both as Gson names and for
 * lookup from stored strings. The enum is Parcelable by ordinal so it can travel inside a
 * parcelled OraMessage.
 */
package com.caltara.ora.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public enum OraMessageAction implements Parcelable {
    @SerializedName("start") EMERGENCY_STARTED("start"),
    @SerializedName("cancel") EMERGENCY_CANCELED("cancel"),
    @SerializedName("senior_calling_911") PHONE_CALL_STARTED("senior_calling_911"),
    @SerializedName("senior_received_phone_call") PHONE_CALL_RECEIVED("senior_received_phone_call"),
    @SerializedName("senior_disconnected_phone_call") PHONE_CALL_DISCONNECTED("senior_disconnected_phone_call"),
    @SerializedName("senior_answered_phone_call") PHONE_CALL_ANSWERED("senior_answered_phone_call"),
    @SerializedName("love_one_calling_senior") LOVED_ONE_CALLING_SENIOR("love_one_calling_senior"),
    @SerializedName("love_one_calling_911") LOVED_ONE_CALLING_911("love_one_calling_911"),
    @SerializedName("send_message") SENDING_MESSAGE("send_message");

    public String serverValue;

    OraMessageAction(String serverValue) {
        this.serverValue = serverValue;
    }

    /**
     * Exact match on the server string; unknown or null input gives null.
     */
    public static OraMessageAction getUserMessageTypeFromServerValue(String serverValue) {
        for (OraMessageAction action : OraMessageAction.values()) {
            if (action.serverValue.equals(serverValue)) {
                return action;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so the writer and reader depend on the same constant order.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<OraMessageAction> CREATOR = new Creator<OraMessageAction>() {
        @Override
        public OraMessageAction createFromParcel(Parcel parcel) {
            // Indexes values() with the ordinal written above, so 8 gives SENDING_MESSAGE.
            return OraMessageAction.values()[parcel.readInt()];
        }

        @Override
        public OraMessageAction[] newArray(int i) {
            return new OraMessageAction[i];
        }
    };
}
