/*
 * Pairs an EventMessage snapshot with the revision fields from RevisionBase and converts the pair
 * to and from an Avro GenericRecord. Decoding lets the base constructor read its fields from the
 * record, then builds the message from the nested message record. Encoding adds the message's own
 * record to the builder supplied by RevisionBase. An instance made with the no-args constructor
 * has no message until one is set.
 */
package com.quabelor.messaging.schema.revisions.v4;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;
import com.quabelor.messaging.schema.revisions.v3.EventMessage;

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
 * EventMessageRevision event.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class EventMessageRevision extends RevisionBase {
    /**
     * Field key for the nested message record, shared by decoding and encoding.
     */
    private static final String MESSAGE_FIELD = "message";

    /**
     * EventMessage snapshot to be revised.
     */
    private EventMessage message;

    @Builder
    public EventMessageRevision(UUID id, Date at, Long sequence, Operation operation,
            PersonReference by, @NonNull EventMessage message) {
        // @NonNull makes the builder throw a NullPointerException when no message was supplied.
        super(id, at, sequence, operation, by);
        this.message = message;
    }

    /**
     * Copy Constructor
     *
     * @param other Instance to copy state of.
     */
    public EventMessageRevision(@NonNull final EventMessageRevision other) {
        super(other);

        // Copies the field directly, so both revisions share one EventMessage.
        this.message = other.message;
    }

    /**
     * Construct from GenericRecord
     *
     * @param record Record instance
     */
    public EventMessageRevision(@NonNull final GenericRecord record) {
        super(record);

        // EventMessage's record constructor handles the nested fields, so this class only extracts
        // and casts the value.
        this.message = new EventMessage((GenericRecord) record.get(MESSAGE_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord() {
        GenericRecordBuilder builder = getGenericRecordBuilder();

        // The message is encoded as a nested record under the message key, after the base fields
        // already on the builder.
        return builder
                .set(MESSAGE_FIELD,
                        getMessage().getGenericRecord())
                .build();
    }
}
