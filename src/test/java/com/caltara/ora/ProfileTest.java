/*
 * Robolectric tests for the profile screens: the Profile tab of the main activity, the
 * edit-profile activity with its save rules and photo upload, the onboarding path through
 * notification setup, and the pure change-detection and multipart-body helpers. Most tests first
 * call loggedIn so that a server account and the app's logged-in User agree. They then build
 * activities against the test server and drive them with the click, type, follow and waitFor
 * helpers of OraTestSupport. Assertions check both what the screens show and what the server
 * account holds afterwards.
 */
package com.caltara.ora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.caltara.ora.login.NotificationOnboardingActivity;
import com.caltara.ora.main.MainActivity;
import com.caltara.ora.main.profile.EditProfileActivity;
import com.caltara.ora.main.profile.ProfileFragment;
import com.caltara.ora.models.UserTag;
import com.caltara.ora.network.MultipartRequestUtils;
import com.caltara.ora.server.CompanionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends OraTestSupport {

    /**
     * Creates a server account and logs the app in as the same user, so later screens load and
     * save against that account. The phone number is +1555 followed by a random number zero-padded
     * to seven digits, so 42 becomes +15550000042. The returned account lets a test change
     * server-side fields directly.
     */
    private CompanionServer.Account loggedIn() {
        CompanionServer.Account account = server.createAccount("Ann Lee",
                "+1555" + String.format("%07d", (int) (Math.random() * 10_000_000)), "ann@example.org", "pw");
        User.getUser().login(new User(account.id, account.name, account.email, account.phoneNumber, "t", UserTag.LOVED_ONE, null));
        return account;
    }

    /**
     * Selects the second tab, then returns whichever attached fragment is a ProfileFragment. The
     * test fails if no such fragment is attached after the switch.
     */
    private static ProfileFragment profileTab(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.am_tl_tabs);
        tabs.getTabAt(1).select();
        waitFor(() -> true);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                return (ProfileFragment) fragment;
            }
        }
        throw new AssertionError("No Profile tab");
    }

    /**
     * True only when the view has a drawable and Robolectric's shadow reports it was created from
     * the default user icon resource. A drawable built from a picked photo is not created from
     * that resource id, so this turns false once a picture is shown.
     */
    private static boolean showsDefaultIcon(ImageView imageView) {
        return imageView.getDrawable() != null
                && shadowOf(imageView.getDrawable()).getCreatedFromResId() == R.drawable.ic_default_user;
    }

    /**
     * The tab shows the logged-in name and the default icon when no photo is stored, and its edit
     * button leads to EditProfileActivity.
     */
    @Test
    public void profileTabShowsTheUserAndOpensEditProfile() {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragment profile = profileTab(main);
        assertTrue(visibleTexts(profile.getView()).containsAll(java.util.Arrays.asList("Ann Lee")));
        assertTrue(showsDefaultIcon(profile.getView().findViewById(R.id.fp_iv_photo)));
        profile.getView().findViewById(R.id.fp_b_edit).performClick();
        follow(main, EditProfileActivity.class);
    }

    @Test
    public void editProfileLoadsSavesAndRefusesAnEmptyName() {
        CompanionServer.Account account = loggedIn();
        // The server copy is renamed before the screen opens, so the wait below proves the screen
        // refreshes the user from the server rather than showing only the local name.
        account.name = "Ann Server";
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        waitFor(() -> "Ann Server".equals(User.getUser().getName()));
        assertEquals("Ann Server", ((android.widget.EditText) edit.findViewById(R.id.aepr_et_name)).getText().toString());

        // Unchanged: nothing is sent, so a change made meanwhile on the server stays.
        account.name = "Changed Elsewhere";
        click(edit, R.id.aepr_b_save);
        assertTrue(edit.isFinishing());
        assertEquals("Changed Elsewhere", account.name);

        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        waitFor(() -> "Changed Elsewhere".equals(User.getUser().getName()));
        // A name of only a space counts as invalid: saving shows the invalid-name warning dialog
        // instead of finishing.
        type(again, R.id.aepr_et_name, " ");
        click(again, R.id.aepr_b_save);
        assertTrue(dialogTexts().contains(again.getString(R.string.warning_invalid_name)));

        type(again, R.id.aepr_et_name, "Ann Renamed");
        // The typed number has spaces and no country code. Both the server account and the local
        // user end up holding the compact +15557654321 form.
        type(again, R.id.aepr_et_phone_number, "555 765 4321");
        click(again, R.id.aepr_b_save);
        waitFor(again::isFinishing);
        assertEquals("Ann Renamed", account.name);
        assertEquals("+15557654321", account.phoneNumber);
        assertEquals("+15557654321", User.getUser().getPhoneNumber());
    }

    /**
     * Writes an 8×8 PNG into the cache dir and hands its file URI back as the photo picker's
     * result. The test then expects the exact PNG bytes on the server account, a local copy under
     * the user-image file name, and a non-default picture on the Profile tab.
     */
    @Test
    public void aNewPhotoIsUploadedAndShownOnTheProfileTab() throws Exception {
        CompanionServer.Account account = loggedIn();
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png.toByteArray());
        }

        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        click(edit, R.id.aepr_b_change_photo);
        // The change-photo button must start a picker for a result with ACTION_GET_CONTENT; the
        // same intent is then used to deliver the result back.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> account.image != null);
        assertArrayEquals(png.toByteArray(), account.image);
        assertTrue(new File(edit.getFilesDir(), OraConsts.USER_IMAGE_FILE_NAME).exists());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView tabPhoto = profileTab(main).getView().findViewById(R.id.fp_iv_photo);
        waitFor(() -> !showsDefaultIcon(tabPhoto));
    }

    /**
     * With the onboarding extra, saving leads to notification onboarding, and its setup button
     * leads to the main screen. With notifications turned off, the same button opens the app's
     * details page in system settings instead.
     */
    @Test
    public void onboardingGoesOnToNotificationsThenMain() {
        loggedIn();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent().putExtra("extra.Onboarding", true)).setup().get();
        waitFor(() -> true);
        click(edit, R.id.aepr_b_save);
        NotificationOnboardingActivity onboarding = follow(edit, NotificationOnboardingActivity.class);
        click(onboarding, R.id.ano_b_setup);
        follow(onboarding, MainActivity.class);

        NotificationManager notifications = (NotificationManager) onboarding.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        NotificationOnboardingActivity off = Robolectric.buildActivity(NotificationOnboardingActivity.class).setup().get();
        click(off, R.id.ano_b_setup);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());
    }

    /**
     * hasUpdated is false only when name, phone and email all match, and a stored null email
     * compared with a null email still lets a name change count. A one-part multipart body is the
     * boundary line, the disposition and type headers, a blank line, the raw bytes, and the
     * closing boundary, each line ending in CRLF.
     */
    @Test
    public void profileChangeRulesAndTheMultipartBody() throws Exception {
        User user = new User("u1", "Ann", "a@example.org", "+15551234567", "t", UserTag.LOVED_ONE, null);
        assertFalse(user.hasUpdated("Ann", "+15551234567", "a@example.org"));
        assertTrue(user.hasUpdated("Anna", "+15551234567", "a@example.org"));
        assertTrue(user.hasUpdated("Ann", "+15550000000", "a@example.org"));
        assertTrue(new User("u1", "Ann", null, "+15551234567", "t", UserTag.LOVED_ONE, null)
                .hasUpdated("Anna", "+15551234567", null));

        String body = new String(MultipartRequestUtils.buildMultipartRequestBody("file", "B0", "image/png", "x.png",
                new byte[]{'P', 'N', 'G'}), StandardCharsets.UTF_8);
        assertEquals("--B0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"x.png\"\r\n"
                + "Content-Type: image/png\r\n\r\nPNG\r\n--B0--\r\n", body);
    }
}
