package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessage;

/** A system health message injected into the message bus. */
public class SystemHealthMessage extends MessageBusMessage {

    /**
     * Carries no fields; only the type is meaningful.
     */
    private static final long serialVersionUID = 1L;
}
