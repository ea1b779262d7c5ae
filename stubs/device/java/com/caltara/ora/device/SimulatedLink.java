// Stand-in for the Link, the Bluetooth LE alert button, which is a device this machine does not
// have: a simulated Link on Robolectric's Bluetooth shadows. It advertises under its name, offers
// the GATT services the app's tasks use, answers reads with the state and configuration records
// that LinkState and LinkConfiguration parse, keeps each VALUE written under the last INDEX
// written, and acts on the command strings. A run can press its button, plug it in and set its
// battery.
package com.caltara.ora.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.caltara.ora.OraConsts;
import com.caltara.ora.link.OraGattAttributes;
import com.pi.general.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the configuration record twice: a working copy that GATT writes change, and a flash copy
 * that only saveParamFlash, startPairBTCProcess and factoryDefault replace or change after
 * construction, while deviceReset copies flash back over the working copy. A write to INDEX picks
 * a LAYOUT slot, and VALUE then reads or writes that slice of the working copy; an index of 0
 * reads the whole record, and an unknown index reads empty and ignores writes. parameter() and
 * hasBtcLinkKey() look only at flash, so a written value shows there only after a successful save.
 * advertise() must run before the app connects, since it hooks each new connection to receive the
 * three services.
 */
public class SimulatedLink {

    public static final UUID LINK_SERVICE = UUID.fromString("912f3151-8865-0dae-b043-c83740603f8f");
    public static final UUID INDEX = UUID.fromString("7818756b-80fb-68f2-8782-4bcbbabc1d90");
    public static final UUID VALUE = UUID.fromString("a84c6e13-6d68-43c6-9b13-262cfb2b8056");
    public static final UUID STATE = UUID.fromString("36a24f85-6171-41d0-9e1a-bec53ed8681c");
    public static final UUID COMMAND = UUID.fromString("d5a976e7-bd61-490a-95ed-771df5452f84");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

    private static final int CONFIG_LENGTH = 217;
    private static final int STATE_LENGTH = 111;
    private static final int LINK_KEY_OFFSET = 114;
    private static final int FIRMWARE_OFFSET = 144;

    /** Where each parameter the app writes stands in the configuration record, and its length. */
    private static final Map<Integer, int[]> LAYOUT = new HashMap<>();

    static {
        param(OraGattAttributes.CONFIG_INDEX_ADVERTISE_INTERVAL_MIN, 0, 4);
        param(OraGattAttributes.CONFIG_INDEX_ADVERTISE_INTERVAL_MAX, 4, 4);
        param(OraGattAttributes.CONFIG_INDEX_BLE_ADVERTISE_ON, 8, 4);
        param(OraGattAttributes.CONFIG_INDEX_BLE_ADVERTISE_OFF, 12, 4);
        param(OraGattAttributes.CONFIG_INDEX_PHONE_NUMBER_TO_CALL, 58, 21);
        param(OraGattAttributes.CONFIG_INDEX_BLE_MAX_CONNECTION_TIME, 104, 4);
        param(OraGattAttributes.CONFIG_INDEX_AUTOMATIC_CALL, 130, 4);
        param(OraGattAttributes.CONFIG_INDEX_NON_MOTION_INTERVAL, 143, 1);
        byte[][] durations = {OraGattAttributes.CONFIG_INDEX_OUT_OF_RANGE_VIBRATE_ON,
                OraGattAttributes.CONFIG_INDEX_OUT_OF_RANGE_VIBRATE_OFF, OraGattAttributes.CONFIG_INDEX_EMERGENCY_VIBRATE_ON,
                OraGattAttributes.CONFIG_INDEX_EMERGENCY_VIBRATE_OFF, OraGattAttributes.CONFIG_INDEX_LOW_BATTERY_VIBRATE_ON,
                OraGattAttributes.CONFIG_INDEX_LOW_BATTERY_VIBRATE_OFF, OraGattAttributes.CONFIG_INDEX_OUT_OF_RANGE_LED_ON,
                OraGattAttributes.CONFIG_INDEX_OUT_OF_RANGE_LED_OFF, OraGattAttributes.CONFIG_INDEX_EMERGENCY_LED_ON,
                OraGattAttributes.CONFIG_INDEX_EMERGENCY_LED_OFF, OraGattAttributes.CONFIG_INDEX_IN_RANGE_LED_ON,
                OraGattAttributes.CONFIG_INDEX_IN_RANGE_LED_OFF, OraGattAttributes.CONFIG_INDEX_LOW_BATTERY_LED_ON,
                OraGattAttributes.CONFIG_INDEX_LOW_BATTERY_LED_OFF};
        for (int i = 0; i < durations.length; i++) {
            param(durations[i], 161 + 4 * i, 4);
        }
    }

