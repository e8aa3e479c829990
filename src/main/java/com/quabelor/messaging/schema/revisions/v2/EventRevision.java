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

/***
 * Defines a revised snapshot of an event.
 */
@Deprecated
@Builder
@Getter
@Setter
@EqualsAndHashCode(callSuper=false)
@AllArgsConstructor
@NoArgsConstructor
public class EventRevision implements XAvroGenericRecord {
  
  /***
   * @return The ID of the event revision.
   */
  private UUID id;

  /***
   * @return The time the revision was saved.
   */
  private Date at;

  /***
   * @return Reference to the person who made this revision; may be null.
   */
  private PersonReference by;

  /***
   * @return The event content for the revision.
   */
  private Event event;

  /**
   * A shallow copy: the Date, PersonReference and Event are shared with the source object, so
   * mutating them affects both.
   */
  public EventRevision(@NonNull EventRevision other) {
    id = other.getId();
    at = other.getAt();
    by = other.getBy();
    event = other.getEvent();
  }

  public EventRevision(@NonNull GenericRecord record) {
    id = getSafeUUIDValue(record.get("id"));
    at = getSafeDateValue(record.get("at"));
    by = getSafeReferenceValue(record.get("by"), PersonReference.class);
    // Unlike the other fields, event is read without a safe helper; a missing event fails here.
    event = new Event((GenericRecord)record.get("event"));
  }

  @Override
  public GenericRecord getGenericRecord() {

    // The time is written as epoch milliseconds, and at and event must be non-null or this throws
    // a NullPointerException. by may be null.
    return new GenericRecordBuilder(getSchema())
      .set("id", getId())
      .set("at", getAt().getTime())
      .set("by", getBy() != null ? getBy().getGenericRecord() : null)
      .set("event", getEvent().getGenericRecord())
      .build();
  }
}
