/*
 * Holds a subscription's creation time and status as final fields filled by Gson or from a Parcel,
 * with the status enum parcelled as its ordinal and -1 for null.
 */
package com.caltara.ora.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserSubscription implements Parcelable {
    @SerializedName("created_at")
    public final double            createdAt;
    public final SubscriptionStatus status;

    protected UserSubscription(Parcel in) {
        this.createdAt = in.readDouble();
        int tmpStatus = in.readInt();
        // -1 becomes null, which PodUser treats as not active; other values index
        // SubscriptionStatus.values().
        this.status = tmpStatus == -1 ? null : SubscriptionStatus.values()[tmpStatus];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.createdAt);
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserSubscription> CREATOR = new Parcelable.Creator<UserSubscription>() {
        @Override
        public UserSubscription createFromParcel(Parcel source) {
            return new UserSubscription(source);
        }

        @Override
        public UserSubscription[] newArray(int size) {
            return new UserSubscription[size];
        }
    };
}
