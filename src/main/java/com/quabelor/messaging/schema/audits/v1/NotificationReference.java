package com.quabelor.messaging.schema.audits.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;

/**
 * A reference to a given notification in an audit log
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
public class NotificationReference implements XAvroGenericRecord {

  /**
   * The notification's identifier
   */
  private UUID id;


  //============================================================
  // Serialization
  //============================================================
  /**
   * Construct an instance from an existing instance
   * @param other Instance to be used as a basis
   */
  public NotificationReference(@NonNull NotificationReference other) {
    // Only the id is copied; UUID is immutable, so sharing it is harmless.
    this.id = other.getId();
  }


  /**
   * Construct this class from the generic representation
   * @param record Generic record to base this class on
   */
  public NotificationReference(@NonNull GenericRecord record) {
    // The Avro "id" field holds the UUID in string form, converted back here.
    this.id = getSafeUUIDValue(record.get("id"));
  }


  @Override
  public GenericRecord getGenericRecord() {
    // Throws if id is null, since the UUID is written as its string form.
    return new org.apache.avro.generic.GenericRecordBuilder(getSchema())
      .set("id", this.getId().toString())
      .build();
  }
}
