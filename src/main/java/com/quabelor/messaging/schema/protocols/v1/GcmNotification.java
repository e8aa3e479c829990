/*
 * Keeps an id and a payload string and converts them to and from an Avro GenericRecord. Reading
 * takes the "id" and "payload" fields through the getSafe helpers from XAvroGenericRecord, and
 * writing sets them against getSchema(). Lombok supplies the builder, constructors and accessors,
 * and Jackson ignores unknown JSON properties.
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
public class GcmNotification implements XAvroGenericRecord {
    private UUID id;
    private String payload;

    public GcmNotification(GcmNotification other) {
        this.id = other.getId();
        this.payload = other.getPayload();
    }

    public GcmNotification(GenericRecord other) {
        this.id = getSafeUUIDValue(other.get("id"));
        this.payload = getSafeStringValue(other.get("payload"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // If a field is added, it has to be set here and also read in the GenericRecord
        // constructor, so that the conversion still works both ways.
        return new GenericRecordBuilder(getSchema())
                .set("id", getId())
                .set("payload", getPayload())
                .build();
    }
}
