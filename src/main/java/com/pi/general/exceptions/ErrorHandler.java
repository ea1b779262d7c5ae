/*
 * Logs any error and then lets each helper react to it: a PermissionNotGrantedException gets an
 * error dialog, and a WarnUserException gets either a dialog or a long toast. Neither type extends
 * the other, so at most one message shows; any other error is only logged.
 */
package com.pi.general.exceptions;

import android.support.v4.app.FragmentActivity;

import com.pi.general.rx.RxPermissionUtils;

import timber.log.Timber;

public class ErrorHandler {

    public static void handleErrorWithDialogs(FragmentActivity activity, Throwable error) {
        Timber.e(error);

        RxPermissionUtils.checkPermissionException(activity, error);

        WarnUserException.showDialogForWarnUserException(activity, error);
    }

    public static void handleErrorWithToasts(FragmentActivity activity, Throwable error) {
        Timber.e(error);

        RxPermissionUtils.checkPermissionException(activity, error);

        WarnUserException.showToastForWarnUserException(activity, error);
    }
}
