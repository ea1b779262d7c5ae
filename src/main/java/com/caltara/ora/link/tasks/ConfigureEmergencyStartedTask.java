/*
 * Builds the same five-write sequence as ConfigureEmergencyDoneTask, added in order to the
 * inherited operations list. The writes alternate between a characteristic given CONFIG_INDEX_
 * constants and one given BLE_CONNECTION_TIME_ constants: advertise-on with connection time on,
 * then advertise-off, then a closing CONFIG_INDEX_NULL. The operations list must exist once
 * super() returns.
 */
package com.caltara.ora.link.tasks;

import com.caltara.ora.OraConsts;
import com.caltara.ora.link.OraGattAttributes;
import com.caltara.ora.link.operations.LinkWriteOperation;

public class ConfigureEmergencyStartedTask extends LinkCommunicationTask {

    public ConfigureEmergencyStartedTask() {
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
        // The advertise-off pair here takes BLE_CONNECTION_TIME_OFF_EMERGENCY instead of
        // BLE_CONNECTION_TIME_OFF, and this is the only difference between the two tasks.
        operations.add(new LinkWriteOperation(
                "912f3151-8865-0dae-b043-c83740603f8f",
                "a84c6e13-6d68-43c6-9b13-262cfb2b8056",
                OraConsts.BLE_CONNECTION_TIME_OFF_EMERGENCY));
        operations.add(new LinkWriteOperation(
                "912f3151-8865-0dae-b043-c83740603f8f",
                "7818756b-80fb-68f2-8782-4bcbbabc1d90",
                OraGattAttributes.CONFIG_INDEX_NULL));
    }
}
