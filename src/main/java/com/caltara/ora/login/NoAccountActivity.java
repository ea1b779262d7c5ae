/*
 * Collects first name, last name and email for a phone number that has no account, and submits
 * them with CreateProfileRequest. On success it opens ConfirmAccountActivity with the number the
 * server returned; on failure it shows the server's message. The number arrives in server format,
 * is shown in user format and is converted back before sending.
 */
package com.caltara.ora.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltara.ora.R;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.CreateProfileRequest;
import com.caltara.ora.utils.GeneralUtils;
import com.caltara.ora.utils.PhoneUtils;
import com.pi.general.DialogUtils;
import com.pi.general.IntentUtils;

public class NoAccountActivity extends AppCompatActivity implements CreateProfileRequest.Callback {

  public static final String EXTRA_PHONE_NUMBER = "extra.PhoneNumber";
  private String phoneNumber;
  private RequestTag tag;
  private ViewHolder viewHolder;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_no_account);
    tag = new RequestTag();
    // Stored in user format, and onCreateAccountClick converts it back with formatNumberForServer.
    phoneNumber = PhoneUtils.formatServerNumberForUser(getIntent().getStringExtra(EXTRA_PHONE_NUMBER));
    viewHolder = new ViewHolder();
    initView(phoneNumber);
  }

  private void initView(String phoneNumber) {
    viewHolder.bCreateAccount.setOnClickListener(v -> onCreateAccountClick());
    viewHolder.tvPhoneStatus.setText(getString(R.string.no_account_message, phoneNumber));
    viewHolder.bContactSupport.setOnClickListener(v -> startActivity(IntentUtils.getOpenBrowserIntent("https://www.vendor.example/pages/mobile-help")));
  }

  public void onCreateAccountClick() {
    String firstName = GeneralUtils.getTrimmedText(viewHolder.etFirstName);
    String lastName = GeneralUtils.getTrimmedText(viewHolder.etLastName);
    String formattedPhoneNumber = PhoneUtils.formatNumberForServer(phoneNumber);

    String email = GeneralUtils.getTrimmedText(viewHolder.etEmail);
    // Names are checked first, so a missing name is reported even when the email is also invalid.
    // An empty email, or one that does not match Patterns.EMAIL_ADDRESS, falls to the final branch
    // and shows the invalid-email warning. Only a valid email sends the request.
    if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
      DialogUtils.showMessageAlertDialog(this, getString(R.string.warning_invalid_first_last_names));
    } else if(!TextUtils.isEmpty(email) &&
      Patterns.EMAIL_ADDRESS.matcher(email).matches()){
      // The screen keeps its current state while the request runs, and both callbacks leave it
      // open.
      new CreateProfileRequest(firstName + " " + lastName, formattedPhoneNumber, email,
        null, this, tag).execute();
    }else{
      DialogUtils.showMessageAlertDialog(this, getString(R.string.warning_invalid_email));
    }
  }

  @Override
  public void onCreateProfileSuccess(String id, String name, String finalPhoneNumber) {
    Intent intent = new Intent(this, ConfirmAccountActivity.class);
    // finalPhoneNumber comes from the request callback and is passed unchanged;
    // ConfirmAccountActivity formats it for display.
    intent.putExtra(ConfirmAccountActivity.EXTRA_PHONE_NUMBER, finalPhoneNumber);
    startActivity(intent);
  }

  @Override
  public void onCreateProfileFail(String message) {
    DialogUtils.showMessageAlertDialog(this, message);
  }

  /**
   * The field initializers call the activity's findViewById, so this is created only after
   * setContentView.
   */
  private class ViewHolder {
    private final TextView tvPhoneStatus = (TextView) findViewById(R.id.ana_tv_phone_number_status);
    private final Button bContactSupport = (Button) findViewById(R.id.ana_b_contact);
    private final Button bCreateAccount = (Button) findViewById(R.id.ana_b_create_account);
    private final EditText etFirstName = (EditText) findViewById(R.id.ana_et_first_name);
    private final EditText etLastName = (EditText) findViewById(R.id.ana_et_last_name);
    private final EditText etEmail = (EditText) findViewById(R.id.ana_et_email);
  }
}
