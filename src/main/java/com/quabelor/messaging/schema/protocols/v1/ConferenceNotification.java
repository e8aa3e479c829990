/*
 * Holds an id and a payload string and converts them to and from an Avro GenericRecord through the
 * "id" and "payload" fields. Reading goes through the getSafe helpers from XAvroGenericRecord, and
 * writing goes through getSchema(). Lombok supplies the builder, constructors and accessors, and
 * Jackson ignores unknown JSON properties.
 */
package com.quabelor.messaging.schema.protocols.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConferenceNotification implements XAvroGenericRecord {
    private UUID id;
    private String payload;

    /**
     * The copy is shallow, but UUID and String are immutable, so the copy and the source stay
     * independent; a null argument throws NullPointerException.
     */
    public ConferenceNotification(ConferenceNotification other) {
        this.id = other.getId();
        this.payload = other.getPayload();
    }

    public ConferenceNotification(GenericRecord other) {
        this.id = getSafeUUIDValue(other.get("id"));
        this.payload = getSafeStringValue(other.get("payload"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("id", getId())
                .set("payload", getPayload())
                .build();
    }
}
