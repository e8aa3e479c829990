package com.mitebex.apex.services.reportstatus;

import java.io.Serializable;
import java.util.UUID;

/**
 * A callback an integration registered on an event: the kind of callback, and for a response
 * callback the response choice it waits for (none: every response).
 */
public class Callback implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long integrationId;
    private final CallbackType callbackType;
    /**
     * Null when the callback waits on no single response choice; every response then matches.
     */
    private final UUID responseChoiceId;
    /**
     * Not final and not a constructor argument: it stays null until setFlowTrace is called.
     */
    private String flowTrace;

    public Callback(long integrationId, CallbackType callbackType, UUID responseChoiceId) {
        this.integrationId = integrationId;
        this.callbackType = callbackType;
        this.responseChoiceId = responseChoiceId;
    }

    public long getIntegrationId() {
        return integrationId;
    }

    public CallbackType getCallbackType() {
        return callbackType;
    }

    /**
     * A callback whose type is null is not a response.
     */
    public boolean isResponse() {
        return callbackType == CallbackType.RESPONSE;
    }

    public UUID getResponseChoiceId() {
        return responseChoiceId;
    }

    /** The trace of the event's flow, sent only to integrations built with the flow designer. */
    public String getFlowTrace() {
        return flowTrace;
    }

    public void setFlowTrace(String flowTrace) {
        this.flowTrace = flowTrace;
    }
}
