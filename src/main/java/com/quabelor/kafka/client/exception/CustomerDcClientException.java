/*
 * Unchecked exception with a message and an optional cause, so callers need not declare it.
 */
package com.quabelor.kafka.client.exception;

public class CustomerDcClientException extends RuntimeException {

    public CustomerDcClientException(String message, Exception e) {
        super(message, e);
    }

    public CustomerDcClientException(String message) {
        super(message);
    }
}
