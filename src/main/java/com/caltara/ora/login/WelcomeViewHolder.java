/*
 * Finds the welcome screen's phone field, Next button and progress bar once. It switches them
 * between an idle state and a loading state, in which the spinner shows and both inputs are
 * disabled.
 */
package com.caltara.ora.login;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.caltara.ora.R;

public class WelcomeViewHolder {
    public final EditText etPhoneNumber;
    public final Button bNext;
    public final ProgressBar pbLoading;

    /**
     * Must be constructed after the activity's content view is set, or every lookup returns null.
     */
    public WelcomeViewHolder(Activity activity) {
        etPhoneNumber = (EditText) activity.findViewById(R.id.aw_et_phone_number);
        bNext = (Button) activity.findViewById(R.id.aw_b_next);
        pbLoading = (ProgressBar) activity.findViewById(R.id.aw_pb_loading);
    }

    public void showLoading() {
        pbLoading.setVisibility(View.VISIBLE);
        enabled(false);
    }

    public void hideLoading() {
        pbLoading.setVisibility(View.GONE);
        enabled(true);
    }

    /**
     * Field and button are toggled together, so the number cannot be edited while a check is
     * running.
     */
    private void enabled(boolean enabled) {
        etPhoneNumber.setEnabled(enabled);
        bNext.setEnabled(enabled);
    }
}