    private static void param(byte[] index, int offset, int length) {
        LAYOUT.put(ByteUtils.toInt(index), new int[]{offset, length});
    }

    private final String address;
    private final String firmware;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final List<BluetoothGatt> connections = new ArrayList<>();
    /** Every command received, in order. */
    public final List<String> commands = new ArrayList<>();

    private byte[] flash = new byte[CONFIG_LENGTH];
    private byte[] working = new byte[CONFIG_LENGTH];
    private int index;
    private boolean configured;
    private boolean emergency;
    private boolean pluggedIn;
    private int battery = 80;
    private boolean failNextSave;

    public SimulatedLink(String address, String firmware) {
        this.address = address;
        this.firmware = firmware;
        BluetoothGattService link = new BluetoothGattService(LINK_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        link.addCharacteristic(new Characteristic(INDEX, () -> ByteUtils.toByteArray(index), this::writeIndex));
        link.addCharacteristic(new Characteristic(VALUE, () -> readValue(), this::writeValue));
        Characteristic state = new Characteristic(STATE, () -> stateRecord(), null);
        state.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(OraGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        link.addCharacteristic(state);
        link.addCharacteristic(new Characteristic(COMMAND, null, this::command));
        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryService.addCharacteristic(new Characteristic(BATTERY_LEVEL, () -> new byte[]{(byte) battery}, null));
        BluetoothGattService information = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        information.addCharacteristic(new Characteristic(SOFTWARE_REVISION,
                () -> firmware.getBytes(StandardCharsets.UTF_8), null));
        services.addAll(Arrays.asList(link, batteryService, information));
        Arrays.fill(flash, (byte) 0);
        writeString(flash, FIRMWARE_OFFSET, 9, firmware);
        working = flash.clone();
    }

    /** Switches Bluetooth on and lets the Link advertise and accept connections. */
    public SimulatedLink advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(OraConsts.SAFETY_JEWEL_NAME + " " + address.substring(address.length() - 5));
        shadowOf(device).setGattConnectionInterceptor(this::onNewConnection);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, System.nanoTime()));
        return this;
    }

    private void onNewConnection(BluetoothGatt gatt) {
        for (BluetoothGattService service : services) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        connections.add(gatt);
        handler.post(gatt::connect);
    }

    // ---------- what a run can do to the Link ----------

    public void pressButton() {
        emergency = true;
    }

    public void plugIn(boolean plugged) {
        pluggedIn = plugged;
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    /** A Link that was set up before: configured and paired. */
    public SimulatedLink alreadySetUp() {
        command("saveParamFlash".getBytes(StandardCharsets.UTF_8));
        command("startPairBTCProcess".getBytes(StandardCharsets.UTF_8));
        commands.clear();
        return this;
    }

    /** The next save to flash fails, as a worn flash would, and the Link stays unconfigured. */
    public void failNextSave() {
        failNextSave = true;
    }

    /** Reads and writes of the characteristic fail, with no value read, until it is accepted again. */
    public void refuse(UUID uuid, boolean refused) {
        for (BluetoothGattService service : services) {
            if (service.getCharacteristic(uuid) != null) {
                ((Characteristic) service.getCharacteristic(uuid)).refused = refused;
            }
        }
    }

    public boolean isConfigured() {
        return configured;
    }

    public boolean isInEmergency() {
        return emergency;
    }

    public boolean hasBtcLinkKey() {
        for (int i = 0; i < 16; i++) {
            if (flash[LINK_KEY_OFFSET + i] != 0) {
                return true;
            }
        }
        return false;
    }

    /** The value stored under a configuration index, as the app wrote it. */
    public byte[] parameter(byte[] configIndex) {
        int[] place = LAYOUT.get(ByteUtils.toInt(configIndex));
        return Arrays.copyOfRange(flash, place[0], place[0] + place[1]);
    }

    // ---------- the GATT side ----------

    private void writeIndex(byte[] value) {
        index = ByteUtils.toInt(Arrays.copyOf(value, 4));
    }

    private byte[] readValue() {
        if (index == 0) {
            return working.clone();
        }
        int[] place = LAYOUT.get(index);
        return place == null ? new byte[0] : Arrays.copyOfRange(working, place[0], place[0] + place[1]);
    }

    private void writeValue(byte[] value) {
        int[] place = LAYOUT.get(index);
        if (place != null) {
            Arrays.fill(working, place[0], place[0] + place[1], (byte) 0);
            System.arraycopy(value, 0, working, place[0], Math.min(value.length, place[1]));
        }
    }

    private void command(byte[] value) {
        String command = new String(value, StandardCharsets.UTF_8);
        commands.add(command);
        switch (command) {
            case "saveParamFlash":
                if (failNextSave) {
                    failNextSave = false;
                } else {
                    flash = working.clone();
                    configured = true;
                }
                break;
            case "startPairBTCProcess":
                byte[] key = new byte[16];
                new SecureRandom().nextBytes(key);
                key[0] |= 1;
                System.arraycopy(key, 0, working, LINK_KEY_OFFSET, 16);
                System.arraycopy(key, 0, flash, LINK_KEY_OFFSET, 16);
                break;
            case "emergencyStop":
                emergency = false;
                break;
            case "factoryDefault":
                flash = new byte[CONFIG_LENGTH];
                writeString(flash, FIRMWARE_OFFSET, 9, firmware);
                working = flash.clone();
                configured = false;
                emergency = false;
                dropConnections();
                break;
            case "deviceReset":
                working = flash.clone();
                dropConnections();
                break;
            case "disconnectBLE":
                dropConnections();
                break;
            default:
                break;
        }
    }

    private void dropConnections() {
        for (BluetoothGatt gatt : new ArrayList<>(connections)) {
            handler.post(() -> {
                if (shadowOf(gatt).isConnected()) {
                    gatt.disconnect();
                }
            });
        }
    }

    private byte[] stateRecord() {
        byte[] record = new byte[STATE_LENGTH];
        writeString(record, 0, 21, configured ? "configured" : "unconfigured");
        writeString(record, 21, 21, pluggedIn ? (battery < 100 ? "plugged charging" : "plugged not charging") : "not plugged");
        writeString(record, 42, 3, "0");
        writeString(record, 45, 21, "in motion");
        writeString(record, 66, 21, emergency ? "in emergency state" : "normal state");
        writeString(record, 87, 3, "0");
        writeString(record, 90, 21, "update valide");
        return record;
    }

    private static void writeString(byte[] record, int offset, int length, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, record, offset, Math.min(bytes.length, length));
    }

    interface Reader {
        byte[] read();
    }

    interface Writer {
        void write(byte[] value);
    }

    /**
     * A characteristic whose reads the Link answers as they happen, and whose value, once sent
     * by a write, it acts on. A write-only characteristic reads back the last value set.
     */
    static final class Characteristic extends BluetoothGattCharacteristic {
        private final Reader reader;
        private final Writer writer;
        private byte[] written;
        boolean refused;

        Characteristic(UUID uuid, Reader reader, Writer writer) {
            super(uuid, (reader != null ? PROPERTY_READ | PROPERTY_NOTIFY : 0) | (writer != null ? PROPERTY_WRITE : 0),
                    PERMISSION_READ | PERMISSION_WRITE);
            this.reader = reader;
            this.writer = writer;
        }

        /**
         * Android's BluetoothGattCharacteristic keeps this value for getValue to return; here it
         * goes only into written, a readable characteristic never reads it back, and the Link gets
         * it only when send() is called.
         */
        @Override
        public boolean setValue(byte[] value) {
            written = value;
            return true;
        }

        void send() {
            if (writer != null) {
                writer.write(written);
            }
        }

        /**
         * Android returns the last value stored, null before any; here a readable characteristic
         * asks its reader afresh on each call, or gives null while refused, and a write-only one
         * gives an empty array before any write.
         */
        @Override
        public byte[] getValue() {
            if (reader != null) {
                return refused ? null : reader.read();
            }
            return written != null ? written : new byte[0];
        }
    }
}
