/*
 * Mutable reference to a conference, made of a bridge id and a conference type, that converts to
 * and from an Avro generic record with the fields bridgeId and type.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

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
 * A reference to a conference.
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class ConferenceReference implements XAvroGenericRecord {

    private String bridgeId;

    private ConferenceType type;

    /**
     * Copies both fields; since a String is immutable and type is an enum constant, the copy
     * shares no mutable state with other.
     */
    public ConferenceReference(final @NonNull ConferenceReference other) {
        this.bridgeId = other.getBridgeId();
        this.type = other.getType();
    }

    /**
     * Reads both fields by name through the inherited conversion helpers.
     */
    public ConferenceReference(final GenericRecord record) {
        this.bridgeId = getSafeStringValue(record.get("bridgeId"));
        this.type = getSafeEnumValue(ConferenceType.class, record.get("type"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // Converts the enum type with the inherited getGenericEnum before setting it on the
        // record.
        return new GenericRecordBuilder(this.getSchema())
                .set("bridgeId", getBridgeId())
                .set("type", getGenericEnum(getType()))
                .build();
    }
}
