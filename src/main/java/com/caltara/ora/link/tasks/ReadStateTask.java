/*
 * Resets the config index to CONFIG_INDEX_NULL, then reads characteristic
 * 36a24f85-6171-41d0-9e1a-bec53ed8681c, which no write task here targets. The list is drained head
 * first, so the write is issued before the read.
 */
package com.caltara.ora.link.tasks;

import com.caltara.ora.link.OraGattAttributes;
import com.caltara.ora.link.operations.LinkReadOperation;
import com.caltara.ora.link.operations.LinkWriteOperation;

/**
 * Der Konfigurationsindex wird zurueckgesetzt und anschliessend der Status gelesen.
 */
public class ReadStateTask extends LinkCommunicationTask
{
    public ReadStateTask()
    {
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_NULL));

        operations.add(new LinkReadOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "36a24f85-6171-41d0-9e1a-bec53ed8681c"));
    }
}
