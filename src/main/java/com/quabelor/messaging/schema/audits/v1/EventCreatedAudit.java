package com.quabelor.messaging.schema.audits.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;

/**
 * This audit event occurs when an event is created
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class EventCreatedAudit implements XAvroGenericRecord {

  /**
   * This event's identifier
   */
  private UUID id;

  /**
   * The time the event occurred
   */
  private Date at;

  /**
   * A reference to the event that was created
   */
  private EventReference event;


  //============================================================
  // Serialization
  //============================================================
  /**
   * Construct an instance from an existing instance
   * @param original Instance to be used as a basis
   */
  public EventCreatedAudit(EventCreatedAudit original) {
    // The copy is shallow: the Date and the EventReference are shared with the original, so
    // mutating either through a setter affects both instances.
    this.id = original.getId();
    this.at = original.getAt();
    this.event = original.getEvent();
  }


  /**
   * Construct this class from the generic representation
   * @param avroRecord Generic record to base this class on
   */
  public EventCreatedAudit(GenericRecord avroRecord) {
    this.id = getSafeUUIDValue(avroRecord.get("id"));
    this.at = getSafeDateValue(avroRecord.get("at"));
    // A missing "event" field yields a null record and the EventReference constructor rejects it,
    // so the event reference is required on read.
    this.event = new EventReference((GenericRecord)avroRecord.get("event"));
  }


  @Override
  public GenericRecord getGenericRecord() {
    // The UUID is written as its string form and the Date as epoch milliseconds, matching what
    // getSafeUUIDValue and getSafeDateValue read back. Throws if id or at is null.
    return new org.apache.avro.generic.GenericRecordBuilder(getSchema())
      .set("id", this.getId().toString())
      .set("at", this.getAt().getTime())
      .set("event", event.getGenericRecord())
      .build();
  }
}
