/*
 * Carries an email notification as an id and text payload, convertible to and from an Avro
 * GenericRecord and bindable from JSON through Jackson. The GenericRecord constructor and
 * getGenericRecord read and write the "id" and "payload" fields against getSchema().
 */
package com.quabelor.messaging.schema.email.v1;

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

/**
 * Unknown JSON properties are skipped during Jackson deserialization instead of making it fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class EmailNotification implements XAvroGenericRecord {

    private UUID id;

    private String payload;

    public EmailNotification(EmailNotification other){
        this.id = other.getId();
        this.payload = other.getPayload();
    }

    public EmailNotification(GenericRecord other){
        this.id = getSafeUUIDValue(other.get("id"));
        this.payload = getSafeStringValue(other.get("payload"));
    }

    @Override
    public GenericRecord getGenericRecord(){
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .set("payload", this.getPayload())
                .build();
    }
}
