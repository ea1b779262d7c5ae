/*
 * Robolectric tests that log a server account in through the password screen, build MainActivity,
 * and check which tabs, pages, dialogs, started activities and notifications follow from that
 * account's role and server data. Each test first arranges accounts on the shared CompanionServer
 * from OraTestSupport. It then polls with waitFor, because replies arrive asynchronously and are
 * handled on the main looper. The helpers tabTitles and fragment read the activity's TabLayout and
 * fragment manager. The last test drives the push services and receivers directly, and reads the
 * server's push outbox and the shadow NotificationManager.
 */
package com.caltara.ora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.caltara.ora.link.communication.UpdateLinkStatusCallback;
import com.caltara.ora.main.MainActivity;
import com.caltara.ora.main.dashboard.DashboardFragment;
import com.caltara.ora.main.dashboard.supportnetwork.SupportNetworkActivity;
import com.caltara.ora.main.help.HelpFragment;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.models.SubscriptionStatus;
import com.caltara.ora.models.link.Link;
import com.caltara.ora.pushnotifications.InstanceIDListener;
import com.caltara.ora.pushnotifications.PushNotificationsReceiver;
import com.caltara.ora.pushnotifications.StartAlarmNotificationCancelReceiver;
import com.caltara.ora.server.CompanionServer;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest extends OraTestSupport {

    /**
     * Collects the tab labels in display order, so that a whole tab set can be checked with one
     * list equality.
     */
    private static List<String> tabTitles(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.am_tl_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first attached fragment of the requested type. If none is attached, it fails the
     * test with an AssertionError that names the class.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> clazz) {
        // The condition is true at once, so this idles the main looper for a single 10 ms round.
        // That lets pending fragment transactions from tab setup or selection run before the
        // fragment list is read.
        waitFor(() -> true);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (clazz.isInstance(fragment)) {
                return clazz.cast(fragment);
            }
        }
        throw new AssertionError("No " + clazz.getSimpleName());
    }

    @Test
    public void unpaidLovedOneGetsThreeTabsAndRegistersForPushes() {
        // Unlike the paid senior test, this account gets no subscription status and no senior, and
        // MainActivity gives it three tabs.
        CompanionServer.Account account = newAccount("Lou Loved");
        logIn(account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(java.util.Arrays.asList("Dashboard", "Profile", "Help"), tabTitles(main));
        // Push registration finishes asynchronously after start-up. The next assertion checks that
        // the device id the app stored is a key the server recorded for this account.
        waitFor(() -> User.getUser().hasDeviceId());
        assertTrue(account.devices.containsKey(User.getUser().getDeviceId()));
        // A null last permission request means this user is not asked for the phone permission at
        // start-up, in contrast with the paid senior.
        assertEquals(null, shadowOf(main).getLastRequestedPermission());

        // A Link reports the subscription active: the pages follow the new tabs.
        LinkTest.storeLink("00:11:22:33:44:55");
        // Calling the callback directly simulates a Link status reply carrying ACTIVE. The link
        // was stored under the same address just before.
        new UpdateLinkStatusCallback(new Link("00:11:22:33:44:55")).onUpdateLinkStatusSuccess(false, null, SubscriptionStatus.ACTIVE);
        // The tab set is rebuilt with "Links" first, and the links list view only exists once that
        // page's fragment has inflated, so both steps are polled.
        waitFor(() -> tabTitles(main).get(0).equals("Links"));
        waitFor(() -> main.findViewById(R.id.fol_lv_links) != null);
    }

    @Test
    public void withoutANetworkThePushSetUpSaysItFailed() {
        logIn(newAccount("Lou Loved"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. Push set-up then fails, shows the
        // error_push_notifications dialog and stores no device id.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialogTexts().contains(main.getString(R.string.error_push_notifications)));
        assertFalse(User.getUser().hasDeviceId());
    }

    @Test
    public void paidSeniorGetsAllTabsAndIsAskedForThePhonePermission() {
        CompanionServer.Account senior = newAccount("Sam Senior");
        server.addLovedOne(senior, newAccount("Lou Loved"));
        // With one loved one and an "active" subscription on the server, login yields all five
        // tabs and a permission request that includes CALL_PHONE.
        senior.subscriptionStatus = "active";
        logIn(senior);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(java.util.Arrays.asList("Links", "Network", "Dashboard", "Profile", "Help"), tabTitles(main));
        // Other permissions may be requested in the same call; only the presence of CALL_PHONE is
        // checked.
        assertTrue(java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CALL_PHONE));
    }

    @Test
    public void dashboardListsSeniorsByNameAndOpensTheirSupportNetwork() {
        CompanionServer.Account lovedOne = newAccount("Lou Loved");
        CompanionServer.Account zed = newAccount("Zed Senior");
        CompanionServer.Account amy = newAccount("Amy Senior");
        // The seniors are linked in the order Zed then Amy, but Amy's row comes first, so the list
        // order follows the name and not the creation order.
        server.addLovedOne(zed, lovedOne);
        server.addLovedOne(amy, lovedOne);
        // Only Amy gets link fields: a connection text, a battery of 42 that must show as "42%",
        // and an accelerometer time of now.
        JsonObject link = new JsonObject();
        link.addProperty("link_connection_status", "Charging");
        link.addProperty("link_battery", 42);
        link.addProperty("link_accelerometer_updated", System.currentTimeMillis());
        amy.linkStatus = link;
        logIn(lovedOne);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardFragment dashboard = fragment(main, DashboardFragment.class);
        RecyclerView list = dashboard.getView().findViewById(R.id.vr_lv_list);
        // The adapter is attached only after the server's list of seniors has been handled.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> first = visibleTexts(row(list, 0));
        assertEquals("Amy Senior", first.get(0));
        assertTrue(first.contains("Charging"));
        assertTrue(first.contains("42%"));
        // Amy's row also shows the alerts-on line formatted with her name, and the
        // subscription-expired line, because no subscription was set for her.
        assertTrue(first.contains(main.getString(R.string.dashboard_alerts_on, "Amy Senior")));
        assertTrue(first.contains(main.getString(R.string.dashboard_subscription_expired)));
        assertEquals("Zed Senior", visibleTexts(row(list, 1)).get(0));

        // row() binds a fresh holder, so this click goes through the listener the adapter
        // installs. It must start SupportNetworkActivity with Amy's PodUser under "extra.senior".
        row(list, 0).findViewById(R.id.cds_b_support_network_status).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SupportNetworkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(amy.id, ((PodUser) next.getParcelableExtra("extra.senior")).getId());
    }

    @Test
    public void dashboardSaysSoWhenNobodyAddedTheUser() {
        logIn(newAccount("Lonely Lou"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardFragment dashboard = fragment(main, DashboardFragment.class);
        // Nobody has added this account, so the dashboard's reply is empty and the view must come
        // to show the dashboard_no_seniors text.
        waitFor(() -> visibleTexts(dashboard.getView()).contains(main.getString(R.string.dashboard_no_seniors)));
    }

    @Test
    public void helpTabLoadsItsPage() {
        logIn(newAccount("Lou Loved"));
        // For this three-tab user, index 2 is Help. The HelpFragment's root view is itself the
        // WebView, and only the path suffix of the last loaded URL is checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.am_tl_tabs)).getTabAt(2).select();
        WebView help = (WebView) fragment(main, HelpFragment.class).getView();
        assertTrue(shadowOf(help).getLastLoadedUrl().endsWith("/pages/mobile-help"));
    }

    @Test
    public void foregroundCheckOpensTheSupportNetworkOfASeniorInEmergency() {
        CompanionServer.Account lovedOne = newAccount("Lou Loved");
        CompanionServer.Account senior = newAccount("Sam Senior");
        server.addLovedOne(senior, lovedOne);
        // Because the senior is flagged as in emergency, the app's foreground check starts
        // SupportNetworkActivity by itself, without any user action.
        senior.inEmergency = true;
        logIn(lovedOne);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it. An
        // earlier intent without "extra.senior" keeps the wait going.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                && shadowOf(main).peekNextStartedActivity().hasExtra("extra.senior"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SupportNetworkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(senior.id, ((PodUser) next.getParcelableExtra("extra.senior")).getId());
    }

    @Test
    public void pushesNotifyAndATokenRefreshMovesTheDevice() {
        CompanionServer.Account lovedOne = newAccount("Lou Loved");
        CompanionServer.Account senior = newAccount("Sam Senior");
        server.addLovedOne(senior, lovedOne);
        // The server already holds device "d-old" for this account, and the app is told that this
        // is its current device before the token refresh.
        lovedOne.devices.put("d-old", "token-old");
        logIn(lovedOne);
        User.getUser().setDeviceId("d-old");

        Application app = RuntimeEnvironment.getApplication();
        // Starting InstanceIDListener simulates a token refresh. The wait needs the server to end
        // with exactly one device, which is not "d-old" and is the app's new device id.
        Robolectric.buildService(InstanceIDListener.class).create().startCommand(0, 1);
        waitFor(() -> lovedOne.devices.size() == 1 && !lovedOne.devices.containsKey("d-old")
                && lovedOne.devices.containsKey(User.getUser().getDeviceId()));
        String token = lovedOne.devices.get(User.getUser().getDeviceId());

        // Counting the outbox first lets the wait detect the push that this emergency start
        // produces, however many pushes earlier tests left behind.
        int before = server.pushOutbox.size();
        new com.caltara.ora.network.requests.SetEmergencyStatusRequest(senior.id, senior.id,
                com.caltara.ora.models.EmergencyAction.START).execute();
        waitFor(() -> server.pushOutbox.size() > before);
        // Each outbox entry holds the target token at index 0 and the payload at index 1. The
        // newest entry must go to the refreshed token.
        String[] push = server.pushOutbox.get(server.pushOutbox.size() - 1);
        assertEquals(token, push[0]);

        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", push[1]);
        // The payload is fed back through the receiver service as a RECEIVE intent with a "data"
        // extra, which is the shape of a delivered push.
        Robolectric.buildService(PushNotificationsReceiver.class, message).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // The newest posted notification must be on the emergency channel and carry the senior's
        // name as its title.
        Notification alarm = posted.get(posted.size() - 1);
        assertEquals(OraConsts.EMERGENCY_NOTIFICATION_CHANNEL_ID, alarm.getChannelId());
        assertEquals("Sam Senior", alarm.extras.getString(Notification.EXTRA_TITLE));

        // Tapping the alarm notification opens the app.
        new StartAlarmNotificationCancelReceiver().onReceive(app,
                new Intent().putExtra(StartAlarmNotificationCancelReceiver.EXTRA_NOTIFICATION_CLICKED, true));
        // The cancel receiver gets the application as its context, so the started StartupActivity
        // is read from the application's shadow and not from an activity's.
        assertEquals(StartupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(posted.isEmpty());
    }
}
