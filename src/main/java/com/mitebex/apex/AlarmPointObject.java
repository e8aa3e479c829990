package com.mitebex.apex;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.FoundationObject;

/**
 * Base of the server's objects: the foundation's logging plus the argument checks they share.
 */
public abstract class AlarmPointObject extends FoundationObject {

    /**
     * Rejects a null argument.
     *
     * @throws AlarmPointInvalidArgumentException when {@code parameter} is null
     */
    protected void ensureValidParameter(Object parameter) {
        if (parameter == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_INI_OBJ));
        }
    }
}
