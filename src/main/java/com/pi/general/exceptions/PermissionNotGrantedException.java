/*
 * Checked exception whose message becomes the permission error dialog's text.
 */
package com.pi.general.exceptions;

public class PermissionNotGrantedException extends Exception {
    public PermissionNotGrantedException(String message) {
        super(message);
    }
}
