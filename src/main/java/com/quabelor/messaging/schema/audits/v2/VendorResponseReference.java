/*
 * Wraps only a vendor response's UUID as a single-field Avro record, which
 * VendorResponseReceivedAudit nests in its "response" field.
 */
package com.quabelor.messaging.schema.audits.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@AllArgsConstructor
@Getter
@Setter
@Builder
public class VendorResponseReference implements XAvroGenericRecord {

    private UUID id;

    public VendorResponseReference(@NonNull VendorResponseReference other){
        this.id = other.getId();
    }

    public VendorResponseReference(@NonNull GenericRecord record){
        this.id = getSafeUUIDValue(record.get("id"));
    }

    @Override
    public GenericRecord getGenericRecord(){
        // The id is set as the UUID object itself, not its string form.
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .build();

    }
}
