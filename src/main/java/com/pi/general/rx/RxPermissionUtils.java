/*
 * Requests runtime permissions through RxPermissions and maps the result to a Completable: it
 * completes if every permission was granted, and otherwise fails with a
 * PermissionNotGrantedException that carries the caller's message. checkPermissionException turns
 * that exception into an error dialog; in one variant the dialog's OK button finishes the
 * activity, in the other the caller supplies the dialog.
 */
package com.pi.general.rx;

import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;

import com.pi.general.SimpleDialogFragment;
import com.pi.general.exceptions.PermissionNotGrantedException;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Completable;

import java.lang.ref.WeakReference;

public class RxPermissionUtils {


    public static Completable checkOrGetPermission(FragmentActivity context, @StringRes int errorMessageResId, String... permissions) {
        // Resolves the message from resources first, then uses the String overload.
        return checkOrGetPermission(context, context.getString(errorMessageResId), permissions);
    }

    public static Completable checkOrGetPermission(FragmentActivity context, String errorMessage, String... permissions) {
        RxPermissions rxPermissions = new RxPermissions(context);

        // requestEach emits one result per permission, and all() collapses them into one boolean
        // that is false if any single permission was denied.
        return rxPermissions.requestEach(permissions)
                .all(permission -> permission.granted)
                .flatMapCompletable(allGranted -> {
                    if (allGranted) {
                        return Completable.complete();
                    }
                    else {
                        // This message is the one checkPermissionException later shows in the
                        // dialog.
                        return Completable.error(new PermissionNotGrantedException(errorMessage));
                    }
                });
    }

    public static void checkPermissionException(FragmentActivity activity, Throwable throwable) {
        // Holds the activity weakly so the OK listener does not keep it from being collected.
        WeakReference<FragmentActivity> weakReference = new WeakReference<>(activity);

        if (throwable instanceof PermissionNotGrantedException) {
            PermissionNotGrantedException error = (PermissionNotGrantedException) throwable;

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

    /**
     * Shows a dialog the caller has already set up with getDialogBuilder, since show builds the
     * dialog from that builder; it uses the same tag as the user warning dialog.
     */
    public static void checkPermissionException(FragmentActivity activity, Throwable throwable, SimpleDialogFragment errorDialog) {
        if (throwable instanceof PermissionNotGrantedException) {
            errorDialog.show(activity.getSupportFragmentManager(), "WARN_USER_DIALOG");
        }
    }
}
