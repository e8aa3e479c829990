/*
 * Carries the same four SMS notification fields as the v1 package's class, but with a UUID id. It
 * converts to and from an Avro GenericRecord under the interface's getSchema(), reading id through
 * getSafeUUIDValue and the rest through getSafeStringValue. Lombok and Jackson annotations give it
 * accessors, a builder, full and empty constructors, and JSON binding that skips unknown
 * properties.
 */
package com.quabelor.messaging.schema.sms.v2;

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

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class SMSNotification implements XAvroGenericRecord{
    private UUID id;
    private String apiKey;
    private String clientId;
    private String message;

    /**
     * UUID and String are both immutable, so copying the references yields an independent copy.
     */
    public SMSNotification(SMSNotification other){
        this.id = other.getId();
        this.apiKey = other.getApiKey();
        this.clientId = other.getClientId();
        this.message = other.getMessage();
    }

    public SMSNotification(GenericRecord other){
        this.id = getSafeUUIDValue(other.get("id"));
        this.apiKey = getSafeStringValue(other.get("apiKey"));
        this.clientId = getSafeStringValue(other.get("clientId"));
        this.message = getSafeStringValue(other.get("message"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .set("apiKey", this.getApiKey())
                .set("clientId", this.getClientId())
                .set("message", this.getMessage())
                .build();
    }
}
