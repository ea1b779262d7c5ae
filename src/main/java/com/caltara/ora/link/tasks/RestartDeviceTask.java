/*
 * Queues an index reset, the device-reset command and a wait. These are the same three operations
 * that end ConfigureLinkPostBTCTask, but here no parameter writes or flash save come first.
 */
package com.caltara.ora.link.tasks;

import com.caltara.ora.OraConsts;
import com.caltara.ora.link.OraGattAttributes;
import com.caltara.ora.link.operations.LinkWaitOperation;
import com.caltara.ora.link.operations.LinkWriteOperation;

/**
 * Durch eine Reihe von Schreiboperationen wird der Link zurueckgesetzt.
 */
public class RestartDeviceTask extends LinkCommunicationTask
{
    public RestartDeviceTask()
    {
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                        OraGattAttributes.CONFIG_INDEX_NULL));
        // The reset command goes to the command characteristic only after the index reset queued
        // just before it.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "d5a976e7-bd61-490a-95ed-771df5452f84",
                        OraConsts.BLE_COMMAND_DEVICE_RESET.getBytes()));

        // As the last element, this wait is the final operation returned before popNextOperation
        // yields null.
        super.operations.add(new LinkWaitOperation());  // Zeit geben um den Reset auszuführen
    }
}
