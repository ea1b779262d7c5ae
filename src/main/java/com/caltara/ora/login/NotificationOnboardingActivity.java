/*
 * Checks on every resume whether notifications are enabled for the app and sets up a single button
 * to match. When they are enabled the button continues to MainActivity; otherwise it opens the
 * app's page in system settings. Because the check runs in onResume, coming back from settings
 * re-evaluates it and updates both the button text and its click action.
 */
package com.caltara.ora.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.caltara.ora.R;
import com.caltara.ora.main.MainActivity;

/**
 * Asks the user to enable notifications for the app before continuing to the main screen.
 */
public class NotificationOnboardingActivity extends AppCompatActivity {

  private Button bSetupNotifications;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification_onboarding);
    bSetupNotifications = (Button) findViewById(R.id.ano_b_setup);
  }

  @Override
  protected void onResume() {
    super.onResume();
    initView();
  }

  private void initView() {
    // Each call replaces the click listener, so only one action is ever attached to the button.
    boolean areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();

    if (areNotificationsEnabled) {
      bSetupNotifications.setText(R.string.notifications_complete);
      bSetupNotifications.setOnClickListener(v -> finishAndGoToMain());
    } else {
      bSetupNotifications.setText(R.string.notifications_setup);
      bSetupNotifications.setOnClickListener(v -> onSetupNotificationsClick());
    }

  }

  private void onSetupNotificationsClick() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // The "package:" URI with this app's package name selects this app's details page in system
    // settings.
    intent.setData(Uri.parse("package:" + getPackageName()));
    startActivity(intent);
  }

  private void finishAndGoToMain() {
    startActivity(new Intent(this, MainActivity.class));
    // Finished here so pressing back from the main screen does not return to this screen.
    finish();
  }
}
