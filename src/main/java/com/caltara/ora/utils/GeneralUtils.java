/*
 * Small static helpers for text fields, resource URIs, the default user image, the soft keyboard
 * and coordinate checks.
 */
package com.caltara.ora.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.caltara.ora.OraApplication;
import com.caltara.ora.R;

public class GeneralUtils {

    private static final String RESOURCE_PATH = "android.resource://";
    private static final String SLASH = "/";

    /**
     * @return the trimmed text of the edit text field
     */
    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * @return the resource URI of the resource id passed
     */
    public static Uri getResourceURI(int resource) {
        return Uri.parse(RESOURCE_PATH + OraApplication.getInstance().getPackageName() + SLASH + resource);
    }

    /**
     * @return the bitmap of the default user image
     */
    public static Bitmap getDefaultUserImage() {
        return BitmapFactory.decodeResource(OraApplication.getInstance().getResources(), R.drawable.ic_default_user);
    }

    /**
     * Hides the soft keyboard
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a fresh View is used, so getWindowToken is never called on null.
        if (view == null) {
            view = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean validLatLong(double latitude, double longitude) {
        // Bounds are inclusive, so (90, -180) passes; NaN fails every comparison and is rejected.
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
    }
}
