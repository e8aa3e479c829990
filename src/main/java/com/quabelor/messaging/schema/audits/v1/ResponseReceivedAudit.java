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
 * This audit event occurs when a response is received
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
public class ResponseReceivedAudit implements XAvroGenericRecord {

  /**
   * The audit event id
   */
  private UUID id;

  /**
   * When the response was received
   */
  private Date at;

  /**
   * The response received
   */
  private ResponseReference response;


  //============================================================
  // Serialization
  //============================================================
  /**
   * Construct an instance from an existing instance
   * @param original Instance to be used as a basis
   */
  public ResponseReceivedAudit(ResponseReceivedAudit original) {
    // The copy is shallow: the Date and the ResponseReference are shared with the original, so
    // mutating either affects both instances.
    this.id = original.getId();
    this.at = original.getAt();
    this.response = original.getResponse();
  }


  /**
   * Construct this class from the generic representation
   * @param avroRecord Generic record to base this class on
   */
  public ResponseReceivedAudit(GenericRecord avroRecord) {
    this.id = getSafeUUIDValue(avroRecord.get("id"));
    this.at = getSafeDateValue(avroRecord.get("at"));
    // A missing "response" field yields a null record and the ResponseReference constructor
    // rejects it, so the response is required on read.
    this.response = new ResponseReference((GenericRecord)avroRecord.get("response"));
  }


  @Override
  public GenericRecord getGenericRecord() {
    // The UUID is written as a string and the Date as epoch milliseconds. A null id, at or
    // response throws here rather than writing an incomplete record.
    return new org.apache.avro.generic.GenericRecordBuilder(getSchema())
      .set("id", this.getId().toString())
      .set("at", this.getAt().getTime())
      .set("response", this.getResponse().getGenericRecord())
      .build();
  }
}
