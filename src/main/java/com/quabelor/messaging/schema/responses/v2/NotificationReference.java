/*
 * Holds one notification id and converts it to and from an Avro GenericRecord; both directions use
 * the "id" field, so the output of getGenericRecord can be passed back to the record constructor.
 */
package com.quabelor.messaging.schema.responses.v2;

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
public class NotificationReference implements XAvroGenericRecord {
  
  public NotificationReference(@NonNull NotificationReference other) {
    this.id = other.getId();
  }
  
  public NotificationReference(@NonNull GenericRecord record) {
    this.id = getSafeUUIDValue(record.get("id"));
  }


  private UUID id;
 

  @Override
  public GenericRecord getGenericRecord() {
    return new GenericRecordBuilder(this.getSchema())
        .set("id", this.getId())
        .build();
  }

}
