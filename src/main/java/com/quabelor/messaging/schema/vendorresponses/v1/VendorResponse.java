/*
 * Records a vendor's reply about one notification: its UUID, receive time, status, the
 * notification it refers to, and detail and error text. It rebuilds itself from an Avro
 * GenericRecord, decoding the nested notification through NotificationReference. It writes back
 * with the id as a string and the time as epoch milliseconds.
 */
package com.quabelor.messaging.schema.vendorresponses.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@Builder
@AllArgsConstructor
public class VendorResponse implements XAvroGenericRecord {
    private UUID id;
    private Date received;
    private VendorResponseStatus status;
    private NotificationReference notification;
    private String detail;
    private String errorCode;
    private String errorMessage;

    /**
     * This is a shallow copy, so the received Date and the NotificationReference object are shared
     * with the source, and a change made to either through one instance shows in the other.
     */
    public VendorResponse(VendorResponse other) {
        this.id = other.getId();
        this.notification = other.getNotification();
        this.status = other.getStatus();
        this.received = other.getReceived();
        this.detail = other.getDetail();
        this.errorCode = other.getErrorCode();
        this.errorMessage = other.getErrorMessage();
    }

    public VendorResponse(GenericRecord record) {
        this.id = getSafeUUIDValue(record.get("id"));
        // valueOf needs the exact constant name: "FAILED" maps to FAILED, but "failed" throws
        // IllegalArgumentException.
        this.status = VendorResponseStatus.valueOf(getSafeStringValue(record.get("status")));
        // A missing notification sub-record reaches NotificationReference as null and throws
        // NullPointerException in its @NonNull check.
        this.notification = new NotificationReference((GenericRecord) record.get("notification"));
        this.received = getSafeDateValue(record.get("received"));
        this.detail = getSafeStringValue(record.get("detail"));
        this.errorCode = getSafeStringValue(record.get("errorCode"));
        this.errorMessage = getSafeStringValue(record.get("errorMessage"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // notification must be set, because its own getGenericRecord builds the nested record.
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId().toString())
                // a missing receive time falls back to the current time
                .set("received", (this.getReceived() == null) ? System.currentTimeMillis() : this.getReceived().getTime())
                .set("status", getGenericEnum(this.getStatus()))
                .set("notification", this.notification.getGenericRecord())
                .set("detail", this.getDetail())
                .set("errorCode", this.getErrorCode())
                .set("errorMessage", this.getErrorMessage())
                .build();
    }
}
