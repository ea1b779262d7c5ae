/*
 * Robolectric tests of rules that need no screens. They cover parsing of the fixed-size link state
 * and configuration records, the ByteUtils conversions, the LinkOperator queue against a simulated
 * Bluetooth link, change detection on PodUser, and the row layout of the message and alert-person
 * adapters. Records are built by writing UTF-8 text at fixed offsets into zeroed byte arrays, and
 * model objects are built from JSON with Gson. That way each test controls exactly the input its
 * class parses.
 */
package com.caltara.ora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.caltara.ora.device.SimulatedLink;
import com.caltara.ora.editalerts.AlertPersonAdapter;
import com.caltara.ora.link.operations.LinkOperator;
import com.caltara.ora.link.operations.LinkReadOperation;
import com.caltara.ora.link.operations.LinkWriteOperation;
import com.caltara.ora.main.dashboard.supportnetwork.messages.MessageAdapter;
import com.caltara.ora.models.LovedOne;
import com.caltara.ora.models.OraMessage;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.models.link.LinkConfiguration;
import com.caltara.ora.models.link.LinkFirmwareVersion;
import com.caltara.ora.models.link.LinkState;
import com.caltara.ora.models.link.characteristics.ChargerStatus;
import com.google.gson.Gson;
import com.pi.general.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Copies the text's UTF-8 bytes into the record at the offset, with no terminator added, so
     * the rest of the array keeps its zero bytes. Text longer than the space left makes arraycopy
     * throw.
     */
    private static void put(byte[] record, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, record, offset, bytes.length);
    }

    @Test
    public void linkRecordsAndBytesAreParsed() {
        // A 111-byte state record with text fields at offsets 0, 21, 42, 45 and 66. The parsed
        // flags, charger status and last error follow from these texts.
        byte[] state = new byte[111];
        put(state, 0, "configured");
        put(state, 21, "plugged not charging");
        put(state, 42, "E7");
        put(state, 45, "non motion");
        put(state, 66, "in emergency state");
        LinkState parsed = new LinkState(state);
        assertTrue(parsed.isConfigured() && parsed.isPluggedIn() && parsed.isInEmergency());
        assertFalse(parsed.isInMotion());
        assertEquals(ChargerStatus.PLUGGED_NOT_CHARGING, parsed.getChargerStatus());
        assertEquals("E7", parsed.getLastError());
        // Overwriting the first field with unknown text makes the config status null rather than a
        // default. The text ends in a zero byte so that the rest of the longer old text is cut
        // off.
        put(state, 0, "nonsense\0");
        assertNull(new LinkState(state).getConfigStatus());

        // A 217-byte configuration record with the firmware text at offset 144 and the timeout as
        // four bytes at offset 100. With byte 129 still zero, the record reads as unpaired.
        byte[] config = new byte[217];
        put(config, 144, "01.02.05");
        System.arraycopy(ByteUtils.toByteArray(180), 0, config, 100, 4);
        LinkConfiguration unpaired = new LinkConfiguration(config);
        assertFalse(unpaired.isBTCPaired());
        assertEquals(180, unpaired.getBtcTimeout());
        assertEquals(LinkFirmwareVersion.V1_2_5, LinkFirmwareVersion.getVersion(unpaired.getFirmwareUpdateVersion()));
        // Setting byte 129 to -2 makes the record read as paired, and that signed value appears at
        // the end of the key string.
        config[129] = -2;
        LinkConfiguration paired = new LinkConfiguration(config);
        assertTrue(paired.isBTCPaired());
        assertTrue(paired.getBtcKeyString().endsWith("-2"));

        assertEquals(LinkFirmwareVersion.V1_2_5, LinkFirmwareVersion.getVersion("1.2.5"));
        assertNull(LinkFirmwareVersion.getVersion("9.9.9"));
        // ByteUtils is little-endian: 0x12C is 300 = 1×256 + 44, stored as 0x2C, 0x01, 0, 0.
        // toString stops at the first zero byte, so the trailing 'x' is dropped.
        assertArrayEquals(new byte[]{0x2C, 0x01, 0, 0}, ByteUtils.toByteArray(0x12C));
        assertEquals(0x12C, ByteUtils.toInt(new byte[]{0x2C, 0x01, 0, 0}));
        assertEquals("911", ByteUtils.toString(new byte[]{'9', '1', '1', 0, 'x'}));
    }

    /**
     * Queues two writes and a read on a connected simulated link and records each completed
     * callback. Only the first write runs until finishWrite is called. The pending read then runs
     * before the second write, and the second write runs only after finishRead. Idling the main
     * looper lets each queued callback arrive before the check.
     */
    @Test
    public void linkOperatorRunsOneOperationAtATimeReadsFirst() {
        new SimulatedLink("00:11:22:33:44:77", "1.3.0").advertise();
        List<String> done = new ArrayList<>();
        BluetoothGattCallback recorder = new BluetoothGattCallback() {
            @Override public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                done.add("read " + c.getUuid());
            }

            @Override public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                done.add("write " + new String(c.getValue(), StandardCharsets.UTF_8));
            }
        };
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77")
                .connectGatt(RuntimeEnvironment.getApplication(), false, recorder);
        gatt.connect();
        gatt.discoverServices();
        LinkOperator operator = new LinkOperator(gatt);
        String service = SimulatedLink.LINK_SERVICE.toString();
        operator.addWriteOperation(new LinkWriteOperation(service, SimulatedLink.COMMAND.toString(), "first".getBytes()));
        operator.addWriteOperation(new LinkWriteOperation(service, SimulatedLink.COMMAND.toString(), "second".getBytes()));
        operator.addReadOperation(new LinkReadOperation(service, SimulatedLink.STATE.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("write first"), done);
        operator.finishWrite();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("read " + SimulatedLink.STATE, done.get(1));
        operator.finishRead();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("write first", "read " + SimulatedLink.STATE, "write second"), done);
    }

    /**
     * Builds a PodUser from JSON in which only the emergency flag and the location timestamp vary
     * between instances.
     */
    private static PodUser senior(boolean inEmergency, long locationUpdated) {
        return new Gson().fromJson("{\"_id\":\"s1\",\"name\":\"Sam\",\"phone_number\":\"+15551234567\",\"in_emergency\":"
                + inEmergency + ",\"senior_info\":{\"latitude\":1.0,\"longitude\":2.0,\"location_updated\":" + locationUpdated + "}}",
                PodUser.class);
    }

    private static OraMessage message(String action, long created) {
        return new Gson().fromJson("{\"message\":\"m\",\"created\":" + created + ",\"action\":\"" + action
                + "\",\"actor\":{\"_id\":\"a\",\"name\":\"A\",\"phone_number\":\"+1\"}}", OraMessage.class);
    }

    @Test
    public void podUserChangesAndMessageCellsFollowTheEmergency() {
        // hasUpdated is false for identical data and true when either the emergency flag or the
        // location timestamp differs.
        assertFalse(senior(true, 5).hasUpdated(senior(true, 5)));
        assertTrue(senior(true, 5).hasUpdated(senior(false, 5)));
        assertTrue(senior(true, 5).hasUpdated(senior(true, 6)));
        assertTrue(senior(true, 5).hasLocationInformation());

        // With the senior in an emergency, two messages give three rows. The top row's view type
        // changes after the senior call finishes, and that row disappears after the 911 call
        // finishes, leaving type 1 at the top. Without an emergency the same messages give just
        // two rows.
        List<OraMessage> messages = new ArrayList<>(Arrays.asList(message("start", 2), message("send_message", 1)));
        MessageAdapter adapter = new MessageAdapter(messages, senior(true, 5), null);
        assertEquals(3, adapter.getItemCount());
        int start = adapter.getItemViewType(0);
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(1, adapter.getItemViewType(1));
        adapter.setCallSeniorFinished();
        int done = adapter.getItemViewType(0);
        assertTrue(start != done && done != 0 && done != 1);
        adapter.setCall911Finished();
        assertEquals(2, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, new MessageAdapter(new ArrayList<>(messages), senior(false, 5), null).getItemCount());
    }

    @Test
    public void alertPersonRowsHaveAHeaderAndAFooter() {
        // One loved one yields a header, the person row and a footer, with view types 0, 1 and 2.
        // getItem(0) still returns the person, so item indexes do not count the header.
        List<LovedOne> people = Arrays.asList(new Gson().fromJson("{\"_id\":\"l1\",\"name\":\"Lou\",\"phone_number\":\"+1\"}", LovedOne.class));
        AlertPersonAdapter adapter = new AlertPersonAdapter(people, null, R.string.edit_alerts_senior_header,
                R.string.edit_alerts_senior_enabled, R.string.edit_alerts_senior_disabled);
        assertEquals(3, adapter.getItemCount());
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1), adapter.getItemViewType(2)));
        assertEquals("Lou", adapter.getItem(0).getName());
    }
}
