/*
 * Records that a vendor response was received, with an id, a timestamp, and person and response
 * references. Nested references are decoded through getSafeReferenceValue and re-encoded through
 * their own getGenericRecord, so each must match its field's sub-schema.
 */
package com.quabelor.messaging.schema.audits.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@AllArgsConstructor
@Getter
@Setter
@Builder
public class VendorResponseReceivedAudit implements XAvroGenericRecord {

    private UUID id;

    private Date at;

    private PersonReference by;
    private VendorResponseReference response;

    /**
     * Shallow copy: the Date and both references are the same objects held by other, not copies.
     */
    public VendorResponseReceivedAudit(VendorResponseReceivedAudit other){
        this.id = other.getId();
        this.at = other.getAt();
        this.by = other.getBy();
        this.response = other.getResponse();
    }

    public VendorResponseReceivedAudit(GenericRecord record){
        this.id = getSafeUUIDValue(record.get("id"));
        this.at = getSafeDateValue(record.get("at"));
        this.by = getSafeReferenceValue(record.get("by"), PersonReference.class);
        this.response = getSafeReferenceValue(record.get("response"), VendorResponseReference.class);

    }

    @Override
    public GenericRecord getGenericRecord(){
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .set("at", this.getAt()!=null? this.getAt().getTime() : System.currentTimeMillis() )
                .set("by", this.getBy()==null? null : this.getBy().getGenericRecord())
                .set("response", this.getResponse()==null? null : this.getResponse().getGenericRecord())
                .build();

    }
}
