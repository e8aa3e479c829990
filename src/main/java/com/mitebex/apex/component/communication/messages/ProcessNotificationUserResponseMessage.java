package com.mitebex.apex.component.communication.messages;

/** A response given by a user, made from the response message the device engine reported. */
public class ProcessNotificationUserResponseMessage extends ProcessNotificationResponseMessage {

    private static final long serialVersionUID = 1L;

    public ProcessNotificationUserResponseMessage(ProcessNotificationResponseMessage message) {
        // Every field comes from the reported message unchanged; only the type differs.
        super(message);
    }
}
