/*
 * Models a response to a notification and converts it both ways with an Avro GenericRecord whose
 * field names match the Java fields. The record constructor reads each field through the getSafe
 * helpers and turns the Avro properties map into plain Strings and Lists. getGenericRecord writes
 * the same names back and nests the notification as its own record.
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
public class Response implements XAvroGenericRecord {
  
  /**
   * Shallow copy: the received Date, the notification and the properties map are the same objects
   * as in other, so a change made through either instance shows in both.
   */
  public Response(Response other) {
    this.id = other.getId();
    this.received = other.getReceived();
    this.response = other.getResponse();
    this.comment = other.getComment();
    this.callMeAt = other.getCallMeAt();
    this.deviceName = other.getDeviceName();
    this.notification = other.getNotification();
    this.responseSource = other.getResponseSource();   
    this.properties = other.getProperties();
  }
  
  public Response(GenericRecord record) {
    this.id = getSafeUUIDValue(record.get("id"));
    this.received = getSafeDateValue(record.get("received"));
    this.response = getSafeStringValue(record.get("response"));
    this.comment = getSafeStringValue(record.get("comment"));
    this.callMeAt = getSafeStringValue(record.get("callMeAt"));
    this.deviceName = getSafeStringValue(record.get("deviceName"));        
    this.notification = getSafeReferenceValue(record.get("notification"), NotificationReference.class);
    this.responseSource = getSafeEnumValue(ResponseSource.class, record.get("responseSource"));
    Map<Utf8, GenericData.Array<Utf8>> avroMap = (Map<Utf8, GenericData.Array<Utf8>>) record.get("properties");
    // With no map, properties stays null rather than empty. Otherwise each entry goes into a new
    // HashMap: a null key becomes "", a null array stays null and each null element becomes "".
    // For example, {"tags": ["a", null]} yields {"tags": ["a", ""]}. A null key and an empty key
    // both land on "", so one overwrites the other.
    if ( avroMap != null ) {
      // Convert Avro Utf8 keys and values to plain strings
      this.properties = avroMap
          .entrySet()
          .stream()
          .collect(
              HashMap<String, List<String>>::new,
              (m, e)->m.put(e.getKey() == null ? "" : e.getKey().toString(),
                  e.getValue() == null ? null : e.getValue().stream()
                                                          .map(l->l == null ? "" : l.toString() )
                                                          .collect(Collectors.toList())),
              HashMap::putAll);
    }
 }


  private UUID id;
  private Date received;
  private String response;
  private String comment;
  private String callMeAt;
  private String deviceName;
  private ResponseSource responseSource;
  private NotificationReference notification;
  private Map<String, List<String>> properties;
  

  @Override
  public GenericRecord getGenericRecord() {
    // received is written as epoch milliseconds from getTime, so it must be set; notification and
    // responseSource are converted only when present and are otherwise written as null.
    return new GenericRecordBuilder(this.getSchema())
        .set("id", this.getId())
        .set("received", this.getReceived().getTime())
        .set("response", this.getResponse())
        .set("comment", this.getComment())
        .set("callMeAt", this.getCallMeAt())
        .set("deviceName", this.getDeviceName())
        .set("notification", 
            this.getNotification() == null ? null : this.getNotification().getGenericRecord())
        .set("responseSource",
            this.getResponseSource() == null ? null : getGenericEnum(this.getResponseSource()))
        .set("properties", this.getProperties())
        .build();    
  }

}
