package com.mitebex.apex.services.reportstatus.audit;

/** A group as a callback reports it. */
public class GroupReference extends RecipientReference {

    private static final long serialVersionUID = 1L;

    public GroupReference() {
        // Adds no fields; only the recipient type GROUP tells it apart.
        super(RecipientType.GROUP);
    }
}
