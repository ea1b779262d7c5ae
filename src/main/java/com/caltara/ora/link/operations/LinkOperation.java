/*
 * Base for one GATT request, holding the service and characteristic UUID strings that LinkOperator
 * resolves on the connected device; LinkWriteOperation also carries a value.
 */
package com.caltara.ora.link.operations;

import java.io.Serializable;

public abstract class LinkOperation implements Serializable {

    protected final String serviceUuid;
    protected final String characteristicUuid;

    public LinkOperation(String serviceUuid, String characteristicUuid) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public String getCharacteristicUuid() {
        return characteristicUuid;
    }
}
