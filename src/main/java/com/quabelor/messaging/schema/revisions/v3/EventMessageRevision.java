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

/**
 * A revision (of EventMessage data).
 * 
 * <p>
 * This class wraps the {@link EventMessage} class with more specific meta data related to the revision itself.
 * 
 * @see EventMessage
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@Deprecated
public class EventMessageRevision implements XAvroGenericRecord {

    /**
     * These keys must match the field names of the Avro schema returned by getSchema(); the
     * builder rejects names the schema lacks.
     */
    private static final String ID_FIELD = "id";
    private static final String VERSION_FIELD = "version";
    private static final String OPERATION_FIELD = "operation";
    private static final String AT_FIELD = "at";
    private static final String BY_FIELD = "by";
    private static final String MESSAGE_FIELD = "message";

    @Getter
    @Setter
    private UUID id;

    @Getter
    @Setter
    private UUID version;

    @Getter
    @Setter
    private Operation operation;

    @Getter
    @Setter
    private Date at;

    @Getter
    @Setter
    private PersonReference by; // May be null

    @Getter
    @Setter
    private EventMessage message;

    /**
     * Creates a new EventMessageRevision instance from the specified data source.
     * 
     * @param other The EventMessageRevision instance to copy data from
     */
    public EventMessageRevision(@NonNull EventMessageRevision other) {
        // Shallow copy: the message, date and references are shared with the source, so mutating
        // one affects both.
        this.id = other.id;
        this.version = other.version;
        this.operation = other.operation;
        this.at = other.at;
        this.by = other.by;
        this.message = other.message;
    }

    /**
     * Creates a new EventMessageRevision instance with the specified generic record as the data source.
     * 
     * @param record The Avro generic record to use as the data source
     */
    public EventMessageRevision(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get(ID_FIELD));
        this.version = getSafeUUIDValue(record.get(VERSION_FIELD));
        this.operation = getSafeEnumValue(Operation.class, record.get(OPERATION_FIELD));
        this.at = getSafeDateValue(record.get(AT_FIELD));
        this.by = getSafeReferenceValue(record.get(BY_FIELD), PersonReference.class);
        // No null check here: a record without a message yields null, which the EventMessage
        // constructor receives as its source.
        this.message = new EventMessage((GenericRecord) record.get(MESSAGE_FIELD));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public GenericRecord getGenericRecord() {
        // Every field is read without a null guard except "by", so id, at, operation and message
        // must be set before serializing.
        return new GenericRecordBuilder(getSchema())
                .set(ID_FIELD, getId())
                .set(VERSION_FIELD, getVersion())
                .set(OPERATION_FIELD, getGenericEnum(getOperation()))
                .set(AT_FIELD, getAt().getTime())
                .set(BY_FIELD, getBy() != null ? getBy().getGenericRecord() : null)
                .set(MESSAGE_FIELD, getMessage().getGenericRecord()).build();
    }

}
