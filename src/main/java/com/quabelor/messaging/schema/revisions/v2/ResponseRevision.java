/*
 * Holds one revision of a Response as a value that converts to and from Avro: the RevisionBase
 * fields id, at, sequence, operation and by, plus the Response itself. An instance comes from the
 * builder, from another revision by copying, or from a GenericRecord, and getGenericRecord writes
 * the same fields back under the same names.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.revisions.RevisionBase;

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

@Deprecated
@EqualsAndHashCode(callSuper = true)
@Getter @Setter
@AllArgsConstructor
@NoArgsConstructor
public class ResponseRevision extends RevisionBase
{
    private Response response;

    @Builder
    public ResponseRevision(UUID id, Date at, Long sequence, Operation operation, PersonReference by, @NonNull Response response) {
        // The base fields go through the superclass constructor. Lombok's @NonNull on response
        // makes this constructor, and so the builder, throw NullPointerException when response is
        // null.
        super(id, at, sequence, operation, by);
        this.response = response;
    }

    public ResponseRevision(@NonNull ResponseRevision rhs)
    {
        // The fields are copied one by one and the references are shared, so the copy and rhs
        // point to the same Date, PersonReference and Response objects.
        this.id = rhs.getId();
        this.at = rhs.getAt();
        this.by = rhs.getBy();
        this.sequence = rhs.getSequence();
        this.operation = rhs.getOperation();
        this.response = rhs.getResponse();
    }

    public ResponseRevision(@NonNull GenericRecord record)
    {
        id = getSafeUUIDValue(record.get(ID_FIELD));
        at = getSafeDateValue(record.get(AT_FIELD));
        by = getSafeReferenceValue(record.get(BY_FIELD), PersonReference.class);
        // This is a plain cast, not a safe helper: a null sequence stays null, and a value that is
        // not a Long throws ClassCastException.
        sequence = (Long) record.get(SEQUENCE_FIELD);
        operation = getSafeEnumValue(Operation.class, record.get(OPERATION_FIELD));
        response = getSafeReferenceValue(record.get(RESPONSE_FIELD), Response.class);
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // at and response must be non-null here, because getTime and getGenericRecord are called
        // on them directly. Only by is null-checked, and it is written as null when absent.
        return new GenericRecordBuilder(getSchema())
            .set(ID_FIELD, getId())
            .set(AT_FIELD, getAt().getTime())
            .set(BY_FIELD, getBy() == null ? null : getBy().getGenericRecord())
            .set(SEQUENCE_FIELD, getSequence())
            .set(OPERATION_FIELD, getGenericEnum(getOperation()))
            .set(RESPONSE_FIELD, getResponse().getGenericRecord())
            .build();
    }

    private static final String ID_FIELD = "id";
    private static final String AT_FIELD = "at";
    private static final String BY_FIELD = "by";
    private static final String RESPONSE_FIELD = "response";
    private static final String SEQUENCE_FIELD = "sequence";
    private static final String OPERATION_FIELD = "operation";
}
