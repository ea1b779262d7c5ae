/*
 * Routing screen with no layout of its own. A logged-in user goes to the alert screen while the
 * alert timer runs, and otherwise to the main screen. A logged-out user sees the splash pages on
 * first launch and the welcome screen afterwards.
 */
package com.caltara.ora;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.caltara.ora.alert.AlertActivatedActivity;
import com.caltara.ora.login.WelcomeActivity;
import com.caltara.ora.main.MainActivity;
import com.caltara.ora.splash.SplashPageActivity;
import com.caltara.ora.utils.AlertUtils;
import com.caltara.ora.utils.SharedPrefs;

public class StartupActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (User.getUser().isLoggedIn()) {
			if (AlertUtils.isTimerActive()) {
            startActivity(new Intent(this, AlertActivatedActivity.class));
         } else {
            startActivity(new Intent(this, MainActivity.class));
         }
		} else {
			// The flag defaults to true, so a fresh install with nothing stored goes to the splash
			// pages.
			if (SharedPrefs.getInstance().getBoolean(SharedPrefs.KEY_FIRST_LAUNCH, true)) {
				startActivity(new Intent(this, SplashPageActivity.class));
			} else {
				startActivity(new Intent(this, WelcomeActivity.class));
			}
		}
		// Finishing removes this screen from the back stack, so pressing Back on the chosen screen
		// does not return here.
		finish();
	}
}
