/*
 * Phone number helpers for the server's "+1" form and for display, plus registering a listener for
 * call state changes.
 */
package com.caltara.ora.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.caltara.ora.OraApplication;

public class PhoneUtils {

    private static final int PHONE_NUMBER_LENGTH = 11;

    public static boolean isValidNumber(String phoneNumber) {
        // Only the length is checked: 12 characters, so "+15551234567" passes while the same
        // number without the plus fails.
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == (PHONE_NUMBER_LENGTH + 1);
    }

    @Nullable
    public static String formatNumberForServer(String number) {
        String strippedNumber = PhoneNumberUtils.stripSeparators(number);
        if (number == null) {
            return null;
        }

        // The prefix check uses the stripped digits without any plus sign. For example,
        // "+1 (555)..." and "1 555..." give "+1555...", and "555..." gives "+1555...".
        strippedNumber = strippedNumber.replace("+", "");
        return strippedNumber.startsWith("1") ? "+" + strippedNumber : "+1" + strippedNumber; // add +1 if needed for prefix
    }

    public static String formatServerNumberForUser(String phoneNumber) {
        phoneNumber = phoneNumber.replace("+", "");
        // The two-argument formatNumber with a region exists only from Lollipop on; older devices
        // fall back to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PhoneNumberUtils.formatNumber(phoneNumber, "US");
        } else {
            return PhoneNumberUtils.formatNumber(phoneNumber);
        }
    }

    public static void startPhoneListener(PhoneStateListener phoneStateListener) {
        TelephonyManager telephonyManager = (TelephonyManager) OraApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Registers for call state changes only; stopPhoneListener must receive the same listener
        // object to unregister it.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static void stopPhoneListener(PhoneStateListener phoneStateListener) {
        TelephonyManager telephonyManager = (TelephonyManager) OraApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE stops all events for this listener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
}
