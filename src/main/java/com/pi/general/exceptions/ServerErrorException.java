/*
 * Unchecked exception carrying only a server error message.
 */
package com.pi.general.exceptions;

public class ServerErrorException extends RuntimeException {

    public ServerErrorException(String message) {
        super(message);
    }
}
