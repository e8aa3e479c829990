/*
 * Pairs an id with a string payload and converts both to and from an Avro GenericRecord under the
 * "id" and "payload" field names.
 */
package com.quabelor.messaging.schema.responses.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * The no-argument constructor leaves id and payload null until setters or the builder fill them.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Trace implements XAvroGenericRecord {

  /**
   * Both fields hold immutable types, so this copy is fully independent of other.
   */
  public Trace(Trace other) {
    this.id = other.getId();
    this.payload = other.getPayload();
  }
  
  public Trace(GenericRecord record) {
    this.id = getSafeUUIDValue(record.get("id"));
    this.payload = getSafeStringValue(record.get("payload"));
  }

  private UUID id;
  private String payload;

  @Override
  public GenericRecord getGenericRecord() {
    return new GenericRecordBuilder(this.getSchema())
               .set("id", this.getId())
               .set("payload", this.getPayload())
               .build();
  }

}
