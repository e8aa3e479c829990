package com.mitebex.apex.exceptions;

/**
 * Thrown when a server on the network, such as an LDAP server, cannot be reached.
 */
public class AlarmPointNetworkException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    public AlarmPointNetworkException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying connection failure as the cause of this exception.
     */
    public AlarmPointNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
