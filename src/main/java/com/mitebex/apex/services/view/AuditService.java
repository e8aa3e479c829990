package com.mitebex.apex.services.view;

import com.mitebex.apex.audit.AuditEvent;

/**
 * Records audit events; teams receive it from the container.
 */
public interface AuditService {

    /** Stores the audit event, new or changed. */
    void saveOrUpdateAuditEvent(AuditEvent auditEvent);
}
