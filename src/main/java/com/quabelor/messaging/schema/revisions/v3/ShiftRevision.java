/*
 * Wraps a Shift snapshot in a revision record and converts it to and from an Avro GenericRecord,
 * with the shared revision fields (id, time, sequence, operation, author) handled by RevisionBase.
 * Decoding runs the base record constructor first and then reads the nested shift record. Encoding
 * takes the base class's builder, adds the shift and builds.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;
import com.quabelor.messaging.schema.revisions.v2.Shift;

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
 * ShiftRevision event.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class ShiftRevision extends RevisionBase {
    /**
     * One name for both reading and writing, so decoding and encoding always use the same Avro
     * field.
     */
    private static final String SHIFT_FIELD = "shift";

    /**
     * Shift snapshot to be revised.
     */
    private Shift shift;

    @Builder
    public ShiftRevision(UUID id, Date at, Long sequence,
            Operation operation, PersonReference by, @NonNull Shift shift) {
        // The @NonNull check on shift runs before this body, so a null shift from the builder
        // throws before the base fields are set.
        super(id, at, sequence, operation, by);
        this.shift = shift;
    }

    /**
     * Copy Constructor
     * @param other Instance to copy state of.
     */
    public ShiftRevision(@NonNull final ShiftRevision other) {
        super(other);

        // Only the reference is copied, so both revisions share one Shift instance.
        this.shift = other.shift;
    }

    /**
     * Construct from GenericRecord
     * @param record Record instance
     */
    public ShiftRevision(@NonNull final GenericRecord record) {
        super(record);

        // The cast expects the field to hold a nested record, and Shift's own record constructor
        // decodes it.
        this.shift = new Shift((GenericRecord) record.get(SHIFT_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // The shift is dereferenced below, so an instance from the no-args constructor needs a
        // shift set before encoding.
        GenericRecordBuilder builder = getGenericRecordBuilder();

        return builder
                .set(SHIFT_FIELD,
                        shift.getGenericRecord())
                .build();
    }
}
