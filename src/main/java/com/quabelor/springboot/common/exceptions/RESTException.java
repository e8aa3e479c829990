/*
 * Base for unchecked REST exceptions. Each subclass fixes the HTTP status, and the constructors
 * only set the message and an optional cause.
 */
package com.quabelor.springboot.common.exceptions;

import org.springframework.http.HttpStatus;

/**
 * An error a REST service answers with the HTTP status of {@link #getStatus()}.
 */
public abstract class RESTException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    protected RESTException(final String defaultMessage) {
        super(defaultMessage);
    }

    protected RESTException(final String defaultMessage, final Exception cause) {
        super(defaultMessage, cause);
    }

    protected RESTException(final ResolvableMessage message) {
        // The default text is preferred. When it is null, the message code itself becomes the
        // exception message.
        super(message.getDefaultMessage() != null ? message.getDefaultMessage() : message.getCode());
    }

    public abstract HttpStatus getStatus();
}
