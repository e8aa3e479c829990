package com.quabelor.revisions.listener;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

/**
 * Receives the revisions of the revisions topic that its {@link RevisionSelector} accepts.
 */
public interface RevisionListener {

    /**
     * Called only for revisions the paired selector accepted, with the revision's organization.
     */
    void acceptRevision(UUID organizationId, XAvroGenericRecord revision);
}
