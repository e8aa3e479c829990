package com.quabelor.revisions.listener;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

/**
 * Chooses the revisions that a {@link RevisionListener} receives.
 */
public interface RevisionSelector {

    /**
     * True passes the revision to the listener. False keeps it away from that listener.
     */
    boolean isInterestedInRevision(UUID organizationId, XAvroGenericRecord revision);
}
