/*
 * Pairs an Event snapshot from this package with the revision fields of RevisionBase, and converts
 * it to and from an Avro GenericRecord. The record constructor lets the base class decode its part
 * before decoding the nested event. getGenericRecord continues the base builder with the encoded
 * event. The builder path requires a non-null event, and encoding dereferences it.
 */
package com.quabelor.messaging.schema.revisions.v4;

import com.quabelor.messaging.schema.revisions.RevisionBase;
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

/**
 * EventRevision event.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class EventRevision extends RevisionBase {
    /**
     * The Avro key under which the event is nested, used in both directions.
     */
    private static final String EVENT_FIELD = "event";

    /**
     * Event snapshot to be revised.
     */
    private Event event;

    @Builder
    public EventRevision(UUID id, Date at, Long sequence, Operation operation,
            PersonReference by, @NonNull Event event) {
        // The base constructor is called before the event is stored.
        super(id, at, sequence, operation, by);
        this.event = event;
    }

    /**
     * Copy Constructor
     * @param other Instance to copy state of.
     */
    public EventRevision(@NonNull final EventRevision other) {
        super(other);

        // The copy holds the same Event reference as the original.
        this.event = other.getEvent();
    }

    /**
     * Construct from GenericRecord
     * @param record Record instance
     */
    public EventRevision(@NonNull final GenericRecord record) {
        super(record);

        // The nested value is cast to GenericRecord and decoded by Event's own record constructor.
        this.event = new Event((GenericRecord) record.get(EVENT_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord() {
        GenericRecordBuilder builder = getGenericRecordBuilder();

        // getEvent() must not be null here, or encoding throws a NullPointerException.
        return builder
                .set(EVENT_FIELD,
                        getEvent().getGenericRecord())
                .build();
    }
}
