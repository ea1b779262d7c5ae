/*
 * Separates direct messages from messages to the whole support network, each with a fixed integer
 * id.
 */
package com.caltara.ora.models;

public enum OraMessageType {
    ONE_TO_ONE(0),
    SUPPORT_NETWORK(1);

    public int id;

    OraMessageType(int id) {
        this.id = id;
    }
}
