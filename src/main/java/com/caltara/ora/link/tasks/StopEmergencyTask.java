/*
 * Queues one write of the BLE_COMMAND_EMERGENCY_STOP bytes to command characteristic
 * d5a976e7-bd61-490a-95ed-771df5452f84. Unlike the save and reset sequences, it has no index reset
 * before it and no wait after it.
 */
package com.caltara.ora.link.tasks;

import com.caltara.ora.OraConsts;
import com.caltara.ora.link.operations.LinkWriteOperation;

/**
 * Durch eine Schreiboperation wird der Alarm gestoppt.
 */
public class StopEmergencyTask extends LinkCommunicationTask
{
    public StopEmergencyTask()
    {
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "d5a976e7-bd61-490a-95ed-771df5452f84",
                        OraConsts.BLE_COMMAND_EMERGENCY_STOP.getBytes()));
    }
}
