package com.mitebex.apex;

import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.attribute.Validatable;

/**
 * Base of the server's objects: the foundation's logging plus the argument checks they share.
 */
public abstract class AlarmPointObject extends FoundationObject {

    /**
     * Rejects an object that is not fully set up: one that is {@link Validatable} and not valid.
     *
     * @throws AlarmPointIncompleteInitializationException when the object is not valid
     */
    protected void ensureValid() {
        // Only objects that implement Validatable are checked; any other object always passes,
        // whatever its state.
        if (this instanceof Validatable && !((Validatable) this).isValid()) {
            throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_COMP_INI));
        }
    }

    /**
     * Rejects a null argument.
     *
     * @throws AlarmPointInvalidArgumentException when {@code parameter} is null
     */
    protected void ensureValidParameter(Object parameter) {
        // Only null is rejected; empty strings, zero and every other value pass unchecked.
        if (parameter == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_INI_OBJ));
        }
    }
}
