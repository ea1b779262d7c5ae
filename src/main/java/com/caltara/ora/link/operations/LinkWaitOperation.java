package com.caltara.ora.link.operations;

/**
 * Operation built with no caller-supplied service or characteristic UUID.
 */
public class LinkWaitOperation extends LinkOperation {

    public LinkWaitOperation() {
        super("", "");
    }
}
