/*
 * Records a VendorResponse together with an id, a timestamp and the PersonReference involved, and
 * maps the whole to and from an Avro GenericRecord. Both nested objects are read through
 * getSafeReferenceValue and written back through their own getGenericRecord.
 */
package com.quabelor.messaging.schema.revisions.v2;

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

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
public class VendorResponseRevision implements XAvroGenericRecord {


    //Avro
    public VendorResponseRevision(@NonNull VendorResponseRevision other) {
        // Fields are copied by reference through the getters, so the Date, person and response
        // objects stay shared with other.
        this.id = other.getId();
        this.at = other.getAt();
        this.by = other.getBy();
        this.response = other.getResponse();
    }

    //Avro
    public VendorResponseRevision(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get("id"));
        this.at = getSafeDateValue(record.get("at"));
        this.by = getSafeReferenceValue(record.get("by"), PersonReference.class);
        this.response = getSafeReferenceValue(record.get("response"), VendorResponse.class);

    }

    /**
     * An unset at is filled with the current time in epoch milliseconds, so two calls on the same
     * object can produce different timestamps. The response entry has no null check and must be
     * set beforehand.
     */
    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                                    .set("id", this.getId())
                                    .set("at", this.getAt() == null ? System.currentTimeMillis() : this.getAt().getTime())
                                    .set("by", this.getBy() == null ? null : this.getBy().getGenericRecord())
                                    .set("response", this.getResponse().getGenericRecord())
                                    .build();
    }

    private UUID id;
    private Date at;
    private PersonReference by;
    private VendorResponse response;
}
