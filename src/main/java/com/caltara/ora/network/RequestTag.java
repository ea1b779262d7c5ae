package com.caltara.ora.network;

/**
 * Marks the requests of one screen or task, so they can be cancelled together; tags compare by
 * identity.
 */
public class RequestTag {
}
