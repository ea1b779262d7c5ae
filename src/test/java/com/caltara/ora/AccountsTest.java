/*
 * Robolectric tests that run the account screens against the test CompanionServer: phone entry,
 * login, switching users, sign-up, password reset and the terms pages. Each test makes its own
 * accounts under random numbers from uniquePhone. It then drives the screens with the shared
 * helpers (type, click, waitFor, follow) and checks both what the screens show and what the server
 * and the User singleton hold afterwards.
 */
package com.caltara.ora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Spinner;

import com.caltara.ora.login.ConfirmAccountActivity;
import com.caltara.ora.login.EnterPasswordActivity;
import com.caltara.ora.login.NoAccountActivity;
import com.caltara.ora.login.ResetPasswordActivity;
import com.caltara.ora.login.WelcomeActivity;
import com.caltara.ora.main.MainActivity;
import com.caltara.ora.main.profile.EditProfileActivity;
import com.caltara.ora.models.UserTag;
import com.caltara.ora.server.CompanionServer;
import com.caltara.ora.termsandconditions.TermsAndConditionsActivity;
import com.caltara.ora.utils.RealmHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends OraTestSupport {

    /**
     * "+1555" followed by seven zero-padded random digits: a Math.random() of 0.0421 gives 421000,
     * and so "+15550421000". Two calls can match, but rarely.
     */
    private static String uniquePhone() {
        return "+1555" + String.format("%07d", (int) (Math.random() * 10_000_000));
    }

    /**
     * Opens a fresh welcome screen through setup, types the number and presses Next; callers then
     * wait on or inspect the returned activity.
     */
    private WelcomeActivity enterPhone(String typed) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        type(welcome, R.id.aw_et_phone_number, typed);
        click(welcome, R.id.aw_b_next);
        return welcome;
    }

    /**
     * Opens the password screen directly with the number as its extra, skipping the welcome
     * screen.
     */
    private EnterPasswordActivity passwordScreen(String phone) {
        return Robolectric.buildActivity(EnterPasswordActivity.class,
                new Intent().putExtra(EnterPasswordActivity.EXTRA_PHONE_NUMBER, phone)).setup().get();
    }

    /**
     * Depth-first search of the view tree for the first Spinner; returns null if there is none.
     */
    private static Spinner spinnerIn(android.view.View view) {
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Spinner found = spinnerIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void termsLoadEachDocumentAndFallBackToTheAssetPage() {
        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        waitFor(() -> true);
        WebView webView = terms.findViewById(R.id.atac_wv_information);
        // The terms-of-use document loads first.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("terms-of-use-mobile"));
        Spinner documents = spinnerIn(terms.getWindow().getDecorView());
        // Picking the second entry switches the page to the privacy policy.
        documents.setSelection(1);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl().endsWith("privacy-policy-mobile"));
        // A picture that fails to load leaves the page; only the page's own failure shows the asset.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://www.safety-app.example/logo.png"); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, null);
        // Still the privacy page: the image's error did not replace it.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("privacy-policy-mobile"));
        // The older error callback with code -2, the host-lookup failure, for the page's own URL.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", shadowOf(webView).getLastLoadedUrl());
        // The fallback is a bundled asset specific to the privacy document.
        assertEquals("file:///android_asset/privacyerror.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void phoneEntryRoutesKnownUnknownAndInvalidNumbers() {
        String phone = uniquePhone();
        server.createAccount("Ann Lee", phone, "ann@example.org", "secret1");
        // substring(2) drops "+1", since the welcome screen takes the national digits:
        // "+15550421000" is typed as "5550421000".
        WelcomeActivity known = enterPhone(phone.substring(2));
        // The screen asks the server first, so the test waits until some activity was started
        // before following it.
        waitFor(() -> shadowOf(known).peekNextStartedActivity() != null);
        follow(known, EnterPasswordActivity.class);

        WelcomeActivity unknown = enterPhone(uniquePhone().substring(2));
        waitFor(() -> shadowOf(unknown).peekNextStartedActivity() != null);
        follow(unknown, NoAccountActivity.class);

        // Three digits fail the local check: a warning dialog appears and no activity is started.
        WelcomeActivity invalid = enterPhone("555");
        assertTrue(dialogTexts().contains(invalid.getString(R.string.warning_invalid_phone_number)));
        assertNull(shadowOf(invalid).getNextStartedActivity());
    }

    @Test
    public void loginKeepsTheUserAndOpensOnboarding() {
        String phone = uniquePhone();
        CompanionServer.Account account = server.createAccount("Ann Lee", phone, "ann@example.org", "secret1");
        EnterPasswordActivity screen = passwordScreen(phone);
        type(screen, R.id.aep_et_password, "secret1");
        click(screen, R.id.aep_b_login);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // A fresh login goes to the profile editor in onboarding mode, under the same extra key
        // that EditProfileActivity reads.
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra.Onboarding", false));

        User user = User.getUser();
        assertEquals(account.id, user.getId());
        assertEquals("Ann Lee", user.getName());
        assertEquals(phone, user.getPhoneNumber());
        assertEquals("ann@example.org", user.getEmail());
        // The stored token keeps its "Bearer " prefix, and this test server's tokens begin with
        // the account id.
        assertTrue(user.getJwtToken().startsWith("Bearer " + account.id));
        assertTrue(user.isLoggedIn());
        // A new account has no active subscription.
        assertFalse(user.hasActiveSubscription());
        // Realm now opens this user's own store.
        assertTrue(RealmHelper.getAllLinks().isEmpty());
    }

    @Test
    public void loginRefusalsShowTheirMessages() {
        String phone = uniquePhone();
        // A null email is accepted when an account is created.
        server.createAccount("Ann Lee", phone, null, "secret1");
        EnterPasswordActivity screen = passwordScreen(phone);
        // An empty password is refused on the screen, before any request is sent.
        click(screen, R.id.aep_b_login);
        assertTrue(dialogTexts().contains(screen.getString(R.string.password_empty_warning)));

        type(screen, R.id.aep_et_password, "wrong");
        click(screen, R.id.aep_b_login);
        // The server's refusal text is shown as it is, and the user stays logged out.
        waitFor(() -> dialogTexts().contains("The password is wrong"));
        assertFalse(User.getUser().isLoggedIn());
    }

    @Test
    public void switchingUsersDetachesTheOldDeviceFirst() {
        CompanionServer.Account old = server.createAccount("Old User", uniquePhone(), null, "pw");
        // Sets up an earlier user who is logged in and whose device d-old is registered on the
        // server.
        old.devices.put("d-old", "token-old");
        User.getUser().login(new User(old.id, old.name, null, old.phoneNumber, "t", UserTag.LOVED_ONE, null));
        User.getUser().setDeviceId("d-old");

        String phone = uniquePhone();
        CompanionServer.Account account = server.createAccount("New User", phone, null, "secret1");
        EnterPasswordActivity screen = passwordScreen(phone);
        type(screen, R.id.aep_et_password, "secret1");
        click(screen, R.id.aep_b_login);
        waitFor(() -> account.id.equals(User.getUser().getId()));
        // The old device was detached on the server before the new user took over, and the local
        // device id was cleared.
        assertTrue(old.devices.isEmpty());
        assertFalse(User.getUser().hasDeviceId());

        // The server no longer knows this phone's device: switching anyway drops it, and Main
        // attaches the new user.
        User.getUser().setDeviceId("d-gone");
        String otherPhone = uniquePhone();
        CompanionServer.Account other = server.createAccount("Other User", otherPhone, null, "secret2");
        EnterPasswordActivity again = passwordScreen(otherPhone);
        type(again, R.id.aep_et_password, "secret2");
        click(again, R.id.aep_b_login);
        // Detaching fails, so the screen shows the push logout error; the positive answer goes on
        // with the login.
        waitFor(() -> dialogTexts().contains(again.getString(R.string.error_push_logout)));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(other.id, User.getUser().getId());
        assertFalse(User.getUser().hasDeviceId());
        // Opening the main screen registers a new device for the new user; the test waits until
        // the server lists it.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> User.getUser().hasDeviceId() && other.devices.containsKey(User.getUser().getDeviceId()));
    }

    @Test
    public void signUpCreatesTheAccountAndItsSmsPasswordLogsIn() {
        String phone = uniquePhone();
        NoAccountActivity screen = Robolectric.buildActivity(NoAccountActivity.class,
                new Intent().putExtra(NoAccountActivity.EXTRA_PHONE_NUMBER, phone)).setup().get();
        click(screen, R.id.ana_b_create_account);
        // Empty names are the first thing refused.
        assertTrue(dialogTexts().contains(screen.getString(R.string.warning_invalid_first_last_names)));
        type(screen, R.id.ana_et_first_name, "Bea");
        type(screen, R.id.ana_et_last_name, "Stone");
        type(screen, R.id.ana_et_email, "not-an-email");
        click(screen, R.id.ana_b_create_account);
        // With the names filled in, a malformed email is refused next.
        assertTrue(dialogTexts().contains(screen.getString(R.string.warning_invalid_email)));

        type(screen, R.id.ana_et_email, "bea@example.org");
        click(screen, R.id.ana_b_create_account);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        ConfirmAccountActivity confirm = follow(screen, ConfirmAccountActivity.class);
        // The confirmation text shows the number; phone.substring(2, 5) is its "555" prefix.
        assertTrue(visibleTexts(confirm.getWindow().getDecorView()).toString().contains(phone.substring(2, 5)));
        CompanionServer.Account account = server.findByPhone(phone);
        assertEquals("Bea Stone", account.name);
        assertEquals("bea@example.org", account.email);

        // Outbox entries are pairs of phone and text; the copy is searched for this phone's first
        // message.
        String sms = new ArrayList<>(server.smsOutbox).stream().filter(s -> s[0].equals(phone)).findFirst().get()[1];
        click(confirm, R.id.aca_b_goto_login);
        EnterPasswordActivity login = follow(confirm, EnterPasswordActivity.class);
        // The password is taken as the text after the message's last space.
        type(login, R.id.aep_et_password, sms.substring(sms.lastIndexOf(' ') + 1));
        click(login, R.id.aep_b_login);
        waitFor(() -> account.id.equals(User.getUser().getId()));
    }

    @Test
    public void resetPasswordReportsSuccessAndFailure() {
        String phone = uniquePhone();
        CompanionServer.Account account = server.createAccount("Ann Lee", phone, null, "old");
        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(screen, R.id.arp_et_phone_number, phone.substring(2));
        click(screen, R.id.arp_b_reset);
        waitFor(() -> dialogTexts().contains(screen.getString(R.string.reset_success)));
        // A successful reset changed the stored password on the server.
        assertFalse(account.password.equals("old"));

        // A number with no account makes the reset fail.
        type(screen, R.id.arp_et_phone_number, uniquePhone().substring(2));
        click(screen, R.id.arp_b_reset);
        waitFor(() -> dialogTexts().contains(screen.getString(R.string.reset_fail)));
    }
}
