/*
 * Extends a contact with the monitored person's device info, emergency flag and subscription, as
 * received through Gson or a Parcel. Parcelling writes the parent fields first and then these
 * three, and the private Parcel constructor reads them back in that same order.
 */
package com.caltara.ora.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PodUser extends LovedOne {

    @SerializedName("senior_info")
    private PodUserInfo seniorInfo;

    @SerializedName("in_emergency")
    private boolean inEmergency;

    private UserSubscription subscription;

    public PodUserInfo getSeniorInfo() {
        return seniorInfo;
    }

    public boolean hasSeniorInfo() {
        return seniorInfo != null;
    }

    /**
     * Location exists only when senior info is present and both coordinates are non-null.
     */
    public boolean hasLocationInformation() {
        return hasSeniorInfo()
                && seniorInfo.getLatitude() != null
                && seniorInfo.getLongitude() != null;
    }

    public boolean isInEmergency() {
        return inEmergency;
    }

    /**
     * Active only when a subscription exists and its status is ACTIVE; a null status counts as
     * inactive.
     */
    public boolean hasActiveSubscription() {
        return subscription != null && subscription.status == SubscriptionStatus.ACTIVE;
    }

    public void setSeniorInfo(PodUserInfo seniorInfo) {
        this.seniorInfo = seniorInfo;
    }

    /**
     * Adds three checks to the parent's comparison: the emergency flag, whether senior info is
     * present and, when both have it, the location timestamp. The coordinates themselves are not
     * compared, so a new position with the same timestamp is not reported.
     */
    public boolean hasUpdated(PodUser other) {
        return super.hasUpdated(other)
                || inEmergency != other.isInEmergency()
                || hasSeniorInfo() != other.hasSeniorInfo()
                || (hasSeniorInfo() && other.hasSeniorInfo() && seniorInfo.getLocationTimestamp()
                        != other.getSeniorInfo().getLocationTimestamp());
    }

    private PodUser(Parcel in) {
        // Must come first because the parent's fields lead the parcel.
        super(in);
        this.inEmergency = in.readInt() == 1;
        this.seniorInfo = in.readParcelable(PodUserInfo.class.getClassLoader());
        this.subscription = in.readParcelable(UserSubscription.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(inEmergency ? 1 : 0);
        dest.writeParcelable(this.seniorInfo, flags);
        dest.writeParcelable(this.subscription, flags);
    }

    public static final Creator<PodUser> CREATOR = new Creator<PodUser>() {
        @Override
        public PodUser createFromParcel(Parcel source) {
            return new PodUser(source);
        }

        @Override
        public PodUser[] newArray(int size) {
            return new PodUser[size];
        }
    };
}
