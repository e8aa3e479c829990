/*
 * Records one change to a ShiftMember, with its id, version, time, acting person and operation. It
 * implements XAvroGenericRecord directly instead of extending RevisionBase. An instance can be
 * built, copied from another revision, read from a GenericRecord, or written back to one with
 * matching field names, with the ShiftMember and PersonReference nested as records of their own.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Deprecated
@EqualsAndHashCode
@Getter @Setter
@NoArgsConstructor
public class ShiftMemberRevision implements XAvroGenericRecord
{
    private UUID id;
    /**
     * version is a second UUID kept apart from id and read back through the same UUID helper.
     */
    private UUID version;
    private Date at;
    private PersonReference by;
    private Operation operation;
    private ShiftMember shiftMember;

    @Builder
    public ShiftMemberRevision(UUID id, UUID version, Date at, PersonReference by, Operation operation, ShiftMember shiftMember)
    {
        this.id = id;
        this.version = version;
        this.at = at;
        this.by = by;
        this.operation = operation;
        this.shiftMember = shiftMember;
    }

    public ShiftMemberRevision(@NonNull ShiftMemberRevision rhs)
    {
        // The fields are copied directly, so the at, by and shiftMember objects are shared with
        // rhs, not duplicated.
        this.id = rhs.id;
        this.version = rhs.version;
        this.at = rhs.at;
        this.by = rhs.by;
        this.operation = rhs.operation;
        this.shiftMember = rhs.shiftMember;
    }

    public ShiftMemberRevision(@NonNull GenericRecord record)
    {
        id = getSafeUUIDValue(record.get("id"));
        version = getSafeUUIDValue(record.get("version"));
        at = getSafeDateValue(record.get("at"));
        by = getSafeReferenceValue(record.get("by"), PersonReference.class);
        operation = getSafeEnumValue(Operation.class, record.get("operation"));
        shiftMember = getSafeReferenceValue(record.get("shiftMember"), ShiftMember.class);
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // at must be set before this is called, because getTime is called on it without a check;
        // by and shiftMember may be null and are then written as null.
        return new GenericRecordBuilder(getSchema())
            .set("id", getId())
            .set("version", getVersion())
            .set("at", getAt().getTime())
            .set("by", getBy() != null ? getBy().getGenericRecord() : null)
            .set("operation", getGenericEnum(getOperation()))
            .set("shiftMember", getShiftMember() != null ? getShiftMember().getGenericRecord() : null)
            .build();
    }
}
