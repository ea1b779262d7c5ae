package com.caltara.ora.pushnotifications;

/**
 * This enumeration represents the different types of push notifications.
 */
public enum NotificationType {
    /**
     * Represents an emergency push notification.
     */
    EMERGENCY ("emergency"),
    /**
     * Represents a location push notification.
     */
    LOCATION ("location"),
    /**
     * Represents a message push notification.
     */
    MESSAGE ("message");

    /**
     * A string value for the notification type used by
     * the Ora server.
     */
    public String serverValue;

    NotificationType(String type) {
        serverValue = type;
    }

    /**
     * Gets a NotificationType object from a corresponding server
     * notification type value.
     *
     * @param serverValue the string push notification type value used by the Ora server
     * @return the NotificationType object representing the value
     * @throws IllegalArgumentException if the notification type is invalid
     */
    public static NotificationType getNotifTypeFromServer(String serverValue) {
        for (NotificationType type : NotificationType.values()) {
            // Matching is exact and case-sensitive; a null serverValue throws NullPointerException
            // here.
            if (serverValue.equals(type.serverValue)) {
                return type;
            }
        }
        // Unknown types throw; the push receiver catches this exception and drops the
        // notification.
        throw new IllegalArgumentException();
    }
}
