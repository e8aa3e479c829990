package com.quabelor.springboot.common.exceptions;

import org.springframework.context.support.DefaultMessageSourceResolvable;

/**
 * A message code with its arguments, resolved through a MessageSource.
 */
public class ResolvableMessage extends DefaultMessageSourceResolvable {

    private static final long serialVersionUID = 1L;

    public ResolvableMessage(final String code, final Object... arguments) {
        // The single code goes in a one-element array, the form the Spring superclass takes codes
        // in.
        super(new String[] {code}, arguments);
    }
}
