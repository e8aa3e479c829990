/*
 * Marks a REST failure as not found: the exception carries only the given message, and getStatus
 * always reports HTTP 404.
 */
package com.quabelor.springboot.common.exceptions;

import org.springframework.http.HttpStatus;

/**
 * REST exception that reports HTTP 404.
 */
public class NotFoundException extends RESTException {

    private static final long serialVersionUID = 1L;

    public NotFoundException(final String defaultMessage) {
        super(defaultMessage);
    }

    @Override
    public HttpStatus getStatus() {
        return HttpStatus.NOT_FOUND;
    }
}
