package com.caltara.ora.link.operations;

/**
 * Read request that names only the service and characteristic.
 */
public class LinkReadOperation extends LinkOperation {

    public LinkReadOperation(String serviceUuid, String characteristicUuid) {
        super(serviceUuid, characteristicUuid);
    }
}
