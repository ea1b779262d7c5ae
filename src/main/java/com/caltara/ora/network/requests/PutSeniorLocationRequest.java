/*
 * A Gson payload for one location fix: latitude and longitude keep their field names as keys, and
 * the float accuracy is widened to double under location_accuracy.
 */
package com.caltara.ora.network.requests;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

public class PutSeniorLocationRequest {

    public double latitude;
    public double longitude;
    @SerializedName("location_accuracy")
    public double locationAccuracy;

    public PutSeniorLocationRequest(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        locationAccuracy = location.getAccuracy();
    }
}
