/*
 * Shared static values, each created once when the class first loads. They cover web page
 * addresses, notification channel names and IDs, and timing values in milliseconds. They also hold
 * broadcast action names with ready-made intents and filters, BLE command strings and byte-array
 * parameters built with ByteUtils. Alpha levels and Joda-Time formatters for message timestamps
 * complete the set.
 */
package com.caltara.ora;

import android.content.Intent;
import android.content.IntentFilter;

import com.pi.general.ByteUtils;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@SuppressWarnings("unused")
public class OraConsts {

   public static final String URL_PRIVACY_POLICY =
         "https://www.companion-service.example/pages/privacy-policy-mobile";

   public static final String URL_TERMS = "https://www.companion-service.example/pages/terms-of-use-mobile";

   public static final String URL_HELP = "https://www.companion-service.example/pages/mobile-help";

   public static final String USER_IMAGE_FILE_NAME = "ora_userimage.png";

   /**
    * 2 * 1000 * 60 = 120,000 ms, two minutes.
    */
   public static final int EMERGENCY_ALERT_COUNTDOWN_TIME = 2 * 1000 * 60;

   /**
    * Channel IDs must match between channel creation in OraApplication and every notification
    * posted to them. Changing an ID creates a new channel rather than renaming the old one.
    */
   public static final String EMERGENCY_NOTIFICATION_CHANNEL_ID = "ora_emergency_channel_id";

   /**
    * Channel names are what users see in the system notification settings.
    */
   public static final String EMERGENCY_NOTIFICATION_CHANNEL_NAME = "Emergency Alerts";

   public static final String NOTIFICATION_CHANNEL_ID = "ora_main_channel_id";

   public static final String NOTIFICATION_CHANNEL_NAME = "Non Emergency Notifications";

   public static final String SAFETY_JEWEL_NAME = "BLE Support";

   /**
    * Associated with the Cloud project that the app belongs to. Placeholder value; it must be
    * replaced before use.
    */
   public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

   public static final String EMERGENCY_SERVICES = "911";

   /**
    * Notification IDs are kept distinct because posting with an ID that is already showing
    * replaces that notification.
    */
   public static final int NOTIFICATION_ID_ORA_SERVICE = 123;

   public static final int NOTIFICATION_ID_ALERT = 1234;

   public static final int NOTIFICATION_ID_UNCONNECTED_LINKS = 2345;

   public static final int NOTIFICATION_ID_UNCONFIGURED_LINKS = 2346;

   public static final int ONE_MINUTE_MS = 60 * 1000;

   public static final int ONE_SECOND_MS = 1000;

   /**
    * The product is computed in int and fits easily: 10 * 60,000 = 600,000 ms, ten minutes.
    */
   public static final long FULL_READ_INTERVAL = 10 * ONE_MINUTE_MS;

   /**
    * 30 * 60,000 = 1,800,000 ms, thirty minutes.
    */
   public static final int LINK_CONNECTION_TIMEOUT = 30 * ONE_MINUTE_MS;

   /**
    * A plain count, not milliseconds, unlike the neighbouring constants.
    */
   public static final int SECONDS_IN_MINUTE = 60;

   public static final int LINK_BATTERY_LOW = 15;

   /**
    * Receivers must register for exactly these action strings for the broadcasts to reach them.
    */
   public static final String ACTION_USER_STATUS_UPDATED = "action.UserStatusUpdated";

   public static final String ACTION_LOCATION_UPDATED = "action.LocationUpdated";

   public static final String ACTION_MESSAGES_UPDATED = "action.MessagesUpdated";

   public static final String ACTION_EMERGENCY_UPDATED = "action.EmergencyUpdated";

   /**
    * The two private actions are reachable only through the Intent and IntentFilter fields below,
    * which pair each action with a matching filter.
    */
   private static final String ACTION_EMERGENCY_RECEIVED = "action.EmergencyReceived";

   private static final String ACTION_LINKS_CHANGED = "action.LinksChanged";

   public static final String BLE_COMMAND_DEVICE_RESET = "deviceReset";

   public static final String BLE_COMMAND_FACTORY_RESET = "factoryDefault";

   public static final String BLE_COMMAND_SAVE_PARAM_FLASH = "saveParamFlash";

   public static final String BLE_COMMAND_PAIR_BTC = "startPairBTCProcess";

   public static final String BLE_COMMAND_EMERGENCY_STOP = "emergencyStop";

   /**
    * Each array is built once at class load and shared by every caller, so code must only read
    * these and never write into them.
    */
   public static final byte[] ADVERTISE_INTERVAL_MIN = ByteUtils.toByteArray(0x30);

