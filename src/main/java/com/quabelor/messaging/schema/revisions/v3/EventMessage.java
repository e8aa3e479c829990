/*
 * Converts an event message between its Avro GenericRecord form and a Java object. The record
 * constructor reads each field by the name constants, and getGenericRecord writes them back under
 * the same names. The payload can be any XAvroGenericRecord, so its concrete class is resolved at
 * runtime rather than fixed here.
 */
package com.quabelor.messaging.schema.revisions.v3;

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

/**
 * A generic container holding information on a message related to a particular event.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@Getter
@Setter
@Builder
public class EventMessage implements XAvroGenericRecord {
    /**
     * The record constructor and getGenericRecord share these keys, so renaming one changes both
     * reading and writing.
     */
    private static final String ID_FIELD = "id";
    private static final String EVENT_FIELD = "event";
    private static final String LANGUAGE_FIELD = "language";
    private static final String TYPE_FIELD = "type";
    private static final String PAYLOAD_FIELD = "payload";
    private static final String EVENT_CREATED_FIELD = "eventCreated";

    /** a UUID that identifies the event message */
    private UUID id;
    /** a reference to the event to which this message belongs. */
    private EventReference event;
    /** language to which payload data is localized, when applicable. */
    private String language;
    /** indicates the type of the event message */
    private MessageType type;
    /** event message payload content. */
    private XAvroGenericRecord payload;
    /** time stamp of the event message's creation */
    private Date eventCreated;

    @SuppressWarnings("ParameterName")
    public EventMessage(@NonNull EventMessage other)
    {
        // Only references are copied, so the copy shares its EventReference, payload and mutable
        // Date with other.
        this.id = other.getId();
        this.event = other.getEvent();
        this.language = other.getLanguage();
        this.type = other.getType();
        this.payload = other.getPayload();
        this.eventCreated = other.getEventCreated();
    }

    public EventMessage(@NonNull GenericRecord record)
    {
        this.id = getSafeUUIDValue(record.get(ID_FIELD));
        this.event = getSafeReferenceValue(record.get(EVENT_FIELD), EventReference.class);
        this.language = getSafeStringValue(record.get(LANGUAGE_FIELD));
        this.type = getSafeEnumValue(MessageType.class, record.get(TYPE_FIELD));
        this.eventCreated = getSafeDateValue(record.get(EVENT_CREATED_FIELD));

        try
        {
            // No target class is passed because the payload type differs per message, and this
            // call can throw ClassNotFoundException.
            this.payload = getSafeReferenceValue(record.get(PAYLOAD_FIELD));
        }
        catch( ClassNotFoundException ex )
        {
            // Wrapping the checked exception means the constructor fails outright instead of
            // leaving payload unset.
            throw new RuntimeException("Could not find class specified for event message payload", ex);
        }
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // A null event or payload is written as null, but eventCreated is dereferenced
        // unconditionally, so it must be set before this call; it is stored as epoch milliseconds.
        return new GenericRecordBuilder(getSchema())
                .set(ID_FIELD, getId())
                .set(EVENT_FIELD, getEvent() != null ? getEvent().getGenericRecord() : null)
                .set(LANGUAGE_FIELD, getLanguage())
                .set(TYPE_FIELD, getGenericEnum(getType()))
                .set(PAYLOAD_FIELD, getPayload() != null ? getPayload().getGenericRecord() : null)
                .set(EVENT_CREATED_FIELD, getEventCreated().getTime())
                .build();
    }
}
