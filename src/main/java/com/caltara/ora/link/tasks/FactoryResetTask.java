package com.caltara.ora.link.tasks;

import com.caltara.ora.OraConsts;
import com.caltara.ora.link.operations.LinkWriteOperation;

/**
 * Durch eine Schreiboperation wird der Befehl zur Zuruecksetzung auf Werkseinstellungen gesendet.
 */
public class FactoryResetTask extends LinkCommunicationTask
{
    /**
     * Only the factory-default command is sent. No save, wait or reset is queued after it.
     */
    public FactoryResetTask()
    {
        operations.add(new LinkWriteOperation("912f3151-8865-0dae-b043-c83740603f8f",
                        "d5a976e7-bd61-490a-95ed-771df5452f84",
                        OraConsts.BLE_COMMAND_FACTORY_RESET.getBytes()));
    }
}
