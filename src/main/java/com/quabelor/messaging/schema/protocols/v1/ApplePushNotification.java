/*
 * Holds an id and a payload string and converts them to and from an Avro GenericRecord. The
 * GenericRecord constructor reads the "id" and "payload" fields through the getSafe helpers from
 * XAvroGenericRecord, and getGenericRecord writes the same two fields back against getSchema().
 * Lombok generates the builder, the no-arg and all-args constructors and the accessors, and
 * Jackson skips unknown JSON properties.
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
public class ApplePushNotification implements XAvroGenericRecord {
    private UUID id;
    private String payload;

    /**
     * The copy holds the same UUID and String instances, which are immutable, so the two objects
     * share no mutable state; a null argument throws NullPointerException when getId is called.
     */
    public ApplePushNotification(ApplePushNotification other) {
        this.id = other.getId();
        this.payload = other.getPayload();
    }

    public ApplePushNotification(GenericRecord other) {
        this.id = getSafeUUIDValue(other.get("id"));
        this.payload = getSafeStringValue(other.get("payload"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // Each name passed to set must be a field of getSchema(), or Avro's builder throws;
        // build() fills any schema field left unset from its default.
        return new GenericRecordBuilder(getSchema())
                .set("id", getId())
                .set("payload", getPayload())
                .build();
    }
}
