/*
 * Builds five writes to one service and adds them, in order, to the inherited operations list,
 * which must exist once super() returns. The writes alternate between two characteristics. Writes
 * to the first take CONFIG_INDEX_ constants, and writes to the second take BLE_CONNECTION_TIME_
 * constants. The sequence is advertise-on with connection time on, then advertise-off with
 * connection time off, and it ends by writing CONFIG_INDEX_NULL.
 */
package com.caltara.ora.link.tasks;

import com.caltara.ora.OraConsts;
import com.caltara.ora.link.OraGattAttributes;
import com.caltara.ora.link.operations.LinkWriteOperation;

public class ConfigureEmergencyDoneTask extends LinkCommunicationTask {

    public ConfigureEmergencyDoneTask() {
        super();
        operations.add(new LinkWriteOperation(
                "912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_BLE_ADVERTISE_ON));
        operations.add(new LinkWriteOperation(
                "912f3151-8865-0dae-b043-c83740603f8f",
                "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                OraConsts.BLE_CONNECTION_TIME_ON));
        operations.add(new LinkWriteOperation(
                "912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_BLE_ADVERTISE_OFF));
        // This write uses BLE_CONNECTION_TIME_OFF, and it is the only one that differs from
        // ConfigureEmergencyStartedTask.
        operations.add(new LinkWriteOperation(
                "912f3151-8865-0dae-b043-c83740603f8f",
                "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                OraConsts.BLE_CONNECTION_TIME_OFF));
        operations.add(new LinkWriteOperation(
                "912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_NULL));
    }
}
