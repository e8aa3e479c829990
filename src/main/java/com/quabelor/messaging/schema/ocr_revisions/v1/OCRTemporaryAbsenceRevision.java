/*
 * Immutable revision message for a member's temporary absence. It holds the absence id, start and
 * end dates, the Operation applied, and an optional replacement and group. It is tagged
 * TemporaryAbsenceRevision and passes org, message and time to the base.
 */
package com.quabelor.messaging.schema.ocr_revisions.v1;

import com.quabelor.messaging.schema.revisions.v2.Operation;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.NonNull;

public class OCRTemporaryAbsenceRevision extends OCRRevisionBase {

    // Members
    protected @NonNull final UUID memberId;
    protected @NonNull final UUID temporaryAbsenceId;
    protected @NonNull final Date startDate;
    protected @NonNull final Date endDate;
    protected @NonNull final Operation operation;
    protected final UUID replacementId;
    /**
     * Also optional and may be null.
     */
    protected final UUID groupId;

    /**
     * A builder call may leave replacementId and groupId unset, which stores null; leaving any
     * other value unset throws NullPointerException at build.
     */
    @Builder
    public OCRTemporaryAbsenceRevision(@NonNull UUID memberId, @NonNull UUID temporaryAbsenceId, @NonNull Date startDate, @NonNull Date endDate, @NonNull Operation operation, UUID replacementId, UUID groupId, @NonNull UUID orgId, @NonNull UUID msgId, @NonNull Date at){
        super(OCRRevisionType.TemporaryAbsenceRevision, orgId, msgId, at);
        this.memberId = memberId;
        this.groupId = groupId;
        this.temporaryAbsenceId = temporaryAbsenceId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.operation = operation;
        this.replacementId = replacementId;
    }

    // Properties
    public @NonNull UUID getMemberId(){
        return this.memberId;
    }

    public @NonNull UUID getTemporaryAbsenceId(){
        return this.temporaryAbsenceId;
    }

    public @NonNull Date getStartDate(){
        return this.startDate;
    }

    public @NonNull Date getEndDate(){
        return this.endDate;
    }

    public @NonNull Operation getOperation(){
        return this.operation;
    }

    public UUID getReplacementId() {
        return replacementId;
    }

    public UUID getGroupId() {
        return groupId;
    }
}
