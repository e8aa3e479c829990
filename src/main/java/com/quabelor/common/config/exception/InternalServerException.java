/*
 * Exception type whose only addition to RESTException is reporting HTTP 500 through getStatus; its
 * three constructors hand a default message, a message with a cause, or a ResolvableMessage
 * straight to the superclass.
 */
package com.quabelor.common.config.exception;

import com.quabelor.springboot.common.exceptions.RESTException;
import com.quabelor.springboot.common.exceptions.ResolvableMessage;

import org.springframework.http.HttpStatus;

public class InternalServerException extends RESTException {

    private static final long serialVersionUID = 1L;

    public InternalServerException(final String defaultMessage)
    {
        super(defaultMessage);
    }

    public InternalServerException(final String defaultMessage, final Exception cause)
    {
        super(defaultMessage, cause);
    }

    public InternalServerException(final ResolvableMessage message)
    {
        super(message);
    }

    @Override
    public HttpStatus getStatus() {
        return HttpStatus.INTERNAL_SERVER_ERROR;
    }

}
