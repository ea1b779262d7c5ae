package com.caltara.ora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.caltara.ora.alert.service.AlertTimerService;
import com.caltara.ora.device.SimulatedLink;
import com.caltara.ora.link.OraGattAttributes;
import com.caltara.ora.link.OraLinks;
import com.caltara.ora.link.communication.OraLinkService;
import com.caltara.ora.linksetup.LinkSetupActivity;
import com.caltara.ora.linksetup.scan.ScanActivity;
import com.caltara.ora.linktest.EmergencyTestActivity;
import com.caltara.ora.linktest.StartEmergencyTestActivity;
import com.caltara.ora.main.MainActivity;
import com.caltara.ora.main.oralinks.OraLinksFragment;
import com.caltara.ora.models.link.Link;
import com.caltara.ora.models.link.LinkFirmwareVersion;
import com.caltara.ora.models.link.LinkState;
import com.caltara.ora.server.CompanionServer;
import com.caltara.ora.utils.RealmHelper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LinkTest extends OraTestSupport {

    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Logs in a new senior with an active subscription; the add, cycle and list tests all start
     * from it.
     */
    private CompanionServer.Account paidSeniorLoggedIn() {
        CompanionServer.Account senior = newAccount("Sam Senior");
        senior.subscriptionStatus = "active";
        logIn(senior);
        return senior;
    }

    /** Makes the service reachable by bindService, as Android would for a running service. */
    static ServiceController<OraLinkService> runningService() {
        // Robolectric does not bind to a service by itself, so the created service's binder is
        // registered for bindService calls naming OraLinkService before its start command runs.
        // The controller is returned so a test can send later start commands, as
        // linkCycleReadsReportsAndNotifies does with start id 2.
        ServiceController<OraLinkService> controller = Robolectric.buildService(OraLinkService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OraLinkService.class),
                controller.get().onBind(new Intent()));
        controller.startCommand(0, 1);
        return controller;
    }

    /**
     * Walks the whole add flow, from the links tab through scan, configuration, pairing and the
     * emergency test. It then checks that the stored Link runs in the service cycle and that its
     * button press raises a real emergency.
     */
    @Test
    public void addALinkFromTheLinksTab() {
        CompanionServer.Account senior = paidSeniorLoggedIn();
        SimulatedLink device = new SimulatedLink(ADDRESS, "1.3.0").advertise();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.am_tl_tabs)).getTabAt(0).select();
        // The links tab's content appears after the tab is selected, so the test waits for the add
        // button instead of looking it up at once.
        waitFor(() -> main.findViewById(R.id.fol_b_add_a_link) != null);
        main.findViewById(R.id.fol_b_add_a_link).performClick();
        LinkSetupActivity setup = follow(main, LinkSetupActivity.class);

        // The scan screen is built from the recorded request and waited on until its progress bar
        // hides. Next configures the advertised Link, the success dialog is dismissed, and the
        // scan's result goes back to the setup screen.
        Intent scanRequest = startedForResult(setup, ScanActivity.class);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanRequest).setup().get();
        waitFor(() -> scan.findViewById(R.id.as_pb_scanning).getVisibility() != android.view.View.VISIBLE);
        click(scan, R.id.as_b_next);
        waitFor(() -> dialogTexts().contains(scan.getString(R.string.config_success)));
        assertTrue(device.isConfigured());
        answer(DialogInterface.BUTTON_NEUTRAL);
        waitFor(scan::isFinishing);
        shadowOf(setup).receiveResult(scanRequest, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        // Setup is expected to pair with the Link, shown by the link key the device holds, and
        // then start the emergency test for a result.
        waitFor(device::hasBtcLinkKey);
        waitFor(() -> shadowOf(setup).peekNextStartedActivityForResult() != null);
        Intent testRequest = startedForResult(setup, StartEmergencyTestActivity.class);
        StartEmergencyTestActivity start = Robolectric.buildActivity(StartEmergencyTestActivity.class, testRequest).setup().get();
        click(start, R.id.aset_b_try_it);
        EmergencyTestActivity test = follow(start, EmergencyTestActivity.class);
        // The test press must end with the done button visible, the Link out of emergency, and a
        // saveParamFlash sent after the first emergencyStop.
        device.pressButton();
        waitFor(() -> test.findViewById(R.id.aet_b_done).getVisibility() == android.view.View.VISIBLE && !device.isInEmergency()
                && device.commands.lastIndexOf("saveParamFlash") > device.commands.indexOf("emergencyStop"));
        // The phone-number parameter must read 911 once the test ends; trim drops any padding
        // bytes around the number.
        assertEquals("911", new String(device.parameter(OraGattAttributes.CONFIG_INDEX_PHONE_NUMBER_TO_CALL)).trim());
        click(test, R.id.aet_b_done);
        shadowOf(setup).receiveResult(testRequest, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        // The emergency test's connection has closed: nothing more reaches the Link.
        List<String> sent = new ArrayList<>(device.commands);
        // A copy of the command log is compared after fifteen seconds of main-looper time; any
        // command sent in that span would make the two differ.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(sent, device.commands);

        // Returning the test result ends setup: the Link is in both the in-memory list and Realm,
        // and OraLinkService's start has been requested.
        assertTrue(setup.isFinishing());
        assertEquals(ADDRESS, OraLinks.getInstance().getOraLinks().get(0).getAddress());
        assertEquals(ADDRESS, RealmHelper.getAllLinks().get(0).getAddress());
        assertEquals(OraLinkService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // That start is only recorded, so runningService brings the service up. A battery level of
        // 80 read back, along with a configured and connected state, shows the cycle reached the
        // new Link. A button press must now put the server account in an emergency and start the
        // timer service.
        runningService();
        waitFor(() -> OraLinks.getInstance().getOraLinks().get(0).getBatteryLevel() == 80);
        Link cycled = OraLinks.getInstance().getOraLinks().get(0);
        assertTrue(cycled.getState().isConfigured() && cycled.isConnected());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        device.pressButton();
        waitFor(() -> senior.inEmergency);
        assertEquals(AlertTimerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Registers a Link by address in both the in-memory list and Realm, the two places setup
     * leaves it, without contacting any device.
     */
    static void storeLink(String address) {
        Link link = new Link(address);
        OraLinks.getInstance().addLink(link);
        RealmHelper.addOrUpdateLink(link);
    }

    /**
     * True when a notification with this id is currently posted.
     */
    private static boolean notified(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id) != null;
    }

    /**
     * Runs the service cycle with a hand-driven clock. After 10 minutes the server holds a
     * Connected status with battery 80. A second stored Link with no device behind it, plus
     * battery 10, leads 20 minutes later to both the unconnected-Links and the low-battery
     * notifications. Battery 90 and 30 more minutes remove the low-battery one.
     */
    @Test
    public void linkCycleReadsReportsAndNotifies() {
        CompanionServer.Account senior = paidSeniorLoggedIn();
        // With TestScheduler as RxJava's computation scheduler, timed work runs only when
        // advanceTimeBy moves the clock, so minutes of cycle time pass at once.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        SimulatedLink device = new SimulatedLink(ADDRESS, "1.2.5").alreadySetUp().advertise();
        storeLink(ADDRESS);
        OraApplication.getInstance().setForegroundMode(true);
        ServiceController<OraLinkService> service = runningService();
        waitFor(() -> OraLinks.getInstance().getOraLinks().get(0).getBatteryLevel() == 80);
        Link link = OraLinks.getInstance().getOraLinks().get(0);
        assertTrue(link.getState().isConfigured());
        // The simulator was built with firmware 1.2.5, which the app must read back as V1_2_5.
        assertEquals(LinkFirmwareVersion.V1_2_5, link.getFirmwareVersion());

        clock.advanceTimeBy(10, TimeUnit.MINUTES);
        waitFor(() -> senior.linkStatus != null);
        assertEquals("Connected", senior.linkStatus.get("link_connection_status").getAsString());
        assertEquals(80, senior.linkStatus.get("link_battery").getAsInt());

        // A second Link never answers; the first runs low.
        storeLink("00:11:22:33:44:99");
        // A second start command, start id 2, is sent once the second Link is stored.
        service.startCommand(0, 2);
        device.setBattery(10);
        waitFor(() -> OraLinks.getInstance().getOraLinks().get(0).getBatteryLevel() == 10);
        clock.advanceTimeBy(20, TimeUnit.MINUTES);
        waitFor(() -> notified(OraConsts.NOTIFICATION_ID_UNCONNECTED_LINKS) && lowBatteryNotified());

        device.setBattery(90);
        waitFor(() -> OraLinks.getInstance().getOraLinks().get(0).getBatteryLevel() == 90);
        clock.advanceTimeBy(30, TimeUnit.MINUTES);
        waitFor(() -> !lowBatteryNotified());
    }

    /**
     * Finds the low-battery notification by its title rather than by id, comparing each posted
     * notification's title extra with the low-battery title string.
     */
    private static boolean lowBatteryNotified() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                RuntimeEnvironment.getApplication().getString(R.string.link_low_battery_title).equals(n.extras.getString(Notification.EXTRA_TITLE)));
    }

    /**
     * Covers the links tab with a connected Link: the row's contents, reconnecting after a long
     * silence, the unconfigured state, failed and successful removals, and removing a Link no
     * device answers for.
     */
    @Test
    public void linksTabListsReconnectsAndRemovesOnlyAPluggedInLink() {
        paidSeniorLoggedIn();
        SimulatedLink device = new SimulatedLink(ADDRESS, "1.3.0").alreadySetUp().advertise();
        storeLink(ADDRESS);
        runningService();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = activity.get();
        ((TabLayout) main.findViewById(R.id.am_tl_tabs)).getTabAt(0).select();
        waitFor(() -> main.findViewById(R.id.fol_lv_links) != null);
        ListView list = main.findViewById(R.id.fol_lv_links);
        waitFor(() -> OraLinks.getInstance().getOraLinks().get(0).getConfig() != null);
        // Row 0 is built fresh with a null convertView, and its texts must include Link 1.3.0, 80%
        // and a line starting with Last connected.
        List<String> row = visibleTexts(list.getAdapter().getView(0, null, list));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("Link 1.3.0", "80%")));
        assertTrue(row.stream().anyMatch(text -> text.startsWith("Last connected")));

        // Out of touch for half an hour: the row offers to reconnect, and reconnecting reaches the Link.
        OraLinks.getInstance().updateLink(ADDRESS, 0L);
        // A last-connected time of 0 makes a fresh row show the disconnected text, and its
        // reconnect button must bring the Link back to connected.
        View stale = list.getAdapter().getView(0, null, list);
        assertTrue(visibleTexts(stale).contains(main.getString(R.string.disconnected)));
        stale.findViewById(R.id.col_b_reconnect).performClick();
        waitFor(() -> OraLinks.getInstance().getOraLinks().get(0).isConnected());

        // A Link that lost its settings says so, also in a row that last showed it connected.
        View connectedRow = list.getAdapter().getView(0, null, list);
        // The state is built from 111 bytes holding the 12 bytes of unconfigured followed by
        // zeros. Passing the row that last showed the Link as connected back as convertView checks
        // that a reused row still switches to the unconfigured text.
        byte[] unconfigured = new byte[111];
        System.arraycopy("unconfigured".getBytes(), 0, unconfigured, 0, 12);
        OraLinks.getInstance().updateLink(ADDRESS, new LinkState(unconfigured));
        assertTrue(visibleTexts(list.getAdapter().getView(0, connectedRow, list)).contains(main.getString(R.string.link_unconfigured)));

        // Its remove button shows outside remove mode, and a failed removal leaves that mode off.
        list.getAdapter().getView(0, null, list).findViewById(R.id.col_b_remove).performClick();
        // This removal, started outside remove mode, fails. The device keeps its configuration,
        // one Link remains, and the remove-links menu item stays visible; the neutral button then
        // closes the failure dialog.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogTexts().contains(main.getString(R.string.link_remove_failed)));
        assertTrue(device.isConfigured());
        assertEquals(1, OraLinks.getInstance().getOraLinks().size());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_remove_links).isVisible());
        answer(DialogInterface.BUTTON_NEUTRAL);

        // A plugged-in Link that refuses the reset stays.
        device.plugIn(true);
        // Plugged in but refusing the command, the Link again cannot be removed; remove mode is
        // entered from the menu before clicking.
        device.refuse(SimulatedLink.COMMAND, true);
        shadowOf(main).clickMenuItem(R.id.action_remove_links);
        list.getAdapter().getView(0, null, list).findViewById(R.id.col_b_remove).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogTexts().contains(main.getString(R.string.link_remove_failed)));
        assertTrue(device.isConfigured());
        assertEquals(1, OraLinks.getInstance().getOraLinks().size());
        answer(DialogInterface.BUTTON_NEUTRAL);

        // Once the Link accepts, removal empties the list. Five more seconds let the pending
        // reconnect run before the device, Realm and the toast are checked.
        device.refuse(SimulatedLink.COMMAND, false);
        shadowOf(main).clickMenuItem(R.id.action_remove_links);
        list.getAdapter().getView(0, null, list).findViewById(R.id.col_b_remove).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> OraLinks.getInstance().getOraLinks().isEmpty());
        // The cycle's pending reconnect finds its connection closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(device.isConfigured());
        assertTrue(RealmHelper.getAllLinks().isEmpty());
        assertEquals(main.getString(R.string.link_removed), ShadowToast.getTextOfLatestToast());

        // A Link out of reach never answers; leaving the screen ends the wait for it.
        storeLink("00:11:22:33:44:99");
        // A stored address with no device behind it is put up for removal, then the screen is torn
        // down and seven minutes of main-looper time pass; no assertion follows, so the test fails
        // only if something throws in that span.
        shadowOf(main).clickMenuItem(R.id.action_remove_links);
        list.getAdapter().getView(0, null, list).findViewById(R.id.col_b_remove).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        activity.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
    }

    /**
     * Two Links advertise. The one already set up must receive no commands. The fresh one fails
     * its next save and refuses battery reads, so the first attempt shows the failure dialog and
     * leaves it unconfigured. The second attempt succeeds while battery reads are still refused.
     */
    @Test
    public void scanOffersOnlyUnconfiguredLinksAndAFailedConfigurationSaysSo() {
        paidSeniorLoggedIn();
        SimulatedLink configured = new SimulatedLink("00:11:22:33:44:01", "1.3.0").alreadySetUp().advertise();
        SimulatedLink fresh = new SimulatedLink("00:11:22:33:44:02", "1.3.0").advertise();
        fresh.failNextSave();
        fresh.refuse(SimulatedLink.BATTERY_LEVEL, true);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        waitFor(() -> scan.findViewById(R.id.as_pb_scanning).getVisibility() != View.VISIBLE);
        click(scan, R.id.as_b_next);
        waitFor(() -> dialogTexts().contains(scan.getString(R.string.config_fail)));
        assertFalse(fresh.isConfigured());
        assertTrue(configured.commands.isEmpty());
        answer(DialogInterface.BUTTON_NEUTRAL);
        click(scan, R.id.as_b_next);
        waitFor(() -> dialogTexts().contains(scan.getString(R.string.config_success)));
        assertTrue(fresh.isConfigured());
    }

    /**
     * Broadcasts sent to the app's own package: boot must request OraLinkService's start, and
     * Bluetooth turning off must request its stop.
     */
    @Test
    public void bootAndBluetoothStartAndStopTheService() {
        Application app = RuntimeEnvironment.getApplication();
        new SimulatedLink(ADDRESS, "1.3.0").advertise();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // The always-true condition is used so the broadcast is handled before the queue of
        // started services is read.
        waitFor(() -> true);
        assertEquals(OraLinkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The intent carries no state extra, so the adapter itself is switched off first, before
        // the change is broadcast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).setPackage(app.getPackageName()));
        waitFor(() -> true);
        assertEquals(OraLinkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
