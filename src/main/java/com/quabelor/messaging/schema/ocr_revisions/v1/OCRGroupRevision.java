/*
 * Immutable revision message carrying one group id, tagged GroupRevision; org, message and time
 * live in the base.
 */
package com.quabelor.messaging.schema.ocr_revisions.v1;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.NonNull;

public class OCRGroupRevision extends OCRRevisionBase {

    // Members
    protected @NonNull final UUID groupId;

    /**
     * Lombok inserts null checks for these parameters, so a null argument throws
     * NullPointerException.
     */
    @Builder
    public OCRGroupRevision(@NonNull UUID groupId, @NonNull UUID orgId, @NonNull UUID msgId, @NonNull Date at){
        super(OCRRevisionType.GroupRevision, orgId, msgId, at);
        this.groupId = groupId;
    }

    // Properties
    public @NonNull UUID getGroupId(){
        return this.groupId;
    }
}
