package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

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
 * A reference to a conference bridge entity.
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode(callSuper=false)
@AllArgsConstructor
@NoArgsConstructor
public class ConferenceReference implements XAvroGenericRecord {
  
  /***
   * @return The bridge ID of the referenced conference.
   */
  private String bridgeId;

  /***
   * @return The type of the referenced conference.
   */
  private ConferenceType type;

  /***
   * @return The resource ID of the referenced conference.
   */ 
  private UUID id;

  /**
   * Copies field by field; the UUID and enum values are immutable, so the copy shares no mutable
   * state.
   */
  public ConferenceReference(@NonNull ConferenceReference other) {
    bridgeId = other.getBridgeId();
    type = other.getType();
    id = other.getId();
  }

  /**
   * Each field goes through a safe conversion helper, so the record's field names must match the
   * schema's exact spellings.
   */
  public ConferenceReference(GenericRecord record) {
    bridgeId = getSafeStringValue(record.get("bridgeId"));
    type = getSafeEnumValue(ConferenceType.class, record.get("type"));
    id = getSafeUUIDValue(record.get("id"));
  }

  @Override
  public GenericRecord getGenericRecord() {

    // The enum is converted to an Avro generic enum; the UUID is set as is.
    return new GenericRecordBuilder(getSchema())
      .set("bridgeId", getBridgeId())
      .set("type", getGenericEnum(getType()))
      .set("id", getId())
      .build();
  }
}
