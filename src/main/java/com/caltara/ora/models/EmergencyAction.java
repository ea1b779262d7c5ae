/*
 * Names the emergency events exchanged with the server, each carrying the exact wire string used
 * for them.
 */
package com.caltara.ora.models;

public enum EmergencyAction {
    START("start"),
    CANCEL("cancel"),
    SENIOR_RECEIVED_CALL("senior_received_phone_call"),
    SENIOR_ANSWERED_CALL("senior_answered_phone_call"),
    SENIOR_IGNORED_CALL("senior_disconnected_phone_call"),
    LOVED_ONE_CALLED_SENIOR("love_one_calling_senior"),
    LOVED_ONE_CALLED_911("love_one_calling_911"),
    SENIOR_CALLED_911("senior_calling_911");

    public String serverValue;

    EmergencyAction(String serverValue) {
        this.serverValue = serverValue;
    }

    /**
     * Exact, case-sensitive match on the wire string; an unknown or null value gives null rather
     * than throwing.
     */
    public static EmergencyAction getEmergencyActionFromServerValue(String serverValue) {
        for (EmergencyAction emergencyAction : EmergencyAction.values()) {
            if (emergencyAction.serverValue.equals(serverValue)) {
                return emergencyAction;
            }
        }
        return null;
    }
}
