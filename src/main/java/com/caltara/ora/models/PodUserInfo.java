/*
 * Carries the monitored person's last position and the linked device's status: accelerometer
 * update time, connection state and battery level. Coordinates are nullable boxed Doubles, so an
 * unknown position stays distinct from zero. Parcelling writes and reads the fields in one fixed
 * order and encodes the connection enum as its ordinal, with -1 for null.
 */
package com.caltara.ora.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class PodUserInfo implements Parcelable {

    private Double latitude;

    private Double longitude;

    @SerializedName("location_updated")
    private long locationUpdatedTimestamp;

    @SerializedName("link_accelerometer_updated")
    private long accelerometerUpdatedTimestamp;

    @SerializedName("link_connection_status")
    private ConnectionStatus linkConnectionStatus;

    @SerializedName("link_battery")
    private int linkBatteryPercent;

    /**
     * Sets location only; accelerometer time and battery stay 0 and connection status stays null.
     */
    public PodUserInfo(Double latitude, Double longitude, long locationUpdatedTimestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationUpdatedTimestamp = locationUpdatedTimestamp;
    }

    @Nullable
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Nullable
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public long getLocationTimestamp() {
        return locationUpdatedTimestamp;
    }

    public void setLocationUpdatedTimestamp(long locationUpdatedTimestamp) {
        this.locationUpdatedTimestamp = locationUpdatedTimestamp;
    }

    public ConnectionStatus getLinkConnectionStatus() {
        return linkConnectionStatus;
    }

    public int getLinkBatteryPercent() {
        return linkBatteryPercent;
    }

    public long getAccelerometerTimestamp() {
        return accelerometerUpdatedTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with each Double, so a null coordinate survives the round
        // trip.
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeLong(this.locationUpdatedTimestamp);
        dest.writeLong(this.accelerometerUpdatedTimestamp);
        // -1 marks a missing status; otherwise the ordinal is written, so CHARGING writes 2.
        dest.writeInt(this.linkConnectionStatus == null ? -1 : this.linkConnectionStatus.ordinal());
        dest.writeInt(this.linkBatteryPercent);
    }

    protected PodUserInfo(Parcel in) {
        // The order must match writeToParcel exactly: latitude, longitude, two timestamps, status,
        // battery.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.locationUpdatedTimestamp = in.readLong();
        this.accelerometerUpdatedTimestamp = in.readLong();
        int tmpLinkConnectionStatus = in.readInt();
        // Reverses the -1 convention; any other value indexes values(), so 1 gives CONNECTED.
        this.linkConnectionStatus = tmpLinkConnectionStatus == -1 ? null : ConnectionStatus.values()[tmpLinkConnectionStatus];
        this.linkBatteryPercent = in.readInt();
    }

    public static final Parcelable.Creator<PodUserInfo> CREATOR = new Parcelable.Creator<PodUserInfo>() {
        @Override
        public PodUserInfo createFromParcel(Parcel source) {
            return new PodUserInfo(source);
        }

        @Override
        public PodUserInfo[] newArray(int size) {
            return new PodUserInfo[size];
        }
    };
}
