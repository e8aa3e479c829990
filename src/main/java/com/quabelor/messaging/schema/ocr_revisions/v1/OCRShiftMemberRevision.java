/*
 * Immutable revision message tying a recipient to a shift and a group, tagged ShiftMemberRevision;
 * org, message and time are passed up to the base.
 */
package com.quabelor.messaging.schema.ocr_revisions.v1;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.NonNull;

public class OCRShiftMemberRevision extends OCRRevisionBase {

    // Members
    protected @NonNull final UUID shiftId;
    protected @NonNull final UUID recipientId;
    protected @NonNull final UUID groupId;

    /**
     * Lombok null checks cover all six parameters, and the three own ids are stored only after the
     * base constructor has run.
     */
    @Builder
    public OCRShiftMemberRevision(@NonNull UUID shiftId, @NonNull UUID recipientId, @NonNull UUID groupId, @NonNull UUID orgId, @NonNull UUID msgId, @NonNull Date at){
        super(OCRRevisionType.ShiftMemberRevision, orgId, msgId, at);
        this.shiftId = shiftId;
        this.recipientId = recipientId;
        this.groupId = groupId;
    }

    // Properties
    public @NonNull UUID getShiftId(){
        return this.shiftId;
    }

    public @NonNull UUID getRecipientId(){
        return this.recipientId;
    }

    public @NonNull UUID getGroupId(){
        return this.groupId;
    }
}
