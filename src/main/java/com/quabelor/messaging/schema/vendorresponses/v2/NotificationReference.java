/*
 * Holds one UUID and converts it to and from an Avro generic record built on the schema that the
 * XAvroGenericRecord interface provides.
 */
package com.quabelor.messaging.schema.vendorresponses.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@AllArgsConstructor
@Builder
@Deprecated
public class NotificationReference implements XAvroGenericRecord {

  private UUID id;

  public NotificationReference(@NonNull NotificationReference other) {
    this.id = other.getId();
  }

  public NotificationReference(@NonNull GenericRecord record) {
    this.id = getSafeUUIDValue(record.get("id"));
  }

  /**
   * The record carries only the id field.
   */
  public GenericRecord getGenericRecord() {
    return new GenericRecordBuilder(getSchema())
        .set("id", getId())
        .build();
  }
}
