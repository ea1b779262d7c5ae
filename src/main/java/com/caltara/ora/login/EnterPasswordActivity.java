/*
 * Logs in with the phone number from EXTRA_PHONE_NUMBER and a typed password, then replaces the
 * stored user and opens the profile screen in a fresh task. A successful LoginRequest keeps the
 * new user in tempUser. If the current user has a device id, a DetachDeviceRequest runs first and
 * switchUser follows its success; otherwise switchUser runs at once. All requests share one
 * RequestTag, which onPause cancels.
 */
package com.caltara.ora.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.bugsnag.android.Bugsnag;
import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.link.communication.OraLinkService;
import com.caltara.ora.main.profile.EditProfileActivity;
import com.caltara.ora.models.SubscriptionStatus;
import com.caltara.ora.models.UserTag;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.DetachDeviceRequest;
import com.caltara.ora.network.requests.LoginRequest;
import com.caltara.ora.utils.GeneralUtils;
import com.caltara.ora.utils.PhoneUtils;
import com.pi.general.DialogUtils;

import io.realm.Realm;

public class EnterPasswordActivity extends AppCompatActivity implements LoginRequest.Callback,
  DetachDeviceRequest.Callback {

  public static final String EXTRA_PHONE_NUMBER = "extra.PhoneNumber";
  private EnterPasswordViewHolder viewHolder;
  private String phoneNumber;
  /**
   * Shared by every request started here, so one cancelRequests call in onPause stops them all.
   */
  private RequestTag tag;
  /**
   * Set by onLoginSuccess and read by login(). It must be set before switchUser runs.
   */
  private User tempUser;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_enter_password);
    tag = new RequestTag();
    viewHolder = new EnterPasswordViewHolder(this);

    phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
    initView();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pending requests are cancelled next, so no callback will hide the spinner; the form is
    // restored here instead.
    viewHolder.hideLoading();
    NetworkManager.getInstance().cancelRequests(tag);
  }

  private void initView() {
    viewHolder.tvPhoneNumberStatus.setText(getString(R.string.password_login_phone_status,
      PhoneUtils.formatServerNumberForUser(phoneNumber)));
    viewHolder.bLogin.setOnClickListener(v -> onLoginClick());
    viewHolder.bResetPassword.setOnClickListener(v -> startActivity(new Intent(this, ResetPasswordActivity.class)));
  }

  public void onLoginClick() {
    String password = GeneralUtils.getTrimmedText(viewHolder.etPassword);

    // Checked after trimming, so input made only of whitespace shows the warning and sends no
    // request.
    if (TextUtils.isEmpty(password)) {
      DialogUtils.showMessageAlertDialog(this, getString(R.string.password_empty_warning));
    } else {
      viewHolder.showLoading();
      new LoginRequest(phoneNumber, password, this, tag).execute();
    }
  }

  private void goToProfile() {
    Intent intent = new Intent(this, EditProfileActivity.class);
    intent.putExtra(EditProfileActivity.EXTRA_ONBOARDING, true);
    // NEW_TASK together with CLEAR_TASK removes the login screens from the back stack, so back
    // from the profile does not return here.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
  }

  @Override
  public void onLoginSuccess(String userId, String name, String email, String phoneNumber,
                             String token, UserTag userTag, SubscriptionStatus status) {
    tempUser = new User(userId, name, email, phoneNumber, token, userTag, status);

    // User.getUser() still refers to the previously stored user here, because login() has not run
    // yet.
    if (User.getUser().hasDeviceId()) {
      sendUnregisterPushNotificationsRequest();
    } else {
      switchUser();
    }
  }

  private void sendUnregisterPushNotificationsRequest() {
    new DetachDeviceRequest(User.getUser().getId(), User.getUser().getDeviceId(), this, tag).execute();
  }

  private void logout() {
    User.getUser().logout();
    // Removing the default Realm configuration lets setupRealm in login() build one for the
    // incoming user.
    Realm.removeDefaultConfiguration();
  }

  private void login() {
    User.getUser().login(tempUser);
    Bugsnag.setUserId(User.getUser().getId());
    OraApplication.getInstance().setupRealm();
  }

  private void switchUser() {
    // The order matters. logout clears the old user and Realm configuration before login installs
    // tempUser and sets up Realm. The link service starts only once the new user is in place.
    logout();
    login();
    startService(new Intent(this, OraLinkService.class));
    goToProfile();
  }

  @Override
  public void onLoginFail(String message) {
    handleServerError(message);
  }

  @Override
  public void onDetachDeviceSuccess() {
    User.getUser().removeDeviceId();
    switchUser();
  }

  @Override
  public void onDetachDeviceFail(String message) {
    viewHolder.hideLoading();
    // If detaching fails, the user can switch users anyway or cancel and stay on this form.
    DialogUtils.getOkCancelDialog(this, getString(R.string.error_push_logout),
      getString(R.string.switch_user), (d, which) -> { User.getUser().removeDeviceId(); switchUser(); }, getString(R.string.cancel),
      (d, which) -> d.dismiss()).show();
  }

  private void handleServerError(String message) {
    viewHolder.hideLoading();
    DialogUtils.showMessageAlertDialog(this, message);
  }
}
