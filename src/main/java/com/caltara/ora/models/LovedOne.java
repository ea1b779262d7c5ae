/*
 * Holds a contact's id, phone, name, email and notification flag, built from a RealmLovedOne, from
 * Gson JSON or from a Parcel. Reading and writing a Parcel must keep the same field order, and the
 * subclass PodUser appends its own fields after these. Equality uses the id alone, while sorting
 * uses the name and change detection in hasUpdated compares the visible fields.
 */
package com.caltara.ora.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.caltara.ora.models.realm.RealmLovedOne;

public class LovedOne implements Parcelable, Comparable<LovedOne> {

    @SerializedName("_id")
    private String id;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("name")
    private String name;
    /**
     * With no SerializedName, Gson uses the field name email as the JSON key.
     */
    private String email;
    @SerializedName("notification_enabled")
    private boolean notificationEnabled;

    public LovedOne(RealmLovedOne lovedOne) {
        this.id = lovedOne.getId();
        this.phoneNumber = lovedOne.getPhoneNumber();
        this.name = lovedOne.getName();
        this.email = lovedOne.getEmail();
        this.notificationEnabled = lovedOne.isNotificationEnabled();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; the flag travels as an int, 1 for
     * true.
     */
    protected LovedOne(Parcel in) {
        this.id = in.readString();
        this.phoneNumber = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.notificationEnabled = in.readInt() == 1;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean hasNotificationsEnabled() {
        return notificationEnabled;
    }

    public void setNotificationsEnabled(boolean notifsEnabled) {
        this.notificationEnabled = notifsEnabled;
    }

    /**
     * Reports a change in name, phone, notification flag or email; the id is ignored. Email counts
     * as changed when exactly one side is null, or both are non-null and differ, so null against
     * null is unchanged. This object's name and phone must be non-null.
     */
    public boolean hasUpdated(LovedOne otherLovedOne) {
        return !name.equals(otherLovedOne.getName())
                || !phoneNumber.equals(otherLovedOne.getPhoneNumber())
                || notificationEnabled != otherLovedOne.hasNotificationsEnabled()
                || ((email != null || otherLovedOne.getEmail() != null)
                        && (email == null || otherLovedOne.getEmail() == null
                                || !email.equals(otherLovedOne.getEmail())));
    }

    /**
     * Sorts by name with String.compareTo, so it is case-sensitive and a null name fails.
     */
    @Override
    public int compareTo(LovedOne lovedOne) {
        return this.getName().compareTo(lovedOne.getName());
    }

    /**
     * Equal when the other object is a LovedOne with the same id; no other field is compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LovedOne) {
            return id.equals(((LovedOne) obj).getId());
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeInt(this.notificationEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LovedOne> CREATOR = new Parcelable.Creator<LovedOne>() {
        @Override
        public LovedOne createFromParcel(Parcel source) {
            return new LovedOne(source);
        }

        @Override
        public LovedOne[] newArray(int size) {
            return new LovedOne[size];
        }
    };
}
