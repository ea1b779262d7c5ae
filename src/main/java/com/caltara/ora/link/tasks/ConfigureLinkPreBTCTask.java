/*
 * Queues four GATT writes and a wait that set and store only the maximum BLE connection time. The
 * writes are the index, BLE_CONNECTION_TIME_MAX_SETUP, an index reset to CONFIG_INDEX_NULL and the
 * save-to-flash command. Unlike ConfigureLinkPostBTCTask, no reset command follows the save.
 */
package com.caltara.ora.link.tasks;

import com.caltara.ora.OraConsts;
import com.caltara.ora.link.OraGattAttributes;
import com.caltara.ora.link.operations.LinkWaitOperation;
import com.caltara.ora.link.operations.LinkWriteOperation;

/**
 * Durch eine Reihe von Schreiboperationen wird die maximale BLE-Verbindungszeit gesetzt
 * und im Flash gespeichert.
 */
public class ConfigureLinkPreBTCTask extends LinkCommunicationTask
{
    public ConfigureLinkPreBTCTask()
    {
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_BLE_MAX_CONNECTION_TIME));
        // ConfigureLinkPostBTCTask later writes BLE_CONNECTION_TIME_MAX_CYCLE to this same index,
        // overwriting this value.
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                OraConsts.BLE_CONNECTION_TIME_MAX_SETUP));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_NULL));
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                "d5a976e7-bd61-490a-95ed-771df5452f84",
                OraConsts.BLE_COMMAND_SAVE_PARAM_FLASH.getBytes()));

        super.operations.add(new LinkWaitOperation());  // Zeit geben um die Konfigurationen auszuführen
    }
}
