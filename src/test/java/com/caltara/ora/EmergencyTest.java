package com.caltara.ora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.caltara.ora.alert.AlertActivatedActivity;
import com.caltara.ora.alert.AlertFinishedActivity;
import com.caltara.ora.alert.service.AlertSoundService;
import com.caltara.ora.alert.service.AlertTimerService;
import com.caltara.ora.device.SimulatedLink;
import com.caltara.ora.models.AlertTimerState;
import com.caltara.ora.server.CompanionServer;
import com.caltara.ora.utils.AlertUtils;
import com.caltara.ora.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTest extends OraTestSupport {

    /**
     * Bluetooth address of this class's simulated Link; LinkTest uses a different one.
     */
    private static final String ADDRESS = "00:11:22:33:44:66";

    /**
     * Set by buttonPressed and read afterwards, so a test must call buttonPressed before using
     * these fields.
     */
    private CompanionServer.Account senior;
    private SimulatedLink device;
    private ServiceController<AlertTimerService> timerService;

    /** A paid senior whose Link is pressed; returns the alert screen the timer service opens. */
    private AlertActivatedActivity buttonPressed() {
        // The later asserts read this same Account object, such as its inEmergency and location
        // fields, so it is kept in the field.
        senior = newAccount("Sam Senior");
        senior.subscriptionStatus = "active";
        server.addLovedOne(senior, newAccount("Lou Loved"));
        logIn(senior);
        // alreadySetUp together with storeLink makes the Link known and configured without running
        // setup, and runningService brings OraLinkService up before the button is pressed.
        device = new SimulatedLink(ADDRESS, "1.3.0").alreadySetUp().advertise();
        LinkTest.storeLink(ADDRESS);
        LinkTest.runningService();
        Application app = RuntimeEnvironment.getApplication();
        // Earlier start requests are cleared so the queue read below holds only what follows the
        // button press, beginning with the timer service.
        shadowOf(app).clearStartedServices();

        device.pressButton();
        // The press is taken as handled once the server account is in an emergency; only then are
        // the requested starts read.
        waitFor(() -> senior.inEmergency);
        Intent timer = shadowOf(app).getNextStartedService();
        assertEquals(AlertTimerService.class.getName(), timer.getComponent().getClassName());
        // Robolectric only records start requests, so each service is built here and given its
        // start command with flags 0 and start id 1; the queue must hold the timer service, then
        // the sound service, then the alert screen.
        timerService = Robolectric.buildService(AlertTimerService.class, timer).create().startCommand(0, 1);
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(AlertSoundService.class.getName(), sound.getComponent().getClassName());
        Robolectric.buildService(AlertSoundService.class, sound).create().startCommand(0, 1);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivatedActivity.class.getName(), alert.getComponent().getClassName());
        // The alert screen is returned after setup, built from the intent the app sent.
        return Robolectric.buildActivity(AlertActivatedActivity.class, alert).setup().get();
    }

    /**
     * Reads the countdown as shown on screen, minutes and seconds.
     */
    private static String timerText(AlertActivatedActivity alert) {
        return ((TextView) alert.findViewById(R.id.aaa_tv_timer)).getText().toString();
    }

    /**
     * The countdown starts at 02:00, that is 120 seconds, and two ticks later reads 01:58, while
     * the server logs a start entry for this senior. Cancelling ends the emergency on the server,
     * stops the timer service and then the sound service, shows the cancelled message, sends
     * emergencyStop to the Link, and OK leads back to StartupActivity.
     */
    @Test
    public void pressingTheButtonStartsTheCountdownAndCancellingStopsEverything() {
        AlertActivatedActivity alert = buttonPressed();
        assertEquals("02:00", timerText(alert));
        waitFor(() -> timerText(alert).equals("01:58"));
        assertTrue(AlertUtils.isTimerActive());
        assertTrue(server.newsfeed.stream().anyMatch(m -> m.seniorId.equals(senior.id) && m.action.equals("start")));

        click(alert, R.id.aaa_b_cancel_timer);
        waitFor(() -> !senior.inEmergency);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(AlertTimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop is only recorded, so the service is destroyed by hand before the timer is
        // checked as inactive.
        timerService.destroy();
        assertFalse(AlertUtils.isTimerActive());
        assertEquals(AlertSoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        AlertFinishedActivity finished = follow(alert, AlertFinishedActivity.class);
        assertEquals(finished.getString(R.string.alert_cancelled_message),
                ((TextView) finished.findViewById(R.id.aaf_tv_message)).getText().toString());
        // The Link's own emergency flag must clear too, and its command log must hold
        // emergencyStop.
        waitFor(() -> !device.isInEmergency());
        assertTrue(device.commands.contains("emergencyStop"));
        click(finished, R.id.aaf_b_ok);
        follow(finished, StartupActivity.class);
    }

    /**
     * Permission and an enabled GPS provider are set before the button press, so they are in place
     * when the alert starts. A fix at 40.7, -74.0 with 8 m accuracy must then show on the senior's
     * server account, compared within 1e-9.
     */
    @Test
    public void theSeniorsLocationReachesTheServerWhileTheAlertRuns() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        buttonPressed();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7);
        here.setLongitude(-74.0);
        here.setAccuracy(8f);
        shadowOf(locations).simulateLocation(here);
        waitFor(() -> senior.latitude != null);
        assertEquals(40.7, senior.latitude, 1e-9);
        assertEquals(-74.0, senior.longitude, 1e-9);
    }

    /**
     * Ringing then idle is a call never answered and must log received and disconnected entries.
     * Ringing then off-hook is an answered call: it must log an answered entry and end the alert
     * on the finished screen with the completed message, not the cancelled one.
     */
    @Test
    public void callsDuringTheAlertAreReportedAndAnAnsweredCallCompletesIt() {
        AlertActivatedActivity alert = buttonPressed();
        TelephonyManager telephony = (TelephonyManager) alert.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551230000");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "5551230000");
        waitFor(() -> server.newsfeed.stream().anyMatch(m -> m.action.equals("senior_received_phone_call"))
                && server.newsfeed.stream().anyMatch(m -> m.action.equals("senior_disconnected_phone_call")));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551230000");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551230000");
        waitFor(() -> server.newsfeed.stream().anyMatch(m -> m.action.equals("senior_answered_phone_call")));
        AlertFinishedActivity finished = follow(alert, AlertFinishedActivity.class);
        assertEquals(finished.getString(R.string.alert_completed_message),
                ((TextView) finished.findViewById(R.id.aaf_tv_message)).getText().toString());
    }

    /**
     * A logged-in senior plus a stored ongoing state with 75,000 ms left makes a plain start go
     * straight to the alert screen: 75 seconds is 1 minute 15 seconds, shown as 01:15.
     */
    @Test
    public void aStartWhileTheTimerRunsOpensTheAlertWithTheTimeLeft() {
        User.getUser().login(new User("local-user", "Sam", null, "+15551234567", "t", com.caltara.ora.models.UserTag.SENIOR, null));
        SharedPrefs.getInstance().putInt(SharedPrefs.KEY_TIMER_STATE, AlertTimerState.ALERT_ONGOING.id);
        SharedPrefs.getInstance().putLong(SharedPrefs.KEY_TIMER_MILLIS, 75_000L);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        AlertActivatedActivity alert = follow(startup, AlertActivatedActivity.class);
        assertEquals("01:15", timerText(alert));
    }

    /**
     * 125,999 ms is 125 whole seconds, or 2 minutes 5 seconds, so the spare 999 ms are dropped
     * rather than rounded up to 02:06. 6,000,000 ms is 100 minutes, and minutes are not cut to two
     * digits. The timer reads inactive before any state is stored, active when paused and inactive
     * when finished.
     */
    @Test
    public void timerRules() {
        assertEquals("02:05", AlertUtils.getTimerFormattedTime(125_999L));
        assertEquals("100:00", AlertUtils.getTimerFormattedTime(6_000_000L));
        assertFalse(AlertUtils.isTimerActive());
        SharedPrefs.getInstance().putInt(SharedPrefs.KEY_TIMER_STATE, AlertTimerState.ALERT_PAUSED.id);
        assertTrue(AlertUtils.isTimerActive());
        SharedPrefs.getInstance().putInt(SharedPrefs.KEY_TIMER_STATE, AlertTimerState.ALERT_FINISHED.id);
        assertFalse(AlertUtils.isTimerActive());
    }
}
