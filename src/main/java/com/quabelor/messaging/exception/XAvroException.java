/*
 * Unchecked base exception for messaging errors, built from a message and an optional cause.
 */
package com.quabelor.messaging.exception;

public class XAvroException extends RuntimeException {
    public XAvroException(String message) {
        super(message);
    }
    public XAvroException(String message, Exception e) {
        super(message, e);
    }
}
