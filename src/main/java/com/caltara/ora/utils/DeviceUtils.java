package com.caltara.ora.utils;

import android.os.Build;

public class DeviceUtils {

    /**
     * This is a global util to disable some features when the API of the device is KitKat or older.
     */
    public static boolean isBelowLollipop() {
        // This returns true for KitKat (API 19) and every older version.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }
}
