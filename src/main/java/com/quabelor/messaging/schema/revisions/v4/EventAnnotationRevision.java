/*
 * Wraps an EventAnnotation snapshot in a revision record and converts it to and from an Avro
 * GenericRecord. RevisionBase holds and encodes the common revision fields. The annotation is
 * decoded by EventAnnotation's record constructor and encoded as a nested record added to the base
 * builder. The builder constructor rejects a null annotation, but the no-args and all-args
 * constructors do not check it.
 */
package com.quabelor.messaging.schema.revisions.v4;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;
import com.quabelor.messaging.schema.revisions.v3.EventAnnotation;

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

/**
 * EventAnnotationRevision event.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class EventAnnotationRevision extends RevisionBase {
    /**
     * The same key is used for decoding and encoding, so renaming it here changes both.
     */
    private static final String ANNOTATION_FIELD = "annotation";

    /**
     * EventAnnotation snapshot to be revised.
     */
    private EventAnnotation annotation;

    @Builder
    public EventAnnotationRevision(UUID id, Date at, Long sequence, Operation operation,
            PersonReference by, @NonNull EventAnnotation annotation) {
        // The base fields are set first; the annotation check by @NonNull happens before this
        // call.
        super(id, at, sequence, operation, by);
        this.annotation = annotation;
    }

    /**
     * Copy Constructor
     *
     * @param other Instance to copy state of.
     */
    public EventAnnotationRevision(@NonNull final EventAnnotationRevision other) {
        super(other);

        // Copies the reference through the getter, so the copy and the original share one
        // EventAnnotation.
        this.annotation = other.getAnnotation();
    }

    /**
     * Construct from GenericRecord
     *
     * @param record Record instance
     */
    public EventAnnotationRevision(@NonNull final GenericRecord record) {
        super(record);

        // The nested value must be a GenericRecord, or the cast throws ClassCastException.
        this.annotation = new EventAnnotation((GenericRecord) record.get(ANNOTATION_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord() {
        GenericRecordBuilder builder = getGenericRecordBuilder();

        // getAnnotation() is dereferenced without a null check, so encoding needs an annotation
        // set.
        return builder
                .set(ANNOTATION_FIELD,
                        getAnnotation().getGenericRecord())
                .build();
    }
}