   public static final byte[] ADVERTISE_INTERVAL_MAX = ByteUtils.toByteArray(0x1900);

   public static final byte[] BLE_CONNECTION_TIME_ON = ByteUtils.toByteArray(0x46);

   public static final byte[] BLE_CONNECTION_TIME_OFF = ByteUtils.toByteArray(0x12C);

   public static final byte[] BLE_CONNECTION_TIME_MAX_SETUP = ByteUtils.toByteArray(0x5);

   public static final byte[] BLE_CONNECTION_TIME_MAX_CYCLE = ByteUtils.toByteArray(0x3C);

   public static final byte[] BTC_TIMEOUT = ByteUtils.toByteArray(0xB4);

   public static final byte[] AUTOMATIC_CALL_COUNTDOWN_TIME = ByteUtils.toByteArray(0x82);

   public static final byte[] BLE_CONNECTION_TIME_OFF_EMERGENCY = ByteUtils.toByteArray(0x5);

   public static final byte[] MOTION_INTERVAL_FOR_NO_MOTION = ByteUtils.toByteArray(0x8);

   public static final byte[] OUT_OF_RANGE_VIBRATE_TIME_ON = ByteUtils.toByteArray(0x00);

   public static final byte[] OUT_OF_RANGE_VIBRATE_TIME_OFF = ByteUtils.toByteArray(0xFA);

   public static final byte[] EMERGENCY_VIBRATE_TIME_ON = ByteUtils.toByteArray(0xC8);

   public static final byte[] EMERGENCY_VIBRATE_TIME_OFF = ByteUtils.toByteArray(0x1F4);

   public static final byte[] LOW_BATTERY_VIBRATE_TIME_ON = ByteUtils.toByteArray(0xFA);

   public static final byte[] LOW_BATTERY_VIBRATE_TIME_OFF = ByteUtils.toByteArray(0x3E8);

   public static final byte[] OUT_OF_RANGE_LED_TIME_ON = ByteUtils.toByteArray(0x96);

   public static final byte[] OUT_OF_RANGE_LED_TIME_OFF = ByteUtils.toByteArray(0x1388);

   public static final byte[] EMERGENCY_LED_TIME_ON = ByteUtils.toByteArray(0x2EE);

   public static final byte[] EMERGENCY_LED_TIME_OFF = ByteUtils.toByteArray(0x64);

   public static final byte[] IN_RANGE_LED_TIME_ON = ByteUtils.toByteArray(0xC8);

   public static final byte[] IN_RANGE_LED_TIME_OFF = ByteUtils.toByteArray(0x1D4C);

   public static final byte[] LOW_BATTERY_LED_TIME_ON = ByteUtils.toByteArray(0x1F4);

   public static final byte[] LOW_BATTERY_LED_TIME_OFF = ByteUtils.toByteArray(0x2710);

   //Intents
   public static final Intent INTENT_LINKS_CHANGED = new Intent(ACTION_LINKS_CHANGED);

   /**
    * The Intent and its filter share one action, so a receiver registered with this filter gets
    * broadcasts of INTENT_LINKS_CHANGED.
    */
   public static final IntentFilter INTENT_FILTER_LINKS_CHANGED =
         new IntentFilter(ACTION_LINKS_CHANGED);

   public static final Intent INTENT_EMERGENCY_RECEIVED = new Intent(ACTION_EMERGENCY_RECEIVED);

   public static final IntentFilter INTENT_FILTER_EMERGENCY_RECEIVED =
         new IntentFilter(ACTION_EMERGENCY_RECEIVED);

   /**
    * A fraction from 0 to 1, unlike FULL_ALPHA and HALF_ALPHA, which use the 0 to 255 integer
    * scale where 128 is about half.
    */
   public static final float TEXT_ALPHA = 0.3f;

   public static final int FULL_ALPHA = 255;

   public static final int HALF_ALPHA = 128;

   public static final int GOOGLE_MAPS_ZOOM_LEVEL = 15;

   /**
    * In this Joda pattern hh is a 12-hour clock and a appends the AM/PM marker, giving for example
    * 03:07:09PM.
    */
   public static final DateTimeFormatter TIME_FORMAT_MESSAGE =
         DateTimeFormat.forPattern("hh:mm:ssa");

   /**
    * MMM is the short month name and dd a two-digit day.
    */
   public static final DateTimeFormatter DATE_FORMAT_MESSAGE = DateTimeFormat.forPattern("MMM dd");
}
