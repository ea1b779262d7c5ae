/*
 * Lazily caches the system Bluetooth service, its adapter and the BLE scanner in static fields,
 * each fetched on first request through the application context. The scanner is built from the
 * adapter, which is built from the manager. resetManager clears all three, so the next call
 * fetches them again.
 */
package com.caltara.ora.link;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Build;

import com.caltara.ora.OraApplication;

public class OraBluetoothManager {
	private static BluetoothManager manager;
	private static BluetoothAdapter adapter;
	private static BluetoothLeScanner leScanner;

	public static boolean isBluetoothAvailable() {
		BluetoothAdapter adapter = getBluetoothAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public static BluetoothAdapter getBluetoothAdapter() {
		if (adapter == null) {
			BluetoothManager manager = getBluetoothManager();
			if (manager != null) adapter = manager.getAdapter();
		}
		// The adapter stays cached even while disabled, but callers get null until it is enabled
		// again, so a null result covers both no adapter and Bluetooth turned off.
		return adapter != null && adapter.isEnabled() ? adapter : null;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static BluetoothLeScanner getBluetoothLeScanner() {
		// Once cached, the scanner is returned without checking the adapter again; only
		// resetManager drops it.
		if (leScanner == null) {
			BluetoothAdapter adapter = getBluetoothAdapter();
			if (adapter != null) leScanner = adapter.getBluetoothLeScanner();
		}
		return leScanner;
	}

	private static BluetoothManager getBluetoothManager() {
		if (manager == null)
			manager = (BluetoothManager) OraApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
		return manager;
	}

	public static void resetManager() {
		manager = null;
		adapter = null;
		leScanner = null;
	}
}
