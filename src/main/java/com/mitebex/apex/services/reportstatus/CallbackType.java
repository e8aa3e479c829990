package com.mitebex.apex.services.reportstatus;

/**
 * The kinds of callback an integration can subscribe to for its events; the type name is the key
 * under which an event's callbacks are grouped.
 */
public enum CallbackType {
    /**
     * Constants serialize by name, so renaming one stops earlier serialized callbacks from reading
     * back. The type strings are the grouping keys.
     */
    STATUS("status"),
    DELIVERYSTATUS("deliveryStatus"),
    RESPONSE("response"),
    ESCALATION("escalation"),
    ANNOTATION("annotation"),
    TARGETEDRECIPIENTFAILURE("targetedRecipientFailure");

    private final String type;

    CallbackType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
