/*
 * Checks where StartupActivity sends a launcher start: the splash page on first start, and the
 * welcome screen once the terms are accepted. It also covers the main screen for a logged-in user,
 * and the alert screen when the stored timer state says an alert is ongoing. Each check builds a
 * fresh StartupActivity, so state saved by earlier steps in the same test decides the target.
 */
package com.caltara.ora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltara.ora.alert.AlertActivatedActivity;
import com.caltara.ora.login.WelcomeActivity;
import com.caltara.ora.main.MainActivity;
import com.caltara.ora.models.AlertTimerState;
import com.caltara.ora.models.UserTag;
import com.caltara.ora.splash.SplashPageActivity;
import com.caltara.ora.termsandconditions.TermsAndConditionsActivity;
import com.caltara.ora.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends OraTestSupport {

    /**
     * Launches StartupActivity with a MAIN/LAUNCHER intent and returns the class name of the next
     * activity it starts.
     */
    private static String startedByLauncher() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return shadowOf(startup).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsSplashAndAcceptedTermsLeadToWelcome() {
        assertEquals(SplashPageActivity.class.getName(), startedByLauncher());
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
        splash.findViewById(R.id.asp_b_next).performClick();
        TermsAndConditionsActivity terms = follow(splash, TermsAndConditionsActivity.class);
        terms.findViewById(R.id.atac_tv_accept).performClick();
        follow(terms, WelcomeActivity.class);
        assertEquals(WelcomeActivity.class.getName(), startedByLauncher());
    }

    @Test
    public void loggedInUserStartsOnMainOrOnRunningAlert() {
        User.getUser().login(new User("local-user", "Ann", null, "5551234567", "t", UserTag.LOVED_ONE, null));
        assertEquals(MainActivity.class.getName(), startedByLauncher());
        // For the same logged-in user, storing the ongoing-alert id under the timer-state key
        // sends the start to the alert screen instead of the main screen.
        SharedPrefs.getInstance().putInt(SharedPrefs.KEY_TIMER_STATE, AlertTimerState.ALERT_ONGOING.id);
        assertEquals(AlertActivatedActivity.class.getName(), startedByLauncher());
    }
}
