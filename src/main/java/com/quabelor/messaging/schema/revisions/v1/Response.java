/*
 * Holds a response's fields and converts them to and from Avro generic records. The GenericRecord
 * constructor reads each field by name, and getGenericRecord writes them back against getSchema():
 * id as its string form, received as epoch milliseconds and source as a generic enum. Lombok
 * supplies the accessors, builder, all-args constructor and field-based equality.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@AllArgsConstructor
@EqualsAndHashCode
@Builder
public class Response implements XAvroGenericRecord {

    private UUID id;

    private Date received;

    private String response;

    private String comment;

    private String callMeAt;

    private String deviceName;

    private String source;

    private NotificationReference notification;
    
    /**
     * Copies field by field, so the new object shares the same Date and NotificationReference
     * instances instead of cloning them.
     */
    public Response(Response response) {
		this.id = response.getId();
		this.received = response.getReceived();
		this.response = response.getResponse();
		this.comment = response.getComment();
		this.callMeAt = response.getCallMeAt();
		this.deviceName = response.getDeviceName();
		this.notification = response.getNotification();
		this.source = response.getSource();
	}

	public Response(GenericRecord genericRecord) {
		this.id = getSafeUUIDValue(genericRecord.get("id"));
		this.received = getSafeDateValue(genericRecord.get("received"));
		this.response = getSafeStringValue(genericRecord.get("response"));
		this.comment = getSafeStringValue(genericRecord.get("comment"));
		this.callMeAt = getSafeStringValue(genericRecord.get("callMeAt"));
		this.deviceName = getSafeStringValue(genericRecord.get("deviceName"));
		// The stored notification value must be a GenericRecord or null, because it is cast before
		// being passed on.
		this.notification = new NotificationReference((GenericRecord) genericRecord.get("notification"));
		this.source = getSafeStringValue(genericRecord.get("source"));
	}

    @Override
    public GenericRecord getGenericRecord(){
        // Needs non-null id, received and notification. A non-null source must exactly match a
        // SourceType constant name, or valueOf throws IllegalArgumentException.
        return new GenericRecordBuilder(getSchema()).
        set("id", getId().toString()).
        set("received", getReceived().getTime()).
        set("response", getResponse()).
        set("comment", getComment()).
        set("callMeAt", getCallMeAt()).
        set("deviceName", getDeviceName()).
        set("notification", notification.getGenericRecord()).
        set("source", getSource() == null ? null : getGenericEnum(SourceType.valueOf(getSource()))).
        build();
    }

}
