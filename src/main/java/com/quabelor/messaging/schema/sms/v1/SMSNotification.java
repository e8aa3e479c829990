/*
 * Holds one SMS notification (id, API key, client id, message text) as plain strings and converts
 * it to and from an Avro GenericRecord under the schema that the XAvroGenericRecord interface
 * supplies through getSchema(). Jackson can also bind it and skips unknown JSON properties, while
 * Lombok supplies getters, setters, a builder, and both full and empty constructors.
 */
package com.quabelor.messaging.schema.sms.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quabelor.messaging.schema.XAvroGenericRecord;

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

    private String id;
    private String apiKey;
    private String clientId;
    private String message;

    /**
     * Strings are immutable, so copying each field gives an independent copy.
     */
    public SMSNotification(SMSNotification other){
        this.id = other.getId();
        this.apiKey = other.getApiKey();
        this.clientId = other.getClientId();
        this.message = other.getMessage();
    }

    public SMSNotification(GenericRecord other){
        this.id = getSafeStringValue(other.get("id"));
        this.apiKey = getSafeStringValue(other.get("apiKey"));
        this.clientId = getSafeStringValue(other.get("clientId"));
        this.message = getSafeStringValue(other.get("message"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // Builds the record field by field under getSchema(), so each name passed to set must be a
        // field of that schema.
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .set("apiKey", this.getApiKey())
                .set("clientId", this.getClientId())
                .set("message", this.getMessage())
                .build();
    }
}
