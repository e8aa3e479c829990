/*
 * Maps a response to and from an Avro generic record: its id, receive time, status, nested
 * notification reference and a map of string lists. Reading turns Avro's Utf8 keys and arrays into
 * a HashMap of String lists and builds the NotificationReference from its own subrecord. Writing
 * fills a missing receive time from the clock.
 */
package com.quabelor.messaging.schema.vendorresponses.v2;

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
@Deprecated
public class VendorResponse implements XAvroGenericRecord {

  private UUID id;

  private Date received;

  private VendorResponseStatus status;

  private NotificationReference notification;

  private Map<String, List<String>> properties;

  /**
   * Only references are copied, so the copy shares its Date, NotificationReference and properties
   * map with other, and a change made through one shows in the other.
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
    this.notification = new NotificationReference((GenericRecord)record.get("notification"));

    final Map<Utf8, GenericData.Array<Utf8>> avroMap = (Map<Utf8, GenericData.Array<Utf8>>) record.get("properties");
    // With no properties map in the record, properties stays null.
    if (avroMap != null)
    {
      this.properties = avroMap
          .entrySet()
          .stream()
          .collect(HashMap<String, List<String>>::new, (m, e) -> {
            // For example, a key "tags" mapped to ["x", null] comes out as "tags" -> ["x", ""].
            Utf8 key = e.getKey();
            // A null key becomes "", so of a null key and an empty key the later one is kept.
            String strKey = key == null ? "" : key.toString();
            // A null value list stays null.
            List<String> valueList = e.getValue() == null ? null :
                e.getValue()
                    .stream()
                    .map(l -> l == null ? "" : l.toString())
                    .collect(Collectors.toList());
            m.put(strKey, valueList);
          }, HashMap::putAll);
    }
  }

  public GenericRecord getGenericRecord() {
    // A null received time is written as the current milliseconds, so two calls can give different
    // values; a Date of 1000 ms is written as 1000L.
    return new GenericRecordBuilder(getSchema())
        .set("id", getId())
        .set("received", getReceived() == null ? System.currentTimeMillis() : getReceived().getTime())
        .set("status", getGenericEnum(getStatus()))
        .set("notification", notification.getGenericRecord())
        .set("properties", getProperties())
        .build();
  }

}
