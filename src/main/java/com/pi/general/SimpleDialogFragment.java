/*
 * Wraps an AlertDialog in a DialogFragment. The caller first gets a builder from getDialogBuilder,
 * configures it, then calls show, which builds the dialog and adds the fragment in a transaction.
 * Later the framework calls onCreateDialog, which applies the arguments stored by newInstance and
 * hands back the built dialog. Cancel and dismiss events go to the base class first and then to
 * the optional listeners. When the view is destroyed on a retained instance, the dismiss message
 * is cleared so the dialog stays up.
 */
package com.pi.general;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

public class SimpleDialogFragment extends DialogFragment {

    /**
     * Bundle keys written by newInstance and read in onCreateDialog.
     */
    protected static final String KEY_SHOULD_RETAIN_INSTANCE_STATE = "SHOULD_RETAIN_INSTANCE_STATE";
    protected static final String KEY_SHOULD_CANCEL_ON_TOUCH_OUTSIDE = "SHOULD_CANCEL_ON_TOUCH_OUTSIDE";

    protected AlertDialog.Builder dialogBuilder;
    /**
     * Stays false when the fragment is made with the plain constructor, because onCreateDialog
     * then has no arguments to read.
     */
    public boolean shouldCancelOnTouchOutside;
    /**
     * Built from dialogBuilder in show and returned by onCreateDialog.
     */
    public AlertDialog dialog;
    private DialogInterface.OnCancelListener onCancelListener;
    private DialogInterface.OnDismissListener onDismissListener;

    public SimpleDialogFragment() {

    }

    /**
     * Use this factory method to create a SimpleDialogFragment.
     *
     * @return A new instance of SimpleDialogFragment.
     */
    public static SimpleDialogFragment newInstance(boolean retainInstanceState, boolean cancelOnTouchOutside) {
        // Options go into arguments, not fields, so the framework restores them when it recreates
        // the fragment.
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOULD_RETAIN_INSTANCE_STATE, retainInstanceState);
        args.putBoolean(KEY_SHOULD_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the dialog's dismiss message is already cleared when the base class
        // tears the view down.
        handleRetainInstanceIssue();

        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A missing key defaults to true for both options.
            setRetainInstance(getArguments().getBoolean(KEY_SHOULD_RETAIN_INSTANCE_STATE, true));
            shouldCancelOnTouchOutside = getArguments().getBoolean(KEY_SHOULD_CANCEL_ON_TOUCH_OUTSIDE, true);
        }

        // With no built dialog, showsDialog is turned off so the fragment never tries to display
        // one.
        if (dialog == null) {
            super.setShowsDialog(false);
        }
        else {
            dialog.setCanceledOnTouchOutside(shouldCancelOnTouchOutside);
        }

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // dialogBuilder must already be set by getDialogBuilder, and any builder changes made
        // after this line are not seen.
        dialog = dialogBuilder.create();
        FragmentTransaction transact = manager.beginTransaction();
        transact.add(this, tag);
        // Allowing state loss lets show run after the activity has saved its state, but the add
        // may then be lost if the activity is restored.
        transact.commitAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The base class handles the cancel before the listener sees it.
        super.onCancel(dialog);

        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public AlertDialog.Builder getDialogBuilder(Context context) {
        // Each call replaces the previous builder, so only the last one returned is used by show.
        dialogBuilder = new AlertDialog.Builder(context);

        return dialogBuilder;
    }

    /**
     * Keeps a retained dialog from being dismissed when its view is destroyed.
     */
    private void handleRetainInstanceIssue() {
        Dialog dialog = getDialog();

        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
    }

    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener l) {
        onCancelListener = l;
    }

    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener l) {
        onDismissListener = l;
    }

    public void removeOnCancelListener() {
        setOnCancelListener(null);
    }

    public void removeOnDismissListener() {
        setOnDismissListener(null);
    }
}
