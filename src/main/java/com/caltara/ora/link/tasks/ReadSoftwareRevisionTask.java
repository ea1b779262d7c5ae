/*
 * Queues a single read of the Software Revision String characteristic (0x2A28) in the standard
 * Device Information Service (0x180A).
 */
package com.caltara.ora.link.tasks;

import com.caltara.ora.link.operations.LinkReadOperation;

/**
 * Durch eine Leseoperation wird die Softwareversion gelesen.
 */
public class ReadSoftwareRevisionTask extends LinkCommunicationTask
{
    public ReadSoftwareRevisionTask()
    {
        operations.add(new LinkReadOperation("0000180a-0000-1000-8000-00805f9b34fb",
                "00002a28-0000-1000-8000-00805f9b34fb"));
    }
}
