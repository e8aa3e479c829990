/*
 * Subtype for invalid-state errors, so callers can catch it apart from the general client
 * exception.
 */
package com.quabelor.kafka.client.exception;

public class CustomerDcInvalidStateException extends CustomerDcClientException {

    public CustomerDcInvalidStateException(String message, Exception e) {
        super(message, e);
    }

    public CustomerDcInvalidStateException(String message) {
        super(message);
    }
}
