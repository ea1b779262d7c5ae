/*
 * Pairs a link's GATT callback with its open connection, so the service can cancel an emergency or
 * close the connection through one handle.
 */
package com.caltara.ora.link.communication;

import android.bluetooth.BluetoothGatt;

import com.caltara.ora.link.gatt.LinkCycleGattCallback;

public class LinkConnection {
	private final LinkCycleGattCallback callback;
	private final BluetoothGatt gatt;

	public LinkConnection(LinkCycleGattCallback callback, BluetoothGatt gatt) {
		this.callback = callback;
		this.gatt = gatt;
	}

	public void cancelEmergency() {
		callback.cancelEmergency();
	}

	public void closeConnection() {
		callback.closeConnection(gatt);
	}
}
