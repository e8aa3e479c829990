/*
 * Immutable revision message naming a shift and a group, tagged ShiftRevision, with org, message
 * and time held by the base.
 */
package com.quabelor.messaging.schema.ocr_revisions.v1;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.NonNull;

public class OCRShiftRevision extends OCRRevisionBase {
    // Members
    protected @NonNull final UUID shiftId;
    protected @NonNull final UUID groupId;

    /**
     * Every parameter is required, and a null throws NullPointerException from Lombok's inserted
     * check.
     */
    @Builder
    public OCRShiftRevision(@NonNull UUID shiftId, @NonNull UUID groupId, @NonNull UUID orgId, @NonNull UUID msgId, @NonNull Date at){
        super(OCRRevisionType.ShiftRevision, orgId, msgId, at);
        this.shiftId = shiftId;
        this.groupId = groupId;
    }

    // Properties
    public @NonNull UUID getShiftId(){
        return this.shiftId;
    }

    public @NonNull UUID getGroupId(){
        return this.groupId;
    }
}
