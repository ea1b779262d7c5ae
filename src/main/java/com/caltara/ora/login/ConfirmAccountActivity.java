/*
 * Tells the user to check their SMS at the given number and offers a button that leads on to
 * password entry. The number arrives in server format and is converted to the user format for
 * display. formatNumberForServer converts it back before it is passed to EnterPasswordActivity.
 */
package com.caltara.ora.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.caltara.ora.R;
import com.caltara.ora.utils.PhoneUtils;

public class ConfirmAccountActivity extends AppCompatActivity {
  public static final String EXTRA_PHONE_NUMBER = "extra.PhoneNumber";
  private String phoneNumber;
  private ViewHolder viewHolder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_confirm_account);
    // From here on phoneNumber holds the user-formatted form, which is why onGotoLoginClick must
    // convert it again.
    phoneNumber = PhoneUtils.formatServerNumberForUser(getIntent().getStringExtra(EXTRA_PHONE_NUMBER));
    viewHolder = new ViewHolder();
    initView(phoneNumber);
  }

  private void initView(String phoneNumber) {
    viewHolder.tvCheckSms.setText(getString(R.string.check_sms, phoneNumber));
    viewHolder.bGoToLogin.setOnClickListener(v -> onGotoLoginClick());
  }

  private void onGotoLoginClick() {
    Intent intent = new Intent(this, EnterPasswordActivity.class);
    intent.putExtra(EnterPasswordActivity.EXTRA_PHONE_NUMBER, PhoneUtils.formatNumberForServer(phoneNumber));
    // This screen is not finished, so pressing back from password entry returns here.
    startActivity(intent);
  }

  /**
   * The field initializers call the activity's findViewById, so ViewHolder can only be created
   * after setContentView.
   */
  private class ViewHolder {
    private final TextView tvCheckSms = (TextView) findViewById(R.id.aca_tv_check_sms);
    private final TextView tvAccountActivated = (TextView) findViewById(R.id.aca_tv_account_activated);
    private final Button bGoToLogin = (Button) findViewById(R.id.aca_b_goto_login);
  }
}
