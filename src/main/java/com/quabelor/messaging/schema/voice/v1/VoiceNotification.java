/*
 * Carries an id and a string payload and converts them to and from an Avro generic record built on
 * the interface's schema. The Jackson annotation lets JSON with extra properties still bind, with
 * unknown fields skipped rather than causing an error.
 */
package com.quabelor.messaging.schema.voice.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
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
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class VoiceNotification implements XAvroGenericRecord {

  private UUID id;

  private String payload;

  public VoiceNotification(VoiceNotification other) {
    this.id = other.getId();
    this.payload = other.getPayload();
  }

  /**
   * Despite its name, other is a decoded Avro record; its id and payload fields are read by name.
   */
  public VoiceNotification(GenericRecord other) {
    this.id = getSafeUUIDValue(other.get("id"));
    this.payload = getSafeStringValue(other.get("payload"));
  }

  public GenericRecord getGenericRecord() {
    return new GenericRecordBuilder(getSchema())
        .set("id", getId())
        .set("payload", getPayload())
        .build();
  }
}
