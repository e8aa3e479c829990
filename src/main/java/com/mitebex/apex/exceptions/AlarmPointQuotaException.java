package com.mitebex.apex.exceptions;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.LogMessages;

/**
 * Thrown when a call would take an organization past one of its quotas.
 */
public class AlarmPointQuotaException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    public AlarmPointQuotaException(LogMessages message, Object... args) {
        // The stored message is FormattedLogging's rendering of the log message with args; no
        // cause is kept.
        super(FormattedLogging.format(message.getLogMessage(), args));
    }
}
