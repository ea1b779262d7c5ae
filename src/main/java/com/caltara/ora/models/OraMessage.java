/*
 * Represents one feed message: its text, creation time, the contact who acted and the action type.
 * It is built from a RealmOraMessage or a Parcel, and it sorts newest first by timestamp. The
 * Parcel constructor and writeToParcel must keep the same order, with the nested LovedOne and
 * OraMessageAction written as Parcelables.
 */
package com.caltara.ora.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.caltara.ora.models.realm.RealmOraMessage;

public class OraMessage implements Parcelable, Comparable<OraMessage> {

    private String message;
    @SerializedName("created")
    private long timestamp;
    private LovedOne actor;
    private OraMessageAction action;

    public OraMessage(RealmOraMessage message) {
        this.timestamp = message.getTimestamp();
        this.message = message.getMessage();
        this.actor = new LovedOne(message.getActor());
        // Maps the stored action string back to the enum; an unrecognized string leaves action
        // null.
        this.action = OraMessageAction.getUserMessageTypeFromServerValue(message.getAction());
    }

    public String getMessage() {
        return message;
    }

    public OraMessageAction getAction() {
        return action;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAction(OraMessageAction action) {
        this.action = action;
    }

    public LovedOne getActor() {
        return actor;
    }

    /**
     * Reads in the same order writeToParcel writes: text, timestamp, actor, action.
     */
    public OraMessage(Parcel in) {
        this.message = in.readString();
        this.timestamp = in.readLong();
        this.actor = in.readParcelable(LovedOne.class.getClassLoader());
        this.action = in.readParcelable(OraMessageAction.class.getClassLoader());
    }

    /**
     * All four fields must match. Action is compared by identity, which is enough for enum
     * constants, and message and actor also match when both are null. Actors match by id only,
     * through LovedOne.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OraMessage) {
            OraMessage oraMessage = (OraMessage) obj;
            return (timestamp == oraMessage.getTimestamp()) &&
                    (action == oraMessage.getAction()) &&
                    (message == null ? oraMessage.message == null : message.equals(oraMessage.getMessage())) &&
                    (actor == null ? oraMessage.actor == null : actor.equals(oraMessage.getActor()));
        }
        return false;
    }

    @Override
    public int compareTo(@NonNull OraMessage oraMessage) {
        // The arguments are swapped so larger timestamps come first, so a message at 200 sorts
        // before one at 100.
        return Long.compare(oraMessage.timestamp, timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeLong(this.timestamp);
        dest.writeParcelable(this.actor, flags);
        dest.writeParcelable(this.action, flags);
    }

    public static final Parcelable.Creator<OraMessage> CREATOR = new Parcelable.Creator<OraMessage>() {
        @Override
        public OraMessage createFromParcel(Parcel source) {
            return new OraMessage(source);
        }

        @Override
        public OraMessage[] newArray(int size) {
            return new OraMessage[size];
        }
    };
}
