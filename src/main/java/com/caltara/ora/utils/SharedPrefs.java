/*
 * Keeps app settings in one private SharedPreferences file behind a singleton that is created on
 * first use. It exposes typed get/put pairs and a remove call, all keyed by the public KEY_
 * constants or by keys built from them. The preferences come from OraApplication.getInstance().
 * Every write commits through a fresh editor with apply(), so a put returns before the disk write
 * finishes, while later reads in the same process already see the new value.
 */
package com.caltara.ora.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltara.ora.OraApplication;

public class SharedPrefs {

    private static final String PREFS_NAME = "ORAPrefs";

    public static final String KEY_USER_ID = "key.userId";
    public static final String KEY_NAME = "key.name";
    public static final String KEY_EMAIL = "key.email";
    public static final String KEY_PHONE_NUMBER = "key.phoneNumber";
    public static final String KEY_DEVICE_ID = "key.device_id";
    public static final String KEY_JWT_TOKEN = "key.jwtToken";
    public static final String KEY_FIRST_LAUNCH = "key.firstLaunch";
    public static final String KEY_SUBSCRIPTION_STATUS = "key.subscriptionStatus";

    public static final String KEY_TIMER_STATE = "key.timerState";
    public static final String KEY_TIMER_MILLIS = "key.timerMillis";
    public static final String KEY_TAG = "key.tag";

    /**
     * Used as a prefix only: TimestampUtils appends a message type name and a user id to it, so
     * each user gets a separate stored value.
     */
    public static final String KEY_DASHBOARD_MESSAGE_TIMESTAMP = "key.dashboardMessageTimestamp";

    /**
     * Set by the first getInstance call and returned unchanged by every later call.
     */
    private static SharedPrefs instance;
    private final SharedPreferences prefs;

    private SharedPrefs() {
        prefs = OraApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance() {
        if (instance == null) {
            instance = new SharedPrefs();
        }
        return instance;
    }

    /**
     * Returns defaultValue when the key is absent. A key stored under a different type makes
     * SharedPreferences throw ClassCastException rather than return the default.
     */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * After removal, every getter returns the defaultValue passed to it for this key.
     */
    public void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }
}
