/*
 * Pairs a UUID with a string payload and maps both to and from an Avro generic record built on the
 * interface's schema. Instances can also come from the no-argument or all-argument constructors,
 * the builder, or a field-by-field copy of another Trace.
 */
package com.quabelor.messaging.schema.vendorresponses.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Deprecated
public class Trace implements XAvroGenericRecord {

  private UUID id;

  private String payload;

  public Trace(Trace other) {
    this.id = other.getId();
    this.payload = other.getPayload();
  }

  public Trace(GenericRecord record) {
    // Fields are looked up by name, and the interface's helpers turn the raw Avro values into a
    // UUID and a String.
    this.id = getSafeUUIDValue(record.get("id"));
    this.payload = getSafeStringValue(record.get("payload"));
  }

  public GenericRecord getGenericRecord() {
    return new GenericRecordBuilder(getSchema())
        .set("id", getId())
        .set("payload", getPayload())
        .build();
  }

}
