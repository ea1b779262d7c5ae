/*
 * Write request that adds the bytes to store; LinkOperator sets them on the characteristic only
 * when the write is dequeued.
 */
package com.caltara.ora.link.operations;

public class LinkWriteOperation extends LinkOperation {

    private final byte[] writeValue;

    public LinkWriteOperation(String serviceUuid, String characteristicUuid, byte[] writeValue) {
        super(serviceUuid, characteristicUuid);
        this.writeValue = writeValue;
    }

    public byte[] getWriteValue() {
        return writeValue;
    }
}
