/*
 * Maps a revision record (id, version, operation, timestamp, optional author and the group
 * supervisor it concerns) to and from an Avro GenericRecord. The GenericRecord constructor reads
 * each field by name through the interface's safe converters and hands the nested supervisor to
 * its own constructor. getGenericRecord writes the same names back against getSchema().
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

@SuppressWarnings("Duplicates")
@Builder
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Deprecated
public class GroupSupervisorRevision implements XAvroGenericRecord {

    /**
     * Avro field names shared by the reading constructor and getGenericRecord, so renaming one
     * changes the field in both directions.
     */
    private static final String ID = "id";
    private static final String VERSION = "version";
    private static final String OPERATION = "operation";
    private static final String AT = "at";
    private static final String BY = "by";
    private static final String GROUP_SUPERVISOR = "groupSupervisor";

    @Getter @Setter
    private UUID id;
    @Getter @Setter
    private UUID version;
    @Getter @Setter
    private Operation operation;
    @Getter @Setter
    private Date at;
    @Getter @Setter
    private PersonReference by;
    @Getter @Setter
    private GroupSupervisor groupSupervisor;

    public GroupSupervisorRevision(@NonNull GroupSupervisorRevision other) {
        this.id = other.id;
        this.version = other.version;
        this.operation = other.operation;
        this.at = other.at;
        this.by = other.by;
        this.groupSupervisor = other.groupSupervisor;
    }

    public GroupSupervisorRevision(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get(ID));
        this.version = getSafeUUIDValue(record.get(VERSION));
        this.operation = getSafeEnumValue(Operation.class, record.get(OPERATION));
        this.at = getSafeDateValue(record.get(AT));
        this.by = getSafeReferenceValue(record.get(BY), PersonReference.class);
        // The nested value is cast straight to GenericRecord, with no null guard like the one
        // applied to by.
        this.groupSupervisor = new GroupSupervisor((GenericRecord) record.get(GROUP_SUPERVISOR));
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
            .set(ID, getId())
            .set(VERSION, getVersion())
            .set(OPERATION, getGenericEnum(getOperation()))
            .set(AT, getAt().getTime())
            .set(BY,getBy() != null ? getBy().getGenericRecord() : null)
            .set(GROUP_SUPERVISOR, getGroupSupervisor().getGenericRecord())
            .build();
    }
}
