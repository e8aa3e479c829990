/*
 * Unchecked XAvroException subtype for schema errors, so callers can catch them apart from other
 * failures.
 */
package com.quabelor.messaging.exception;

public class XAvroSchemaException extends XAvroException {
    public XAvroSchemaException(String message) {
        super(message);
    }
    public XAvroSchemaException(String message, Exception e) {
        super(message, e);
    }
}
