package com.mitebex.apex.audit;

import com.mitebex.apex.services.reportstatus.CallbackType;

/** An audit of a purge of an organization's runtime data: who ran it and what it removed. */
public class PurgeAuditEvent extends AuditEvent {

    private static final long serialVersionUID = 1L;

    private final long organizationId;
    private String initiator;
    private PurgeType purgeType;

    /**
     * The organization is fixed at creation; the initiator and purge type stay null until set.
     */
    public PurgeAuditEvent(long organizationId) {
        this.organizationId = organizationId;
    }

    /** Target name of the person who ran the purge. */
    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public void setPurgeType(PurgeType purgeType) {
        this.purgeType = purgeType;
    }

    /** Purges report to no integration. */
    @Override
    public CallbackType getCallbackType() {
        return null;
    }
}
