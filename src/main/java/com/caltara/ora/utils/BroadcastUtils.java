package com.caltara.ora.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.caltara.ora.OraApplication;

/**
 * Sends broadcasts only within the app through LocalBroadcastManager. Receivers must register with
 * these exact action strings and extra keys.
 */
public class BroadcastUtils {

    public static final String EXTRA_SENIOR_ID = "extra.seniorId";
    public static final String EXTRA_LATITUDE = "extra.latitude";
    public static final String EXTRA_LONGITUDE = "extra.longitude";

    public static void sendEmergencyUpdateBroadcast() {
        Intent intent = new Intent("action.EmergencyUpdated");
        sendLocalBroadcast(intent);
    }

    /**
     * The coordinates are sent as given. Callers can check them with GeneralUtils.validLatLong
     * first.
     */
    public static void sendLocationUpdateBroadcast(String seniorId, double latitude, double longitude) {
        Intent intent = new Intent("action.LocationUpdated");
        intent.putExtra(EXTRA_SENIOR_ID, seniorId);
        intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_LONGITUDE, longitude);
        sendLocalBroadcast(intent);
    }

    public static void sendMessageUpdateBroadcast() {
        Intent intent = new Intent("action.MessagesUpdated");
        sendLocalBroadcast(intent);
    }

    public static void sendSubscriptionStatusChangedBroadcast() {
        Intent intent = new Intent("action.UserStatusUpdated");
        sendLocalBroadcast(intent);
    }

    private static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(OraApplication.getInstance()).sendBroadcast(intent);
    }
}
