/*
 * Records one change to a group: its id, version, operation, time, the person who made it and the
 * group's state as an embedded Group. It converts to and from an Avro GenericRecord using the same
 * keys on both paths, and hands the nested group and person to their own conversions.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Deprecated
public class GroupRevision implements XAvroGenericRecord
{
    private static final String ID = "id";
    private static final String VERSION = "version";
    private static final String OPERATION = "operation";
    private static final String AT = "at";
    private static final String BY = "by";
    private static final String GROUP = "group";

    private UUID id;
    private UUID version;
    private Operation operation;
    private Date at;
    private PersonReference by;
    private Group group;

    /**
     * Makes a shallow copy, so by, group and the mutable Date at are the same objects as in other.
     */
    public GroupRevision(@NonNull GroupRevision other)
    {
        this.id = other.id;
        this.version = other.version;
        this.operation = other.operation;
        this.at = other.at;
        this.by = other.by;
        this.group = other.group;
    }

    public GroupRevision(@NonNull GenericRecord record)
    {
        id = getSafeUUIDValue(record.get(ID));
        version = getSafeUUIDValue(record.get(VERSION));
        operation = getSafeEnumValue(Operation.class, record.get(OPERATION));
        at = getSafeDateValue(record.get(AT));
        by = getSafeReferenceValue(record.get(BY), PersonReference.class);
        // Unlike by, the group field is required, because a missing value reaches Group's @NonNull
        // record constructor as null and throws NullPointerException.
        group = new Group((GenericRecord) record.get(GROUP));
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // Writes at as epoch milliseconds through getTime(), so at and group must be non-null
        // here, while a null by is written as null.
        return new GenericRecordBuilder(getSchema())
                .set(ID, getId())
                .set(VERSION, getVersion())
                .set(OPERATION, getGenericEnum(getOperation()))
                .set(AT, getAt().getTime())
                .set(BY, getBy() != null ? getBy().getGenericRecord() : null)
                .set(GROUP, getGroup().getGenericRecord())
                .build();
    }
}
