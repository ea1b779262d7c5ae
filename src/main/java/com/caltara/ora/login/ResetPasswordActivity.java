/*
 * Screen for requesting a password reset by phone number. The phone field reformats digits as they
 * are typed. A click shows the spinner, disables the button and sends a ResetPasswordRequest. The
 * request's callback re-enables the button and shows a success or failure alert. Every request
 * carries this activity's tag, so onPause can cancel it.
 */
package com.caltara.ora.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.caltara.ora.R;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.ResetPasswordRequest;
import com.caltara.ora.utils.GeneralUtils;
import com.caltara.ora.utils.PhoneUtils;
import com.pi.general.DialogUtils;

public class ResetPasswordActivity extends AppCompatActivity {
    private ViewHolder viewHolder;
    private RequestTag tag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // Must come after setContentView, because the ViewHolder's field initializers call
        // findViewById on the inflated layout; built earlier, all three fields would be null.
        viewHolder = new ViewHolder();
        tag = new RequestTag();
        viewHolder.etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        viewHolder.bReset.setOnClickListener(view -> ResetPasswordActivity.this.onResetPasswordClick());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled request never reaches the callback, so hideLoading is called here to keep
        // the button from staying disabled.
        NetworkManager.getInstance().cancelRequests(tag);
        hideLoading();
    }

    private void onResetPasswordClick() {
        showLoading();
        // The trimmed field text goes through PhoneUtils.formatNumberForServer, and that result is
        // what the request sends.
        String phoneNumber = PhoneUtils.formatNumberForServer(GeneralUtils.getTrimmedText(viewHolder.etPhoneNumber));
        new ResetPasswordRequest(phoneNumber, callback, tag).execute();
    }

    private void showLoading() {
        viewHolder.pbLoading.setVisibility(View.VISIBLE);
        viewHolder.bReset.setEnabled(false);
    }

    private void hideLoading() {
        viewHolder.pbLoading.setVisibility(View.GONE);
        viewHolder.bReset.setEnabled(true);
    }

    private class ViewHolder {
        private final EditText etPhoneNumber = (EditText) findViewById(R.id.arp_et_phone_number);
        private final Button bReset = (Button) findViewById(R.id.arp_b_reset);
        private final ProgressBar pbLoading = (ProgressBar) findViewById(R.id.arp_pb_loading);
    }

    /**
     * Both outcomes hide loading before the alert, so after either message the button is enabled
     * again for another attempt.
     */
    private final ResetPasswordRequest.Callback callback = new ResetPasswordRequest.Callback() {
        @Override
        public void onResetPasswordSuccess() {
            hideLoading();
            DialogUtils.showMessageAlertDialog(ResetPasswordActivity.this, getString(R.string.reset_success));
        }

        @Override
        public void onResetPasswordFail() {
            hideLoading();
            DialogUtils.showMessageAlertDialog(ResetPasswordActivity.this, getString(R.string.reset_fail));
        }
    };
}
