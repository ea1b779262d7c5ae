/*
 * Builds the server's request URLs and JSON bodies as plain strings and JSONObjects. Every URL
 * starts from getServerUrl(). User-supplied path and query parts pass through Uri.encode, and
 * every body goes through body(), which takes its keys and values in alternating order.
 */
package com.caltara.ora.network;

import android.net.Uri;

import com.caltara.ora.BuildConfig;
import com.caltara.ora.models.ConnectionStatus;
import com.caltara.ora.models.link.Link;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every URL and request body of the server API. The server is BuildConfig.SERVER unless the system
 * property "ora.server" points it elsewhere, such as a server on this machine.
 */
public class Endpoints {

    /**
     * Read on every call, so a changed property reaches later URLs built here; NetworkInstance
     * reads it only once, at init.
     */
    public static String getServerUrl() {
        return System.getProperty("ora.server", BuildConfig.SERVER);
    }

    private static String users(String userId) {
        // Uri.encode escapes the id, so for example "a b/c" becomes /api/users/a%20b%2Fc and
        // cannot add path segments.
        return getServerUrl() + "/api/users/" + Uri.encode(userId);
    }

    /**
     * Pairs run key, value, key, value: an odd count throws ArrayIndexOutOfBoundsException, and a
     * non-String key throws ClassCastException. A null value removes the key, so a null email
     * leaves "email" out of the sign-up body. JSONException, raised for example by a NaN number,
     * becomes unchecked, so callers need no try.
     */
    private static JSONObject body(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    public static String getCheckUserExistsUrl(String phoneNumber) {
        // The leading plus is escaped too: "+15550421000" becomes %2B15550421000.
        return getServerUrl() + "/api/users/phone/" + Uri.encode(phoneNumber);
    }

    public static String getLoginUrl(String login) {
        return getServerUrl() + "/api/auth/login/" + Uri.encode(login);
    }

    public static JSONObject getLoginBody(String password) {
        return body("password", password);
    }

    public static String getCreateProfileUrl() {
        return getServerUrl() + "/api/users";
    }

    public static JSONObject getCreateProfileBody(String name, String phoneNumber, String email, String password) {
        return body("name", name, "phone_number", phoneNumber, "email", email, "password", password);
    }

    public static String getForgotPasswordUrl() {
        return getServerUrl() + "/api/auth/forgot-password";
    }

    public static JSONObject getForgotPasswordBody(String phoneNumber) {
        return body("phone_number", phoneNumber);
    }

    public static String getGetProfileUrl(String userId) {
        return users(userId);
    }

    public static String getUpdateUserUrl(String requesterId) {
        // The same URL as getGetProfileUrl; only the request built on it differs.
        return users(requesterId);
    }

    public static JSONObject getUpdateUserBody(String id, String name, String phoneNumber) {
        return body("_id", id, "name", name, "phone_number", phoneNumber);
    }

    public static String getUserImageUrl(String userId) {
        return users(userId) + "/image";
    }

    public static String getAttachDeviceUrl(String userId) {
        return users(userId) + "/devices";
    }

    public static JSONObject getAttachDeviceBody(String gcmToken) {
        return body("token", gcmToken);
    }

    public static String getDetachDeviceUrl(String userId, String deviceId) {
        return users(userId) + "/devices/" + Uri.encode(deviceId);
    }

    public static String getGetPodUsersUrl(String userId) {
        return users(userId) + "/pod-users";
    }

    public static String getGetLovedOnesUrl(String userId) {
        return users(userId) + "/loved-ones";
    }

    public static String getAddLovedOnesUrl(String seniorId, String lovedOnePhoneNumber) {
        return users(seniorId) + "/loved-ones/" + Uri.encode(lovedOnePhoneNumber);
    }

    public static String getEditAlertsUrl(String seniorId, String lovedOneId) {
        return users(seniorId) + "/loved-ones/" + Uri.encode(lovedOneId) + "/alerts";
    }

    public static JSONObject getEditAlertsBody(boolean notificationEnabled) {
        // Sent as a JSON boolean, not a string.
        return body("notification_enabled", notificationEnabled);
    }

    public static String getNewsfeedUrl(String seniorId, String sinceTimestamp) {
        // The timestamp is a query value, so characters such as ':' and '+' are escaped.
        return users(seniorId) + "/newsfeed?since=" + Uri.encode(sinceTimestamp);
    }

    public static String getSendGroupMessageUrl() {
        return getServerUrl() + "/api/messages";
    }

    public static JSONObject getSendGroupMessageBody(String seniorId, String userId, String content) {
        return body("senior_id", seniorId, "user_id", userId, "message", content);
    }

    public static String getStartEmergencyUrl() {
        return getServerUrl() + "/api/emergencies";
    }

    public static JSONObject getStartEmergencyBody(String seniorId, String userId, String action) {
        return body("senior_id", seniorId, "user_id", userId, "action", action);
    }

    public static String getUpdateLinkStatusUrl(String userId) {
        return users(userId) + "/link";
    }

    public static JSONObject getUpdateLinkStatusBody(Link link) {
        // A missing state counts as not charging; together with isConnected it picks the
        // connection status, which is sent under its server name.
        boolean charging = link.getState() != null && link.getState().isPluggedIn();
        return body("address", link.getAddress(),
                "link_connection_status", ConnectionStatus.getConnectionStatus(link.isConnected(), charging).serverValue,
                "link_battery", link.getBatteryLevel(),
                "link_accelerometer_updated", link.getLastMotionTime(),
                "firmware_version", link.getFirmwareVersion() == null ? JSONObject.NULL
                        : link.getFirmwareVersion().softwareRevisionNumber);
    }
}
