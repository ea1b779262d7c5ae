/*
 * Maps each alert timer phase to a fixed integer id and looks a phase up again by that id.
 */
package com.caltara.ora.models;

public enum AlertTimerState {
    ALERT_NOT_STARTED(1),
    ALERT_ONGOING(2),
    ALERT_PAUSED(3),
    ALERT_FINISHED(4);

    public int id;

    AlertTimerState(int id) {
        this.id = id;
    }

    /**
     * Scans the values in order; an unknown id, such as 0, gives null.
     */
    public static AlertTimerState getAlertStateFromId(int id) {
        for (AlertTimerState alertTimerState : AlertTimerState.values()) {
            if (alertTimerState.id == id) {
                return alertTimerState;
            }
        }
        return null;
    }
}
