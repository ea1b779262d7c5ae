package com.caltara.ora.link.test;

import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.link.gatt.EmergencyTestGattCallback;
import com.caltara.ora.link.tasks.ConnectToLinkTask;
import com.caltara.ora.models.link.Link;

/**
 * Runs the emergency test of a Link: connects with EmergencyTestGattCallback, which waits for the
 * button to be pressed and stops the emergency, then announces INTENT_EMERGENCY_RECEIVED.
 */
public class EmergencyTester {

    private final Link link;
    private boolean emergencyReceived;

    public EmergencyTester(Link link) {
        this.link = link;
    }

    public void testEmergency() {
        new ConnectToLinkTask(link.getAddress(), new EmergencyTestGattCallback(this)).connect();
    }

    public boolean isEmergencyReceived() {
        return emergencyReceived;
    }

    public void setEmergencyReceived() {
        emergencyReceived = true;
        OraApplication.getInstance().sendBroadcast(OraConsts.INTENT_EMERGENCY_RECEIVED);
    }
}
