/*
 * First login step, which takes a phone number and checks it locally with PhoneUtils. It then asks
 * the server whether an account exists and opens EnterPasswordActivity or NoAccountActivity,
 * passing the number as "extra.PhoneNumber". The activity is its own CheckUserExistsRequest
 * callback. WelcomeViewHolder switches between idle and loading, and the shared tag lets onPause
 * cancel a pending check.
 */
package com.caltara.ora.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;

import com.caltara.ora.R;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.CheckUserExistsRequest;
import com.caltara.ora.utils.GeneralUtils;
import com.caltara.ora.utils.PhoneUtils;
import com.pi.general.DialogUtils;

public class WelcomeActivity extends AppCompatActivity implements CheckUserExistsRequest.Callback {
    private WelcomeViewHolder viewHolder;
    private RequestTag tag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        tag = new RequestTag();
        // Built after setContentView so the holder's findViewById calls find the layout's views.
        viewHolder = new WelcomeViewHolder(this);
        setupViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Input is re-enabled on pause because a cancelled check never calls back.
        viewHolder.hideLoading();
        NetworkManager.getInstance().cancelRequests(tag);
    }

    private void setupViews() {
        viewHolder.bNext.setOnClickListener(view -> onNextClick());
        viewHolder.etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    public void onNextClick() {
        String phoneNumber = PhoneUtils.formatNumberForServer(GeneralUtils.getTrimmedText(viewHolder.etPhoneNumber));
        // An invalid number only shows a warning and sends nothing, so loading is never shown on
        // that path.
        if (PhoneUtils.isValidNumber(phoneNumber)) {
            viewHolder.showLoading();
            new CheckUserExistsRequest(phoneNumber, this, tag).execute();
        } else {
            DialogUtils.showMessageAlertDialog(this, getString(R.string.warning_invalid_phone_number));
        }
    }

    @Override
    public void onCheckUserExistsSuccess(boolean userExists) {
        // The number is read again from the field rather than kept from onNextClick; the field is
        // disabled while loading, so it still holds the text that was checked.
        String phoneNumber = PhoneUtils.formatNumberForServer(viewHolder.etPhoneNumber.getText().toString());

        if (userExists) {
            Intent intent = new Intent(this, EnterPasswordActivity.class);
            intent.putExtra(EnterPasswordActivity.EXTRA_PHONE_NUMBER, phoneNumber);
            startActivity(intent);

        } else {
            Intent intent = new Intent(this, NoAccountActivity.class);
            intent.putExtra(NoAccountActivity.EXTRA_PHONE_NUMBER, phoneNumber);
            startActivity(intent);
        }

        // Loading is hidden after the next screen starts, so the field is usable again if the user
        // comes back.
        viewHolder.hideLoading();
    }

    @Override
    public void onCheckUserExistsFail(String error) {
        viewHolder.hideLoading();
        DialogUtils.showMessageAlertDialog(this, error);
    }
}
