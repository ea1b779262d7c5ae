/*
 * Holds the password screen's views and toggles between the form and a progress bar. showLoading
 * hides the whole content view and shows the spinner, and hideLoading does the reverse. The
 * activity calls hideLoading on a login failure, on pause and before the detach-failure dialog.
 */
package com.caltara.ora.login;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltara.ora.R;

public class EnterPasswordViewHolder {
  public final View vContent;
  public final TextView tvPhoneNumberStatus;
  public final EditText etPassword;
  public final Button bLogin;
  public final Button bResetPassword;
  public final ProgressBar pbLoading;

  public EnterPasswordViewHolder(Activity activity) {
    vContent = activity.findViewById(R.id.aep_v_content);
    tvPhoneNumberStatus = (TextView) activity.findViewById(R.id.aep_tv_phone_number_status);
    etPassword = (EditText) activity.findViewById(R.id.aep_et_password);
    bLogin = (Button) activity.findViewById(R.id.aep_b_login);
    bResetPassword = (Button) activity.findViewById(R.id.aep_b_reset_password);
    pbLoading = (ProgressBar) activity.findViewById(R.id.aep_pb_loading);
  }

  public void hideLoading() {
    vContent.setVisibility(View.VISIBLE);
    pbLoading.setVisibility(View.GONE);
  }

  public void showLoading() {
    vContent.setVisibility(View.GONE);
    pbLoading.setVisibility(View.VISIBLE);
  }
}
