package com.quabelor.revisions;

import java.util.UUID;

/**
 * A model object whose revision records carry the organization it belongs to and who changed it.
 */
public interface AuditServiceRevisionableChangeCaptureObject {
    /**
     * The organization the revision record is filed under.
     */
    UUID getOrgUuid();

    void setOrgUuid(UUID orgUuid);

    /**
     * The user who made the change, kept with the revision.
     */
    UUID getUpdatedByUuid();

    void setUpdatedByUuid(UUID updatedByUuid);
}
