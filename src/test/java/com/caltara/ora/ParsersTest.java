/*
 * Robolectric tests of the JSON response parsers and of PhoneUtils, which check parsed fields
 * against small hand-built payloads. Each parser is built from a response string or JSONObject,
 * and parse() must be called before its getters are read. The tests run under Robolectric because
 * parser messages fall back to app string resources, which RuntimeEnvironmentHolder reads from the
 * application.
 */
package com.caltara.ora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caltara.ora.models.ConnectionStatus;
import com.caltara.ora.models.OraMessageAction;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.models.SubscriptionStatus;
import com.caltara.ora.models.UserTag;
import com.caltara.ora.network.parsers.LovedOneParser;
import com.caltara.ora.network.parsers.NewsfeedParser;
import com.caltara.ora.network.parsers.PodUserParser;
import com.caltara.ora.network.parsers.RegistrationParser;
import com.caltara.ora.network.parsers.ResponseParser;
import com.caltara.ora.utils.PhoneUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * This profile is shared by the registration tests. It carries both role tags, so the parser's
     * choice between them can be seen.
     */
    private static final String PROFILE = "{\"_id\":\"u1\",\"name\":\"Ann\",\"phone_number\":\"+15551234567\","
            + "\"tags\":[\"LOVED_ONE\",\"SENIOR\"],\"subscription\":{\"created_at\":1.0,\"status\":\"active\"}}";

    @Test
    public void responseParserReadsTheEnvelopeAndRejectsBrokenOnes() throws JSONException {
        // An empty message on a failed response is replaced by the error_server string, and a null
        // payload gives a null data object.
        ResponseParser parser = new ResponseParser("{\"success\":false,\"message\":\"\",\"payload\":null}");
        parser.parse();
        assertFalse(parser.isSuccess());
        assertEquals(RuntimeEnvironmentHolder.string(R.string.error_server), parser.getMessage());
        assertNull(parser.getDataObject());
        try {
            // A body without "success" must make parse() throw a JSONException.
            new ResponseParser("{\"message\":\"no success flag\"}").parse();
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void registrationParserTakesTheTokenFromTheHeaderAndPrefersTheSeniorTag() throws JSONException {
        // The token comes from the "Authorization" entry of the header map, not from the body. A
        // profile without an email field gives a null email.
        RegistrationParser parser = new RegistrationParser(
                new JSONObject("{\"success\":true,\"message\":\"ok\",\"payload\":" + PROFILE + "}"),
                Collections.singletonMap("Authorization", "Bearer x"));
        parser.parse();
        assertEquals("u1", parser.getId());
        assertEquals("Bearer x", parser.getJwtToken());
        assertEquals(UserTag.SENIOR, parser.getUserTag());
        assertEquals(SubscriptionStatus.ACTIVE, parser.getSubscriptionStatus());
        assertNull(parser.getEmail());

        // The replace swaps the tags array for an empty one. With no tags the user tag falls back
        // to LOVED_ONE.
        RegistrationParser noTags = new RegistrationParser(new JSONObject("{\"success\":true,\"message\":\"ok\",\"payload\":"
                + PROFILE.replace("\"tags\":[\"LOVED_ONE\",\"SENIOR\"]", "\"tags\":[]") + "}"), Collections.emptyMap());
        noTags.parse();
        assertEquals(UserTag.LOVED_ONE, noTags.getUserTag());
    }

    @Test
    public void listParsersReadPodUsersLovedOnesAndTheNewsfeed() throws JSONException {
        // One senior carries location, link and flag fields; a subscription of "inactive" is not
        // active, and "Charging" maps to ConnectionStatus.CHARGING.
        PodUserParser pods = new PodUserParser(new JSONObject("{\"success\":true,\"message\":\"\",\"payload\":[{\"_id\":\"s1\","
                + "\"name\":\"Sam\",\"phone_number\":\"+1\",\"notification_enabled\":true,\"in_emergency\":true,"
                + "\"subscription\":{\"status\":\"inactive\"},\"senior_info\":{\"latitude\":1.5,\"longitude\":2.5,"
                + "\"link_connection_status\":\"Charging\",\"link_battery\":40}}]}"));
        pods.parse();
        PodUser senior = pods.getPodUsers().get(0);
        assertTrue(senior.isInEmergency() && senior.hasLocationInformation() && senior.hasNotificationsEnabled());
        assertFalse(senior.hasActiveSubscription());
        assertEquals(ConnectionStatus.CHARGING, senior.getSeniorInfo().getLinkConnectionStatus());

        LovedOneParser lovedOnes = new LovedOneParser(new JSONObject("{\"success\":true,\"message\":\"\",\"payload\":"
                + "[{\"_id\":\"l1\",\"name\":\"Lou\",\"phone_number\":\"+1\",\"notification_enabled\":false}]}"));
        lovedOnes.parse();
        assertFalse(lovedOnes.getLovedOnes().get(0).hasNotificationsEnabled());

        // The action "send_message" maps to SENDING_MESSAGE. A failed response leaves an empty
        // message list rather than none.
        NewsfeedParser feed = new NewsfeedParser(new JSONObject("{\"success\":true,\"message\":\"\",\"payload\":[{\"message\":\"hi\","
                + "\"created\":5,\"action\":\"send_message\",\"actor\":{\"_id\":\"l1\",\"name\":\"Lou\",\"phone_number\":\"+1\"}}]}"));
        feed.parse();
        assertEquals(OraMessageAction.SENDING_MESSAGE, feed.getMessages().get(0).getAction());
        NewsfeedParser failed = new NewsfeedParser(new JSONObject("{\"success\":false,\"message\":\"no\"}"));
        failed.parse();
        assertTrue(failed.getMessages().isEmpty());
    }

    @Test
    public void phoneNumbersAreFormattedAndValidated() {
        // Brackets, spaces, dashes and an optional leading 1 or +1 all normalise to "+1" plus ten
        // digits.
        assertEquals("+15551234567", PhoneUtils.formatNumberForServer("(555) 123-4567"));
        assertEquals("+15551234567", PhoneUtils.formatNumberForServer("1 555 123 4567"));
        assertEquals("+15551234567", PhoneUtils.formatNumberForServer("+1 (555) 123-4567"));
        assertTrue(PhoneUtils.isValidNumber("+15551234567"));
        // A number that is too short, or a null one, is rejected rather than throwing.
        assertFalse(PhoneUtils.isValidNumber("+1555"));
        assertFalse(PhoneUtils.isValidNumber(null));
        // A server number with "+" and ten digits is shown to the user in the (xxx) xxx-xxxx form.
        assertEquals("(555) 123-4567", PhoneUtils.formatServerNumberForUser("+5551234567"));
    }

    /** Reads app strings without an extra import in each assertion. */
    private static final class RuntimeEnvironmentHolder {
        /**
         * Reads an app string through the Robolectric application, so assertions can compare it
         * with parser messages.
         */
        static String string(int id) {
            return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
        }
    }
}
