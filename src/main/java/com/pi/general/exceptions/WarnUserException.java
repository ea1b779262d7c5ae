/*
 * Checked exception whose message is meant for the user. Its static helpers turn such an error
 * into a long toast, or into a dialog whose OK button finishes the activity. Any other throwable
 * is ignored by both helpers.
 */
package com.pi.general.exceptions;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.pi.general.SimpleDialogFragment;

import java.lang.ref.WeakReference;

public class WarnUserException extends Exception {
    public WarnUserException(String message) {
        super(message);
    }

    public static void showToastForWarnUserException(Activity activity, Throwable throwable) {
        if(throwable instanceof WarnUserException) {
            Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public static void showDialogForWarnUserException(FragmentActivity activity, Throwable throwable) {
        // The click listener keeps only a weak reference, so the dialog does not hold the activity
        // alive.
        WeakReference<FragmentActivity> weakReference = new WeakReference<>(activity);

        if(throwable instanceof WarnUserException) {
            WarnUserException error = (WarnUserException) throwable;

            // Made with the plain constructor, so there are no arguments and the dialog does not
            // cancel on an outside touch.
            SimpleDialogFragment errorDialog = new SimpleDialogFragment();

            errorDialog.getDialogBuilder(activity)
                       .setTitle("Error")
                       .setMessage(error.getMessage())
                       .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> weakReference
                               .get()
                               .finish());

            errorDialog.show(activity.getSupportFragmentManager(), "WARN_USER_DIALOG");
        }
    }
}
