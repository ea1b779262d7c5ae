package com.pi.general;

import android.text.TextUtils;

public class StringFormatUtils {

    /**
     * Receive phone numbers in the form: 01234567899 or (012) 345-6789 or +1 (012) 345-6789 or an
     * invalid input (empty string or random garbage)
     *
     * @param phone often in the form: 00000000000 but could be anything else (like "1234231234" or "-Leprechaun-n-drstqa...")
     * @return a string representation of a phone number in the form: +12345677890
     */
    public static String formatPhoneNumberAsE164(String phone) {
        // Every non-digit is stripped, so "(012) 345-6789" becomes "0123456789" and garbage may
        // become empty.
        phone = phone.replaceAll("[^\\d]", "");

        // Only a 10-digit number not starting with 1 gets the "1" prefix; an empty input returns
        // "+".
        if (!TextUtils.isEmpty(phone) && phone.length() == 10 && phone.charAt(0) != '1') {
            phone = "1" + phone;
        }

        return "+" + phone;
    }
}
