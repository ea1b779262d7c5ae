/*
 * Resets the config index to CONFIG_INDEX_NULL, then reads characteristic
 * a84c6e13-6d68-43c6-9b13-262cfb2b8056, the one the configure tasks write parameter values to. The
 * write is queued first so that it is issued before the read.
 */
package com.caltara.ora.link.tasks;

import com.caltara.ora.link.OraGattAttributes;
import com.caltara.ora.link.operations.LinkReadOperation;
import com.caltara.ora.link.operations.LinkWriteOperation;

/**
 * Der Konfigurationsindex wird zurueckgesetzt und anschliessend der Parameter gelesen.
 */
public class ReadConfigTask extends LinkCommunicationTask
{
    public ReadConfigTask()
    {
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_NULL));

        operations.add(new LinkReadOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "a84c6e13-6d68-43c6-9b13-262cfb2b8056"));
    }
}
