/*
 * Checked exception with a fixed message saying Bluetooth is unavailable.
 */
package com.caltara.ora.link;

public class OraBluetoothException extends Exception {
	public OraBluetoothException() {
		super("Bluetooth is currently unavailable");
	}
}
