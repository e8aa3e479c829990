/*
 * Holds one response to a notification as a plain Java object and converts it to and from an Avro
 * GenericRecord. An instance comes from one of three places: a copy of another Response, the
 * fields of a GenericRecord read one by one by name, or the Lombok builder over the all-arguments
 * constructor. getGenericRecord writes the same fields back under the same names. The nested
 * notification, event and recipient references and the source enum go through the
 * XAvroGenericRecord helpers. The properties map can also be read or replaced as JSON text.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.NotificationReference;
import com.quabelor.messaging.schema.revisions.v2.RecipientReference;
import com.quabelor.messaging.schema.revisions.v2.ResponseSourceType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Setter;

import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;
import org.apache.avro.util.Utf8;

/**
 * Lombok supplies the field setters that are not written out below, and equals and hashCode over
 * all twelve fields.
 */
@Setter
@EqualsAndHashCode
public class Response implements XAvroGenericRecord {

    private UUID id;
    private Date received;
    private String response;
    private String comment;
    private String callMeAt;
    private String deviceName;
    private String language;
    private ResponseSourceType responseSourceType;
    private NotificationReference notification;
    private EventReference event;
    private RecipientReference recipient;
    /**
     * Null when the record had no properties; otherwise the HashMap built by the record
     * constructor, or whatever map a caller set.
     */
    private Map<String, List<String>> properties;

    /**
     * Shallow copy: the new object shares the template's Date, nested references and properties
     * map, so a change made through either object is seen by both. A null template fails at the
     * first getter call.
     */
    public Response(Response template) {
        this.id = template.getId();
        this.received = template.getReceived();
        this.response = template.getResponse();
        this.comment = template.getComment();
        this.callMeAt = template.getCallMeAt();
        this.deviceName = template.getDeviceName();
        this.language = template.getLanguage();
        this.responseSourceType = template.getResponseSourceType();
        this.notification = template.getNotification();
        this.event = template.getEvent();
        this.recipient = template.getRecipient();
        this.properties = template.getProperties();
    }

    /**
     * Reads each field by name through the XAvroGenericRecord helpers, passing the target class
     * for the enum and for the three nested references so that each is rebuilt as its own type.
     */
    public Response(GenericRecord genericRecord) {
        this.id = getSafeUUIDValue(genericRecord.get("id"));
        this.received = getSafeDateValue(genericRecord.get("received"));
        this.response = getSafeStringValue(genericRecord.get("response"));
        this.comment = getSafeStringValue(genericRecord.get("comment"));
        this.callMeAt = getSafeStringValue(genericRecord.get("callMeAt"));
        this.deviceName = getSafeStringValue(genericRecord.get("deviceName"));
        this.language = getSafeStringValue(genericRecord.get("language"));
        this.responseSourceType = getSafeEnumValue(ResponseSourceType.class, genericRecord.get("responseSourceType"));
        this.notification =
            getSafeReferenceValue(genericRecord.get("notification"), NotificationReference.class);
        this.event =
            getSafeReferenceValue(genericRecord.get("event"), EventReference.class);
        this.recipient =
            getSafeReferenceValue(genericRecord.get("recipient"), RecipientReference.class);

        // Unchecked cast that assumes Avro's map form with Utf8 keys and GenericData.Array values;
        // a null value leaves properties null.
        Map<Utf8, GenericData.Array<Utf8>> avroMap =
            (Map<Utf8, GenericData.Array<Utf8>>) genericRecord.get("properties");
        if (avroMap != null) {
            // A null key becomes "" and a null list item becomes "", but a null list stays null;
            // of two keys both null or both turning into "", the later one is kept.
            properties = avroMap.entrySet().stream().collect(
                HashMap<String, List<String>>::new,
                (m, e) -> m.put(e.getKey() == null ? "" : e.getKey().toString(),
                    e.getValue() == null ? null :
                        e.getValue().stream().map(l -> l == null ? "" : l.toString()).collect(Collectors.toList())),
                HashMap::putAll);
        }
    }

    /**
     * Returns null rather than JSON text when no properties are set; otherwise mapToJson produces
     * the text.
     */
    public String getPropertiesAsJson() {
        return (properties == null ? null : mapToJson(properties));
    }

    public void setProperties(Map<String, List<String>> properties) {
        this.properties = properties;
    }

    /**
     * Replaces the whole map rather than merging into it; a null string sets properties to null
     * without parsing.
     */
    public void setProperties(String propertiesJson) {
        this.properties = (propertiesJson == null ? null : XAvroGenericRecord.mapFromJson(propertiesJson));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // received must be set before this is called, because its millisecond value is read with
        // no null check; for example, one second after the epoch is written as 1000. Other null
        // fields are passed as null, but GenericRecordBuilder checks each value against
        // getSchema() in set, so a null in a non-nullable field fails there.
        GenericRecordBuilder genericRecordBuilder = new GenericRecordBuilder(getSchema());
        return genericRecordBuilder
            .set("id", getId())
            .set("received", getReceived().getTime())
            .set("response", getResponse())
            .set("comment", getComment())
            .set("callMeAt", getCallMeAt())
            .set("deviceName", getDeviceName())
            .set("language", getLanguage())
            .set("responseSourceType", (getResponseSourceType() == null ? null : getGenericEnum(getResponseSourceType())))
            .set("notification", (getNotification() == null ? null : getNotification().getGenericRecord()))
            .set("event", (getEvent() == null ? null : getEvent().getGenericRecord()))
            .set("recipient", (getRecipient() == null ? null : getRecipient().getGenericRecord()))
            .set("properties", getProperties())
            .build();
    }

    /**
     * Entry point for the Lombok-generated builder; build() calls the constructor below and leaves
     * every unset field null.
     */
    public static ResponseBuilder builder() {
        return new ResponseBuilder();
    }

    /**
     * The unique identifier for the response
     */
    public UUID getId() {
        return id;
    }

    /**
     * The date and time that the response was received
     */
    public Date getReceived() {
        return received;
    }

    /**
     * The text of the response
     */
    public String getResponse() {
        return response;
    }

    /**
     * The additional free-form text of the response
     */
    public String getComment() {
        return comment;
    }

    /**
     * The phone number to call back
     */
    public String getCallMeAt() {
        return callMeAt;
    }

    /**
     * The name of the device that received the notification
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The language used in the response text
     */
    public String getLanguage() {
        return language;
    }

    /**
     * The type of the response source
     */
    public ResponseSourceType getResponseSourceType() {
        return responseSourceType;
    }

    /**
     * The notification to which the response occurred
     */
    public NotificationReference getNotification() {
        return notification;
    }

    /**
     * The event to which the response occurred
     */
    public EventReference getEvent() {
        return event;
    }

    /**
     * The recipient responding to the notification
     */
    public RecipientReference getRecipient() {
        return recipient;
    }

    /**
     * Optional properties for the response
     */
    public Map<String, List<String>> getProperties() {
        return properties;
    }

    /**
     * Backs the builder and stores each argument as given, with no copying or null checks.
     */
    @Builder
    public Response(UUID id, Date received, String response, String comment, String callMeAt, String deviceName,
        String language, ResponseSourceType responseSourceType, NotificationReference notification,
        EventReference event, RecipientReference recipient, Map<String, List<String>> properties) {
        this.id = id;
        this.received = received;
        this.response = response;
        this.comment = comment;
        this.callMeAt = callMeAt;
        this.deviceName = deviceName;
        this.language = language;
        this.responseSourceType = responseSourceType;
        this.notification = notification;
        this.event = event;
        this.recipient = recipient;
        this.properties = properties;
    }
}
