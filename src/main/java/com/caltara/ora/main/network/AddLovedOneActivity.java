/*
 * Lets the user type a phone number and send a request that adds that person to their network. The
 * number is formatted as it is typed, then normalised and validated when Add is tapped, and sent
 * with the current user's id. This activity receives the outcome through
 * AddLovedOneRequest.Callback: it closes itself on success and shows the error in a dialog on
 * failure.
 */
package com.caltara.ora.main.network;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.AddLovedOneRequest;
import com.caltara.ora.utils.GeneralUtils;
import com.caltara.ora.utils.PhoneUtils;
import com.pi.general.DialogUtils;

public class AddLovedOneActivity extends AppCompatActivity
    implements AddLovedOneRequest.Callback
{
    private RequestTag tag;
    private ViewHolder viewHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_loved_one);
        tag = new RequestTag();
        // ViewHolder looks up its views in field initialisers, so it must be built after
        // setContentView, or every lookup returns null.
        viewHolder = new ViewHolder();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An answer that comes after the screen is gone is dropped.
        NetworkManager.getInstance().cancelRequests(tag);
    }

    private void initViews()
    {
        viewHolder.etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        viewHolder.bAdd.setOnClickListener(v -> handleOnAddClick());
    }

    private void handleOnAddClick()
    {
        // The input is trimmed and converted to server form before validation, so the check
        // applies to exactly the value that is sent.
        String phoneNumber = PhoneUtils.formatNumberForServer(GeneralUtils.getTrimmedText(viewHolder.etPhoneNumber));
        if (PhoneUtils.isValidNumber(phoneNumber))
        {
            // The spinner stays visible until onAddLovedOneFail hides it; on success the activity
            // finishes instead.
            viewHolder.pbLoading.setVisibility(View.VISIBLE);
            new AddLovedOneRequest(User.getUser().getId(), phoneNumber, tag, this).execute();
        }
        else
            DialogUtils.showMessageAlertDialog(this, getString(R.string.warning_invalid_phone_number));
    }

    @Override
    public void onAddLovedOneSuccess() {
        finish();
    }

    @Override
    public void onAddLovedOneFail(String error) {
        viewHolder.pbLoading.setVisibility(View.GONE);
        DialogUtils.showMessageAlertDialog(this, error);
    }

    private class ViewHolder
    {
        private final Button bAdd = (Button)findViewById(R.id.aalo_b_add);
        private final EditText etPhoneNumber = (EditText)findViewById(R.id.aalo_et_phone_number);
        private final ProgressBar pbLoading = (ProgressBar)findViewById(R.id.aalo_pb_loading);
    }
}
