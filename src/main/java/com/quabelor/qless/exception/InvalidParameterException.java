/*
 * Unchecked exception that the job classes throw when a required argument is empty, such as a
 * queue name or job id, so callers need not declare it.
 */
package com.quabelor.qless.exception;

/**
 * Invalid parameter exception:
 */
public class InvalidParameterException extends RuntimeException {

    /**
     * Constructor
     */
    public InvalidParameterException() {
        super();
    }

    /**
     * Constructor
     *
     * @param msg
     */
    public InvalidParameterException(String msg) {
        super(msg);
    }

    /**
     * Constructor
     *
     * @param wrappedException
     */
    public InvalidParameterException(Throwable wrappedException) {
        super(wrappedException);
    }

    /**
     * Constructor
     *
     * @param msg
     * @param wrappedException
     */
    public InvalidParameterException(String msg, Throwable wrappedException) {
        super(msg, wrappedException);
    }
    /**
     * Fixed serialization id, so serialized instances keep matching this class.
     */
    private static final long serialVersionUID = -7227304519199253328L;
}
