/*
 * Queues a single read of the standard Battery Level characteristic (0x2A19) in the Battery
 * Service (0x180F). Both UUIDs are built on the Bluetooth base UUID.
 */
package com.caltara.ora.link.tasks;

import com.caltara.ora.link.operations.LinkReadOperation;

/**
 * Durch eine Leseoperation wird das Batterieniveau gelesen.
 */
public class ReadBatteryTask extends LinkCommunicationTask
{
    public ReadBatteryTask()
    {
        operations.add(new LinkReadOperation("0000180F-0000-1000-8000-00805f9b34fb",
                "00002a19-0000-1000-8000-00805f9b34fb"));
    }
}
