/*
 * Robolectric tests of the support-network screen a loved one opens for a senior. They cover the
 * people strip, the message feed with sending and push-driven refresh, the emergency header with
 * map, address and live location, the notice shown without Play services, and the emergency call
 * cells. setUp creates three server accounts linked around one senior and sets the emergency flag.
 * open then logs the loved one in, fetches the senior through the app's own request, and starts
 * the activity with that PodUser. Tests drive the screen and the test server together, often
 * handing the server's queued push payloads to PushNotificationsReceiver by hand.
 */
package com.caltara.ora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.telephony.TelephonyManager;

import com.caltara.ora.main.dashboard.supportnetwork.GoogleMapsUnavailableFragment;
import com.caltara.ora.main.dashboard.supportnetwork.SupportNetworkActivity;
import com.caltara.ora.main.dashboard.supportnetwork.messages.MessageFragment;
import com.caltara.ora.models.OraMessageType;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.GetPodUsersRequest;
import com.caltara.ora.network.requests.SendGroupMessageRequest;
import com.caltara.ora.pushnotifications.PushNotificationsReceiver;
import com.caltara.ora.server.CompanionServer;
import com.caltara.ora.utils.RealmHelper;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportNetworkTest extends OraTestSupport {

    /**
     * Set by setUp, which must run before open so that the loved one's pod already contains the
     * senior.
     */
    private CompanionServer.Account lovedOne;
    private CompanionServer.Account senior;
    private CompanionServer.Account kim;

    /**
     * Runs GetPodUsersRequest for the loved one and waits until the success callback stores the
     * list; the failure callback fails the test. Returns the first pod user, which in these tests
     * is the only senior linked to the loved one.
     */
    private PodUser seniorAsTheAppSeesIt() {
        AtomicReference<ArrayList<PodUser>> result = new AtomicReference<>();
        new GetPodUsersRequest(lovedOne.id, new GetPodUsersRequest.Callback() {
            @Override public void onGetPodUsersRequestSuccess(ArrayList<PodUser> podUsers) {
                result.set(podUsers);
            }

            @Override public void onGetPodUsersRequestFail(String error) {
                throw new AssertionError(error);
            }
        }, new RequestTag()).execute();
        waitFor(() -> result.get() != null);
        return result.get().get(0);
    }

    /**
     * Creates the loved one only if setUp has not. It then logs that account in and starts the
     * activity with the fetched senior as the EXTRA_SENIOR extra.
     */
    private SupportNetworkActivity open() {
        lovedOne = lovedOne != null ? lovedOne : newAccount("Lou Loved");
        logIn(lovedOne);
        PodUser podUser = seniorAsTheAppSeesIt();
        return Robolectric.buildActivity(SupportNetworkActivity.class,
                new Intent().putExtra(SupportNetworkActivity.EXTRA_SENIOR, podUser)).setup().get();
    }

    /**
     * Waits until the container holds a fragment of the requested class, since the activity can
     * swap fragments after it starts, then returns that fragment cast.
     */
    private static <T extends Fragment> T fragment(SupportNetworkActivity activity, int containerId, Class<T> clazz) {
        waitFor(() -> clazz.isInstance(activity.getSupportFragmentManager().findFragmentById(containerId)));
        return clazz.cast(activity.getSupportFragmentManager().findFragmentById(containerId));
    }

    /**
     * Returns the message list inside the MessageFragment, once its adapter has been set.
     */
    private static RecyclerView feed(SupportNetworkActivity activity) {
        RecyclerView list = fragment(activity, R.id.asn_v_message_fragment_container, MessageFragment.class)
                .getView().findViewById(R.id.vr_lv_list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private void setUp(boolean inEmergency) {
        lovedOne = newAccount("Lou Loved");
        senior = newAccount("Sam Senior");
        server.addLovedOne(senior, lovedOne);
        kim = newAccount("Kim Kin");
        server.addLovedOne(senior, kim);
        senior.inEmergency = inEmergency;
    }

    /**
     * Checks the people strip order: the senior first, then the loved ones in the order they were
     * added. It also checks the feed's stored message, sending, and the push-driven refresh after
     * another member writes.
     */
    @Test
    public void peopleStripAndTheMessageFeed() {
        setUp(false);
        server.addMessage(senior.id, senior.id, "send_message", "Good morning");
        SupportNetworkActivity activity = open();
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.support_no_active_alert)));
        RecyclerView people = (RecyclerView) fragment(activity, R.id.asn_v_header_fragment_container, Fragment.class)
                .getView().findViewById(R.id.fsnp_rv_people);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < people.getAdapter().getItemCount(); i++) {
            names.addAll(visibleTexts(row(people, i)));
        }
        assertEquals(java.util.Arrays.asList("Sam Senior", "Lou Loved", "Kim Kin"), names);
        // A reused cell shows the divider only for the senior, and the alert icon only for the others.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> cells = people.getAdapter();
        RecyclerView.ViewHolder cell = cells.createViewHolder(people, 0);
        // Binding a loved one and then the senior into the same holder shows whether the senior
        // binding clears the alert icon. Binding the loved one again shows whether the divider is
        // hidden again.
        cells.bindViewHolder(cell, 1);
        cells.bindViewHolder(cell, 0);
        assertNull(((android.widget.ImageView) cell.itemView.findViewById(R.id.csnp_iv_notification_status)).getDrawable());
        cells.bindViewHolder(cell, 1);
        assertEquals(View.GONE, cell.itemView.findViewById(R.id.csnp_v_senior_divider).getVisibility());

        // One server message gives one feed row, and the same message is stored in Realm under the
        // senior and the support-network type.
        RecyclerView feed = feed(activity);
        assertEquals(1, feed.getAdapter().getItemCount());
        assertTrue(visibleTexts(row(feed, 0)).contains("Good morning"));
        assertEquals(1, RealmHelper.getAllMessages(senior.id, OraMessageType.SUPPORT_NETWORK).size());

        // A blank message is not sent. After the real message the server holds exactly two
        // messages for the senior, the feed has two rows with the newest on top, and the field is
        // cleared.
        type(activity, R.id.asn_et_message, "   ");
        click(activity, R.id.asn_b_send);
        type(activity, R.id.asn_et_message, "On my way");
        click(activity, R.id.asn_b_send);
        waitFor(() -> feed.getAdapter().getItemCount() == 2);
        assertEquals(2, server.newsfeed.stream().filter(m -> m.seniorId.equals(senior.id)).count());
        assertTrue(visibleTexts(row(feed, 0)).contains("On my way"));
        assertEquals("", ((android.widget.EditText) activity.findViewById(R.id.asn_et_message)).getText().toString());

        // Another member writes; the push notifies and refreshes the feed.
        lovedOne.devices.put("d1", "token-1");
        // Pushes are read from this index on, so only pushes caused by the next message count.
        int before = server.pushOutbox.size();
        new SendGroupMessageRequest(senior.id, kim.id, "Be there soon", new SendGroupMessageRequest.Callback() {
            @Override public void onSendGroupMessageSuccess() {
            }

            @Override public void onSendGroupMessageFail(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        }, new RequestTag()).execute();
        waitFor(() -> server.pushOutbox.stream().skip(before).anyMatch(push -> push[0].equals("token-1")));
        // Each outbox entry is a token and payload pair. The payload sent to the loved one's token
        // is passed to the receiver service as its data extra.
        String data = server.pushOutbox.stream().skip(before).filter(push -> push[0].equals("token-1")).findFirst().get()[1];
        Robolectric.buildService(PushNotificationsReceiver.class, new Intent().putExtra("data", data)).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Be there soon".equals(n.extras.getString(Notification.EXTRA_TEXT))));
        waitFor(() -> feed.getAdapter().getItemCount() == 3);

        // On screen: the whole people strip, more than one message, and the field and Send below them.
        waitFor(() -> people.getChildCount() == 3 && feed.getChildCount() > 1);
        View send = activity.findViewById(R.id.asn_b_send);
        int[] at = new int[2];
        send.getLocationInWindow(at);
        // The bottom edge of the Send button, in window coordinates, must not fall below the
        // bottom of the decor view.
        assertTrue(at[1] + send.getHeight() <= activity.getWindow().getDecorView().getHeight());
    }

    /** A geocoder that names each place by its coordinates, and keeps the thread that asked. */
    @Implements(Geocoder.class)
    public static class CoordinatesGeocoder {
        /**
         * Written by each lookup, so the test can check which thread performed it.
         */
        static Thread askedOn;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            askedOn = Thread.currentThread();
            Address address = new Address(Locale.US);
            // For 45.0 and -73.0 this gives the line "45.0, -73.0", which the test then expects
            // inside the short-address text.
            address.setAddressLine(0, String.format(Locale.US, "%.1f, %.1f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = CoordinatesGeocoder.class)
    public void emergencyShowsTheMapTheAddressAndFollowsLocationPushes() throws Exception {
        setUp(true);
        senior.latitude = 45.0;
        senior.longitude = -73.0;
        lovedOne.devices.put("d1", "token-1");
        // Installing a package with the Play services name lets the screen use the map fragment.
        // The no-Play-services test leaves it out and gets the notice instead.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

        SupportNetworkActivity activity = open();
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.support_active_alert, "Sam Senior")));
        waitFor(() -> visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.support_address_short, "45.0, -73.0")));
        // The lookup may wait on the network, so it stays off the main thread.
        assertNotEquals(Looper.getMainLooper().getThread(), CoordinatesGeocoder.askedOn);
        SupportMapFragment map = fragment(activity, R.id.asn_v_header_fragment_container, SupportMapFragment.class);
        waitFor(() -> !map.getMap().getMarkers().isEmpty());
        assertEquals(new LatLng(45.0, -73.0), map.getMap().getMarkers().get(0).getPosition());

        // The senior's phone reports a new location; the server pushes it to the loved one.
        android.location.Location moved = location(45.5, -73.5);
        int before = server.pushOutbox.size();
        com.caltara.ora.network.NetworkInstance.API.addSeniorLocation(senior.id,
                new com.caltara.ora.network.requests.PutSeniorLocationRequest(moved)).blockingGet();
        // Takes the first push queued after the location update as the one carrying the new
        // position.
        String data = server.pushOutbox.get(before)[1];
        Robolectric.buildService(PushNotificationsReceiver.class,
                new Intent().putExtra("data", data)).create().startCommand(0, 1);
        waitFor(() -> new LatLng(45.5, -73.5).equals(map.getMap().getMarkers().get(0).getPosition()));
        // Besides moving the marker, the update recentres the camera on the new position, and the
        // address is looked up again for it.
        assertEquals(new LatLng(45.5, -73.5), map.getMap().getCameraTarget());
        waitFor(() -> visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.support_address_short, "45.5, -73.5")));
    }

    private static android.location.Location location(double latitude, double longitude) {
        android.location.Location location = new android.location.Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * With no Play services package installed, the header holds GoogleMapsUnavailableFragment and
     * the waiting text is shown.
     */
    @Test
    public void withoutPlayServicesTheMapGivesWayToANotice() {
        setUp(true);
        SupportNetworkActivity activity = open();
        fragment(activity, R.id.asn_v_header_fragment_container, GoogleMapsUnavailableFragment.class);
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.support_waiting)));
    }

    /**
     * In an emergency with a start message, the call button reports a loved-one-calling-senior
     * action to the server and dials the senior's number. Once the phone goes off-hook, the top
     * row changes to a cell with the 911 button, which reports its own action and dials 911.
     */
    @Test
    public void emergencyCallCellsReportToTheServerAndDial() {
        setUp(true);
        server.addMessage(senior.id, senior.id, "start", "Sam Senior: start");
        SupportNetworkActivity activity = open();
        RecyclerView feed = feed(activity);
        click(row(feed, 0), R.id.cems_b_call);
        waitFor(() -> server.newsfeed.stream().anyMatch(m -> m.action.equals("love_one_calling_senior") && m.actorId.equals(lovedOne.id)));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:" + senior.phoneNumber, dial.getDataString());

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        waitFor(() -> row(feed, 0).findViewById(R.id.cemd_b_call) != null);
        click(row(feed, 0), R.id.cemd_b_call);
        waitFor(() -> server.newsfeed.stream().anyMatch(m -> m.action.equals("love_one_calling_911")));
        assertEquals("tel:911", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Overload for clicking inside a row view, since the other click calls in this class pass an
     * activity.
     */
    private static void click(android.view.View row, int id) {
        row.findViewById(id).performClick();
    }
}
