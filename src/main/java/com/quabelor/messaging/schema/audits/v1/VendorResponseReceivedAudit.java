package com.quabelor.messaging.schema.audits.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;

/**
 * This audit event occurs when a response is received from a vendor
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
public class VendorResponseReceivedAudit implements XAvroGenericRecord {

  /**
   * The audit event id
   */
  private UUID id;

  /**
   * When the event occurred
   */
  private Date at;

  /**
   * The vendor-sent response
   */
  private VendorResponseReference response;


  //============================================================
  // Serialization
  //============================================================
  /**
   * Construct an instance from an existing instance
   * @param original Instance to be used as the basis
   */
  public VendorResponseReceivedAudit(VendorResponseReceivedAudit original) {
    // The copy is shallow: the Date and the VendorResponseReference are shared with the original,
    // so mutating either affects both instances.
    this.id = original.getId();
    this.at = original.getAt();
    this.response = original.getResponse();
  }


  /**
   * Construct this class from the generic representation
   * @param avroRecord Generic record to base this class on
   */
  public VendorResponseReceivedAudit(GenericRecord avroRecord) {
    this.id = getSafeUUIDValue(avroRecord.get("id"));
    this.at = getSafeDateValue(avroRecord.get("at"));
    // A missing "response" field yields a null record and the VendorResponseReference constructor
    // rejects it, so the response is required on read.
    this.response = new VendorResponseReference((GenericRecord)avroRecord.get("response"));
  }


  @Override
  public GenericRecord getGenericRecord() {
    // Unlike the other audits, a null at is written as the current time in epoch milliseconds, so
    // the written time can differ from the instance's own field. A null id or response still
    // throws.
    return new org.apache.avro.generic.GenericRecordBuilder(getSchema())
      .set("id", this.getId().toString())
      .set("at", this.getAt() != null ? this.at.getTime() : System.currentTimeMillis())
      .set("response", this.getResponse().getGenericRecord())
      .build();
  }
}
