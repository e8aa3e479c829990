/*
 * Models a status report tied to a notification and converts it both ways with an Avro
 * GenericRecord whose field names match. Reading turns the Avro properties map into plain Strings
 * and Lists and wraps the nested notification record in a NotificationReference. Writing does the
 * reverse and fills in the current time when received is unset.
 */
package com.quabelor.messaging.schema.responses.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;
import org.apache.avro.util.Utf8;

@Getter
@Setter
@AllArgsConstructor
@Builder
public class VendorResponse implements XAvroGenericRecord {

  /**
   * Shallow copy: the Date, the NotificationReference and the properties map are shared with
   * other.
   */
  public VendorResponse(VendorResponse other) {
    this.id = other.getId();
    this.received = other.getReceived();
    this.status = other.getStatus();
    this.notification = other.getNotification();
    this.properties = other.getProperties();
  }

  public VendorResponse(GenericRecord record) {
    this.id = getSafeUUIDValue(record.get("id"));
    this.received = getSafeDateValue(record.get("received"));
    this.status = getSafeEnumValue(VendorResponseStatus.class, record.get("status"));
    // The record must hold a notification record, because a null one makes NotificationReference's
    // @NonNull check throw NullPointerException.
    this.notification = new NotificationReference((GenericRecord)record.get("notification"));
    Map<Utf8, GenericData.Array<Utf8>> avroMap = (Map<Utf8, GenericData.Array<Utf8>>) record.get("properties");
    // Same conversion as in Response: a missing map leaves properties null, null keys and elements
    // become "", and null arrays stay null.
    if ( avroMap != null ) {
      // Convert Avro Utf8 keys and values to plain strings
      this.properties = avroMap
                          .entrySet()
                          .stream()
                          .collect(HashMap<String, List<String>>::new,
                              (m, e)->m.put(e.getKey() == null ? "" : e.getKey().toString(),
                              e.getValue() == null ? null : e.getValue().stream()
                                                                    .map(l->l == null ? "" : l.toString() )
                                                                    .collect(Collectors.toList())),
                              HashMap::putAll);
    }
  }

  private UUID id;
  private Date received;
  private VendorResponseStatus status;
  private NotificationReference notification;
  private Map<String, List<String>> properties;

  @Override
  public GenericRecord getGenericRecord() {
    // A null received is written as System.currentTimeMillis at the moment of the call without
    // updating the field, so two calls can give different times. notification must be non-null
    // because it is dereferenced directly.
    return new GenericRecordBuilder(this.getSchema())
        .set("id", this.getId())
        .set("received", this.getReceived() == null ? System.currentTimeMillis() : this.getReceived().getTime())
        .set("status", getGenericEnum(this.getStatus()))
        .set("notification", this.notification.getGenericRecord())
        .set("properties", this.getProperties())
        .build();
  }

}
