/*
 * Sends the app's update events as local broadcasts through LocalBroadcastManager, so they reach
 * only receivers registered inside this app's process. Three events carry no data; the location
 * event adds a senior id and coordinates under the keys defined here.
 */
package com.caltara.ora.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;

public class BroadcastUtils {

    /**
     * Receivers must read the location broadcast with these keys; the coordinates are put as
     * doubles.
     */
    public static final String EXTRA_SENIOR_ID = "extra.seniorId";
    public static final String EXTRA_LATITUDE = "extra.latitude";
    public static final String EXTRA_LONGITUDE = "extra.longitude";

    public static void sendEmergencyUpdateBroadcast() {
        Intent intent = new Intent(OraConsts.ACTION_EMERGENCY_UPDATED);
        sendLocalBroadcast(intent);
    }

    public static void sendLocationUpdateBroadcast(String seniorId, double latitude, double longitude) {
        Intent intent = new Intent(OraConsts.ACTION_LOCATION_UPDATED);
        intent.putExtra(EXTRA_SENIOR_ID, seniorId);
        intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_LONGITUDE, longitude);
        sendLocalBroadcast(intent);
    }

    public static void sendMessageUpdateBroadcast() {
        Intent intent = new Intent(OraConsts.ACTION_MESSAGES_UPDATED);
        sendLocalBroadcast(intent);
    }

    public static void sendSubscriptionStatusChangedBroadcast() {
        Intent intent = new Intent(OraConsts.ACTION_USER_STATUS_UPDATED);
        sendLocalBroadcast(intent);
    }

    /**
     * Uses the application context, so callers need no context of their own.
     */
    private static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(OraApplication.getInstance()).sendBroadcast(intent);
    }
}
