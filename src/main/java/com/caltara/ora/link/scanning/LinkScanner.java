/*
 * Scans for BLE devices with the pre-Lollipop adapter API or with BluetoothLeScanner, choosing by
 * API level at construction, start and stop. When checkConfiguration is true, each result is
 * handled on the main looper after a delay. A new address is recorded, and a device whose name
 * contains the jewel name gets a GATT connection that is given this scanner as its
 * UnconfiguredLinkCallback. The first onUnconfiguredLinkFound is passed to Callback and stops the
 * scan, and later ones are ignored. If no adapter or scanner is available, startScan calls
 * onBluetoothUnavailable instead.
 */
package com.caltara.ora.link.scanning;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.link.OraBluetoothException;
import com.caltara.ora.link.OraBluetoothManager;
import com.caltara.ora.link.gatt.CheckIsConfiguredGattCallback;
import com.caltara.ora.link.tasks.ConnectToLinkTask;
import com.caltara.ora.models.link.Link;
import com.caltara.ora.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LinkScanner implements UnconfiguredLinkCallback {

    /**
     * The scanner calls onScanResult at most once, because unconfiguredLinkFound is only ever set
     * to true after construction.
     */
    public interface Callback {
        void onScanResult(Link link);

        void onBluetoothUnavailable();
    }

    /**
     * A result seen at 0 ms is checked at 3000 ms, on the main looper.
     */
    private static final int CONNECTION_DELAY_MS = 3000;

    @Nullable
    private final Callback callback;
    private final Handler handler;
    private final Object lock;
    private final boolean checkConfiguration;
    private boolean unconfiguredLinkFound;

    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCallback scanCallback;
    /**
     * Addresses already checked, so each address leads to at most one connection attempt per
     * scanner.
     */
    private List<String> foundAddresses;

    public LinkScanner(@Nullable Callback callback, boolean checkConfiguration) {
        this.callback = callback;
        this.handler = new Handler(OraApplication.getInstance().getMainLooper());
        this.lock = new Object();
        this.checkConfiguration = checkConfiguration;
        this.unconfiguredLinkFound = false;
        this.foundAddresses = new ArrayList<String>();
        // Only the callback for this API level is created; the other field stays null and is not
        // used.
        initializeCallbacks();
    }

    public void startScan() {
        try {
            // A missing adapter or scanner raises OraBluetoothException, which becomes
            // onBluetoothUnavailable when a callback is set.
            if (DeviceUtils.isBelowLollipop()) {
                startScanForBelowLollipop();
            } else {
                startScanForLollipopAndAbove();
            }
        } catch (OraBluetoothException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onBluetoothUnavailable();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initializeCallbacks() {
        if (DeviceUtils.isBelowLollipop()) {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    checkDevice(device);
                }
            };
        } else {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    checkDevice(device);
                }
            };
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScanForLollipopAndAbove() throws OraBluetoothException {
        BluetoothLeScanner bluetoothLeScanner = OraBluetoothManager.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            throw new OraBluetoothException();
        }
        bluetoothLeScanner.startScan(scanCallback);
    }

    public void stopScan() {
        // Device checks still waiting for their delay are dropped with the scan.
        handler.removeCallbacksAndMessages(null);
        if (DeviceUtils.isBelowLollipop()) {
            stopScanForBelowLollipop();
        } else {
            stopScanForLollipopAndAbove();
        }
    }

    private void startScanForBelowLollipop() throws OraBluetoothException {
        BluetoothAdapter bluetoothAdapter = OraBluetoothManager.getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            throw new OraBluetoothException();
        }
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    /**
     * When checkConfiguration is false, results are ignored and nothing is posted.
     */
    private void checkDevice(final BluetoothDevice device) {
        if (checkConfiguration) {
            handler.postDelayed(
                    () -> {
                        synchronized (LinkScanner.this.lock) {
                            String deviceName = device.getName();
                            String deviceAddress = device.getAddress();
                            // The duplicate test runs after the delay, so repeated results for one
                            // device each post a task, but only the first task to run goes on.
                            if (!foundAddresses.contains(deviceAddress)) {
                                foundAddresses.add(deviceAddress);
                                Timber.tag("ora_scan").d(deviceName + " ");
                                // getName may return null, so it is tested before the match.
                                if (deviceName != null && deviceName.contains(OraConsts.SAFETY_JEWEL_NAME)) {
                                    ConnectToLinkTask connectToLinkTask = new ConnectToLinkTask(deviceAddress,
                                            new CheckIsConfiguredGattCallback(deviceAddress, this));
                                    connectToLinkTask.connect();
                                }
                            }
                        }
                    },
                    CONNECTION_DELAY_MS
            );
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopScanForLollipopAndAbove() {
        BluetoothLeScanner bluetoothLeScanner = OraBluetoothManager.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(scanCallback);
        }
    }

    private void stopScanForBelowLollipop() {
        BluetoothAdapter bluetoothAdapter = OraBluetoothManager.getBluetoothAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    @Override
    public synchronized void onUnconfiguredLinkFound(Link link) {
        if (!unconfiguredLinkFound) {
            if (callback != null) {
                callback.onScanResult(link);
            }
            stopScan();
            unconfiguredLinkFound = true;
        }
    }
}
