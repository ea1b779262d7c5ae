/*
 * Robolectric tests of the network tab, the add-loved-one screen and both edit-alerts screens, all
 * run against the shared CompanionServer. paidSenior gives an account the subscription that shows
 * the network tab. list selects a tab and waits until that fragment's RecyclerView has an adapter,
 * and rows flattens the visible texts of every row. The tests click inside rows bound by row(),
 * open started screens with follow, and answer confirmation dialogs. They then check both the
 * server's lovedOnes map and the texts of freshly bound rows.
 */
package com.caltara.ora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.caltara.ora.editalerts.LovedOnesEditAlertsActivity;
import com.caltara.ora.editalerts.SeniorEditAlertsActivity;
import com.caltara.ora.main.MainActivity;
import com.caltara.ora.main.dashboard.DashboardFragment;
import com.caltara.ora.main.network.AddLovedOneActivity;
import com.caltara.ora.main.network.NetworkFragment;
import com.caltara.ora.server.CompanionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends OraTestSupport {

    /**
     * With an "active" subscription the senior gets the five-tab layout, in which index 1 is the
     * network tab.
     */
    private CompanionServer.Account paidSenior() {
        CompanionServer.Account senior = newAccount("Sam Senior");
        senior.subscriptionStatus = "active";
        return senior;
    }

    /**
     * Selects the tab, waits until a fragment of the type is attached, then takes the first such
     * fragment and waits for its list adapter.
     */
    private static <T extends Fragment> RecyclerView list(MainActivity main, int tab, Class<T> clazz) {
        ((TabLayout) main.findViewById(R.id.am_tl_tabs)).getTabAt(tab).select();
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(clazz::isInstance));
        Fragment fragment = main.getSupportFragmentManager().getFragments().stream().filter(clazz::isInstance).findFirst().get();
        RecyclerView list = fragment.getView().findViewById(R.id.vr_lv_list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Binds each row afresh through row(), so rows scrolled off screen still add their texts.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.addAll(visibleTexts(row(list, i)));
        }
        return texts;
    }

    @Test
    public void networkTabListsLovedOnesOrOffersSupport() {
        CompanionServer.Account senior = paidSenior();
        logIn(senior);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // With no loved ones, row 0 is a single placeholder row holding the network_empty text and
        // the contact-support and add buttons.
        RecyclerView empty = list(main, 1, NetworkFragment.class);
        assertTrue(rows(empty).contains(main.getString(R.string.network_empty)));
        // Contact support starts a chooser whose wrapped intent must carry the help page address.
        row(empty, 0).findViewById(R.id.hn_b_contact_support).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, browser.getAction());
        assertEquals("https://www.companion-app.example/pages/mobile-help",
                ((Intent) browser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // Add a loved one: refused numbers, then a known one.
        row(empty, 0).findViewById(R.id.hn_b_add).performClick();
        AddLovedOneActivity add = follow(main, AddLovedOneActivity.class);
        // Three digits are rejected on the device with the invalid-number warning. A well-formed
        // number that is not on the server brings up the server's message in a dialog.
        type(add, R.id.aalo_et_phone_number, "555");
        click(add, R.id.aalo_b_add);
        assertTrue(dialogTexts().contains(add.getString(R.string.warning_invalid_phone_number)));
        type(add, R.id.aalo_et_phone_number, "5550000000");
        click(add, R.id.aalo_b_add);
        waitFor(() -> dialogTexts().contains("No user has this phone number"));
        CompanionServer.Account lou = newAccount("Lou Loved");
        // newAccount numbers are "+1555" plus seven digits, so dropping the first two characters
        // leaves the ten-digit local number typed into the field.
        type(add, R.id.aalo_et_phone_number, lou.phoneNumber.substring(2));
        click(add, R.id.aalo_b_add);
        // The add screen finishes only on success, and by then the server has the new loved one
        // stored for the senior.
        waitFor(add::isFinishing);
        assertTrue(senior.lovedOnes.containsKey(lou.id));

        // The list is read again after pausing and resuming MainActivity. It must show the new
        // loved one with the alerts-enabled text, in two child views.
        controller.pause().resume();
        RecyclerView listed = list(main, 1, NetworkFragment.class);
        waitFor(() -> rows(listed).contains("Lou Loved"));
        waitFor(() -> listed.getChildCount() == 2);
        assertTrue(rows(listed).contains(main.getString(R.string.edit_alerts_senior_enabled)));
    }

    @Test
    public void seniorTurnsALovedOnesAlertsOffAndKeepsThemOnFailure() {
        // server.addLovedOne stores the loved one with alerts on, so the map value starts as true.
        CompanionServer.Account senior = paidSenior();
        CompanionServer.Account lou = newAccount("Lou Loved");
        server.addLovedOne(senior, lou);
        logIn(senior);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list(main, 1, NetworkFragment.class);
        // The edit-alerts menu item exists only once the options menu is built, so the click is
        // retried until clickMenuItem reports success.
        waitFor(() -> shadowOf(main).clickMenuItem(R.id.action_edit_alerts));
        SeniorEditAlertsActivity edit = follow(main, SeniorEditAlertsActivity.class);
        RecyclerView rows = edit.findViewById(R.id.vr_lv_list);

        // The loved one's row is at position 1. Its button asks for confirmation naming "disable",
        // and the negative answer must leave the server value true.
        row(rows, 1).findViewById(R.id.cea_b_edit_alert).performClick();
        assertTrue(dialogTexts().contains(edit.getString(R.string.edit_alerts_senior_confirmation, "disable", "Lou Loved")));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(senior.lovedOnes.get(lou.id));

        row(rows, 1).findViewById(R.id.cea_b_edit_alert).performClick();
        // The positive answer sends the change. The server flag then turns false and a rebound row
        // shows the disabled text.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !senior.lovedOnes.get(lou.id));
        waitFor(() -> visibleTexts(row(rows, 1)).contains(edit.getString(R.string.edit_alerts_senior_disabled)));

        // Removing the loved one on the server makes the next toggle fail. The app shows
        // error_server and the row keeps its disabled state.
        senior.lovedOnes.remove(lou.id);
        row(rows, 1).findViewById(R.id.cea_b_edit_alert).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogTexts().contains(edit.getString(R.string.error_server)));
        assertTrue(visibleTexts(row(rows, 1)).contains(edit.getString(R.string.edit_alerts_senior_disabled)));
    }

    @Test
    public void lovedOneTurnsASeniorsAlertsOffFromTheDashboard() {
        CompanionServer.Account senior = newAccount("Sam Senior");
        CompanionServer.Account lou = newAccount("Lou Loved");
        server.addLovedOne(senior, lou);
        logIn(lou);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list(main, 0, DashboardFragment.class);
        // Here the loved one is logged in, and the same server flag is switched off from the
        // dashboard's menu instead of the network tab's.
        waitFor(() -> shadowOf(main).clickMenuItem(R.id.action_edit_alerts));
        LovedOnesEditAlertsActivity edit = follow(main, LovedOnesEditAlertsActivity.class);
        RecyclerView rows = edit.findViewById(R.id.vr_lv_list);
        assertTrue(visibleTexts(row(rows, 1)).contains(edit.getString(R.string.edit_alerts_loved_one_enabled)));
        row(rows, 1).findViewById(R.id.cea_b_edit_alert).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !senior.lovedOnes.get(lou.id));
        waitFor(() -> visibleTexts(row(rows, 1)).contains(edit.getString(R.string.edit_alerts_loved_one_disabled)));
        // After a successful change the edit screen stays open.
        assertFalse(edit.isFinishing());
    }
}
