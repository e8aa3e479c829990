package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.XAvroGenericRecord;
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
 * A revision (of Event data).
 * 
 * <p>
 * This class wraps the {@link Event} class with more specific meta data related to the revision itself.
 * 
 * @see Event
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@Deprecated
public class EventRevision implements XAvroGenericRecord {

    /**
     * Field names are keys into the Avro schema and must stay in step with it.
     */
    private static final String ID_FIELD = "id";
    private static final String AT_FIELD = "at";
    private static final String BY_FIELD = "by";
    private static final String EVENT_FIELD = "event";
    private static final String VERSION_FIELD = "version";

    @Getter
    @Setter
    private UUID id;

    @Getter
    @Setter
    private Date at;

    @Getter
    @Setter
    private PersonReference by; // May be null

    @Getter
    @Setter
    private Event event;

    @Getter
    @Setter
    private UUID version;

    /**
     * Creates a new EventRevision instance from the specified data source.
     * 
     * @param other The EventRevision instance to copy data from
     */
    public EventRevision(@NonNull EventRevision other) {
        // Copies references only; the Event and Date objects are shared with the source.
        this.id = other.getId();
        this.at = other.getAt();
        this.by = other.getBy();
        this.event = other.getEvent();
        this.version = other.getVersion();
    }

    /**
     * Creates a new EventRevision instance with the specified generic record as the data source.
     * 
     * @param record The Avro generic record to use as the data source
     */
    public EventRevision(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get(ID_FIELD));
        this.at = getSafeDateValue(record.get(AT_FIELD));
        this.by = getSafeReferenceValue(record.get(BY_FIELD), PersonReference.class);
        // The event is required: it is cast from the record and wrapped directly, with no null
        // handling.
        this.event = new Event((GenericRecord) record.get(EVENT_FIELD));
        this.version = getSafeUUIDValue(record.get(VERSION_FIELD));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public GenericRecord getGenericRecord() {
        // Calling this with a null at or event throws a NullPointerException; only "by" is allowed
        // to be null.
        return new GenericRecordBuilder(getSchema())
                .set(ID_FIELD, getId())
                .set(AT_FIELD, getAt().getTime())
                .set(BY_FIELD, getBy() != null ? getBy().getGenericRecord() : null)
                .set(EVENT_FIELD, getEvent().getGenericRecord())
                .set(VERSION_FIELD, getVersion()).build();
    }

}
