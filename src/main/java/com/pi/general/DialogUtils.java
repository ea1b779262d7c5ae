/*
 * Builds support-library AlertDialogs of two kinds. Message dialogs have one neutral button and
 * cannot be dismissed by back or an outside tap. Confirm dialogs have OK and Cancel buttons. The
 * show methods build and display at once, while the get methods return the builder so callers can
 * change it before showing.
 */
package com.pi.general;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

@SuppressWarnings("unused")
@Deprecated
public class DialogUtils {
    public static void showMessageAlertDialog(final Context context, final String message) {
        // A null listener still works: clicking the neutral button dismisses the dialog without
        // running any code.
        getNewMessageDialog(context, message, context.getString(android.R.string.ok), null).show();
    }

    public static void showMessageAlertDialog(final Context context, final String message,
            final DialogInterface.OnClickListener onClickListener) {
        getNewMessageDialog(context, message, context.getString(android.R.string.ok), onClickListener).show();
    }

    public static void showOkCancelDialog(final Context context, final String message, final String okText,
                                          final DialogInterface.OnClickListener onOk, final String cancelText,
                                          final DialogInterface.OnClickListener onCancel) {
        getOkCancelDialog(context, message, okText, onOk, cancelText, onCancel).show();
    }

    /**
     * Stays cancelable, unlike the message dialogs. Dismissing it with back or an outside tap runs
     * neither onOk nor onCancel.
     */
    public static AlertDialog.Builder getOkCancelDialog(final Context context, final String message, final String okText,
                                          final DialogInterface.OnClickListener onOk, final String cancelText,
                                          final DialogInterface.OnClickListener onCancel) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okText, onOk)
                .setNegativeButton(cancelText, onCancel);
    }

    /**
     * With setCancelable(false), the neutral button is the only way to close this dialog.
     */
    public static AlertDialog.Builder getNewMessageDialog(final Context context, final String message,
                                            final String buttonText, final DialogInterface.OnClickListener onClickListener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(buttonText, onClickListener);
    }
}
