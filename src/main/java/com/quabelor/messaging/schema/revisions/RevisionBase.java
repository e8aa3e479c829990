/*
 * Holds the fields every revision record shares (id, operation, timestamp, sequence number and the
 * acting person) and converts them to and from Avro generic records. Subclasses pass these fields
 * up through super and add their own payload by extending the builder from
 * getGenericRecordBuilder. Lombok's all-arguments constructor takes the fields in declaration
 * order (id, at, sequence, operation, by), and subclasses depend on that order. The name constants
 * give each field one spelling for both reading and writing.
 */
package com.quabelor.messaging.schema.revisions;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;

import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * The base for all revision types.
 */
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
public abstract class RevisionBase implements XAvroGenericRecord {

    private static final String ID_FIELD = "id";

    private static final String OPERATION_FIELD = "operation";

    private static final String AT_FIELD = "at";

    private static final String SEQUENCE_FIELD = "sequence";

    private static final String BY_FIELD = "by";

    /**
     * Copies each field by reference, so the mutable Date and the PersonReference are shared with
     * other; changing the Date through one object also changes it for the other.
     */
    public RevisionBase(RevisionBase other) {
        this.id = other.id;
        this.operation = other.operation;
        this.at = other.at;
        this.sequence = other.sequence;
        this.by = other.by;
    }

    /**
     * Reads each field by name through the inherited conversion helpers. The sequence value is
     * cast directly, so a null stays null and a value that is not a Long throws
     * ClassCastException.
     */
    public RevisionBase(final GenericRecord record) {
        this.id = getSafeUUIDValue(record.get(ID_FIELD));
        this.operation = getSafeEnumValue(Operation.class, record.get(OPERATION_FIELD));
        this.at = getSafeDateValue(record.get(AT_FIELD));
        this.sequence = (Long) record.get(SEQUENCE_FIELD);
        this.by = getSafeReferenceValue(record.get(BY_FIELD), PersonReference.class);
    }


    /**
     * Returns an unbuilt builder so a subclass can add its payload before calling build. The
     * timestamp is written as epoch milliseconds through getTime, so a Date one second after the
     * epoch becomes 1000; at must therefore be set. A missing by is written as null.
     */
    protected GenericRecordBuilder getGenericRecordBuilder() {
        return new GenericRecordBuilder(this.getSchema())
                .set(ID_FIELD, getId())
                .set(OPERATION_FIELD, getGenericEnum(getOperation()))
                .set(AT_FIELD, getAt().getTime())
                .set(SEQUENCE_FIELD, getSequence())
                .set(BY_FIELD, getBy() != null ? getBy().getGenericRecord() : null);
    }


    /**
     * The unique id for this revision entry.
     */
    @Getter
    @Setter
    @NonNull
    protected UUID id;


    /**
     * Specifies when the modification took place.
     */
    @Getter
    @Setter
    @NonNull
    protected Date at;

    /**
     * Sequence number of this revision.
     */
    @Getter
    @Setter
    @NonNull
    protected Long sequence;


    /**
     * Specifies the nature of the change for the corresponding revision.
     */
    @Getter
    @Setter
    @NonNull
    protected Operation operation;


    /**
     * Contains details about which user made this change.
     */
    @Getter
    @Setter
    protected PersonReference by;

}
