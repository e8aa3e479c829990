package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;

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
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@Getter
@Setter
@Builder
public class EventAnnotationRevision implements XAvroGenericRecord {
    /**
     * Avro field names shared by the record constructor and getGenericRecord, so both sides read
     * and write the same keys.
     */
    private static final String ID_FIELD = "id";
    private static final String VERSION_FIELD = "version";
    private static final String OPERATION_FIELD = "operation";
    private static final String AT_FIELD = "at";
    private static final String BY_FIELD = "by";
    private static final String ANNOTATION_FIELD = "annotation";

    /** denotes the ID of the event annotation to which this edit/deletion/creation applies */
    private UUID id;

    /** UUID that supplies the version number of this edit operation. */
    private UUID version;

    /** indicates the type of operation performed to an event annotation ({@link Operation}) */
    private Operation operation;

    /** Date and time when the event annotation was created, edited, or deleted */
    private Date at;

    /**
     * References the person who created, edited, or deleted an event annotation
     * <p>
     * May be null.
     */
    private PersonReference by;

    /** event annotation content payload. */
    private EventAnnotation annotation;

    /**
     * Shallow copy: by, annotation and the mutable Date at are shared with the source object.
     */
    @SuppressWarnings("ParameterName")
    public EventAnnotationRevision(@NonNull EventAnnotationRevision other)
    {
        this.id = other.id;
        this.version = other.version;
        this.operation = other.operation;
        this.at = other.at;
        this.by = other.by;
        this.annotation = other.getAnnotation();
    }

    /**
     * by may be absent and goes through the null-tolerant reference helper, but annotation is
     * constructed directly from the record field.
     */
    public EventAnnotationRevision(@NonNull GenericRecord record)
    {
        this.id = getSafeUUIDValue(record.get(ID_FIELD));
        this.version = getSafeUUIDValue(record.get(VERSION_FIELD));
        this.operation = getSafeEnumValue(Operation.class, record.get(OPERATION_FIELD));
        this.at = getSafeDateValue(record.get(AT_FIELD));
        this.by = getSafeReferenceValue(record.get(BY_FIELD), PersonReference.class);
        // Unlike by, annotation has no null check here.
        this.annotation = new EventAnnotation(( GenericRecord )record.get(ANNOTATION_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // at is written as epoch milliseconds and annotation is serialized without a null check,
        // so both must be set before calling this; by alone may be null.
        return new GenericRecordBuilder(getSchema())
                .set(ID_FIELD, getId())
                .set(VERSION_FIELD, getVersion())
                .set(OPERATION_FIELD, getGenericEnum(getOperation()))
                .set(AT_FIELD, getAt().getTime())
                .set(BY_FIELD, getBy() != null ? getBy().getGenericRecord() : null)
                .set(ANNOTATION_FIELD, getAnnotation().getGenericRecord())
                .build();
    }
}
