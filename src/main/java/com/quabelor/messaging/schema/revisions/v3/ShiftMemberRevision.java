/*
 * Wraps one ShiftMember in a revision record. RevisionBase handles the shared revision fields, and
 * this class adds the nested shift member under the "shiftMember" field. The single-argument
 * constructor sets only the shift member and leaves the base fields to RevisionBase's no-argument
 * constructor.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;
import com.quabelor.messaging.schema.revisions.v2.ShiftMember;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

@EqualsAndHashCode(callSuper = true)
public class ShiftMemberRevision extends RevisionBase {
    private static final String SHIFT_MEMBER_FIELD = "shiftMember";

    private ShiftMember shiftMember;

    public ShiftMemberRevision(@NonNull ShiftMemberRevision template) {
        super(template);
        // Shares the template's ShiftMember object rather than copying it.
        this.shiftMember = template.shiftMember;
    }

    public ShiftMemberRevision(@NonNull GenericRecord genericRecord) {
        super(genericRecord);
        this.shiftMember = getSafeReferenceValue(genericRecord.get(SHIFT_MEMBER_FIELD), ShiftMember.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        // Unlike ResponseRevision, a missing shift member is passed to the builder as null rather
        // than failing here.
        return getGenericRecordBuilder()
                .set(SHIFT_MEMBER_FIELD, (getShiftMember() != null ? getShiftMember().getGenericRecord() : null))
                .build();
    }

    public static ShiftMemberRevisionBuilder builder() {
        return new ShiftMemberRevisionBuilder();
    }

    /**
     * The shift member to revise
     */
    public ShiftMember getShiftMember() {
        return shiftMember;
    }

    public void setShiftMember(ShiftMember shiftMember) {
        this.shiftMember = shiftMember;
    }

    @Builder
    public ShiftMemberRevision(UUID id, Date at, Long sequence, Operation operation, PersonReference by, @NonNull ShiftMember shiftMember) {
        super(id, at, sequence, operation, by);
        this.shiftMember = shiftMember;
    }

    public ShiftMemberRevision(ShiftMember shiftMember) {
        this.shiftMember = shiftMember;
    }

    public ShiftMemberRevision() {
    }
}
