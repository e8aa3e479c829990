/*
 * Converts a notification between a Java object and an Avro GenericRecord, in both directions. The
 * GenericRecord constructor reads each field by name through the getSafe helpers. getGenericRecord
 * writes the same fields back through a GenericRecordBuilder on getSchema(). The string constants
 * are the one list of field names that both directions share. Nested recipient, event and parent
 * references are written through their own getGenericRecord methods and read back by
 * getSafeReferenceValue with their class. Dates travel as epoch milliseconds from Date.getTime().
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.RecipientReference;
import com.quabelor.messaging.schema.revisions.v3.EventReference;

import java.util.Date;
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

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class Notification implements XAvroGenericRecord {
    /**
     * Each constant is used both when reading fields in the GenericRecord constructor and when
     * writing them in getGenericRecord, so renaming one changes both directions at once.
     */
    private static final String ID_FIELD = "id";
    private static final String NOTIFICATION_ID_FIELD = "notificationId";
    private static final String CATEGORY = "category";
    private static final String TYPE = "type";
    private static final String EVENT_FIELD = "event";
    private static final String STATE = "state";
    private static final String DELIVERY_ATTEMPTED = "deliveryAttempted";
    private static final String RECIPIENT = "recipient";
    private static final String PARENT_NOTIFICATION = "parentNotification";
    private static final String DELIVERY_STATUS = "deliveryStatus";
    private static final String DELIVERY_STATUS_CHANGED_DATE = "deliveryStatusChangedDate";
    private static final String DELIVERED_DATE = "deliveredDate";
    private static final String RESPONDED_DATE = "respondedDate";
    private static final String CREATED_DATE = "createdDate";
    private static final String PENDING_DATE = "pendingDate";
    private static final String DELINKED_DATE = "delinkedDate";
    private static final String FAILED_DATE = "failedDate";

    /**
     * Declaration order sets the parameter order of the Lombok all-arguments constructor, so
     * reordering these fields changes that constructor's signature.
     */
    private UUID id;
    private String notificationId;
    private NotificationCategory category;
    private NotificationType type;
    private String state;
    private Date deliveryAttempted;
    private RecipientReference recipient;
    private EventReference event;
    private com.quabelor.messaging.schema.revisions.v2.NotificationReference parentNotification;
    private String deliveryStatus;
    private Date deliveryStatusChangedDate;
    private Date deliveredDate;
    private Date respondedDate;
    private Date createdDate;
    private Date pendingDate;
    private Date delinkedDate;
    private Date failedDate;

    public Notification(@NonNull Notification other) {
        this.id = other.getId();
        this.notificationId = other.getNotificationId();
        this.category = other.getCategory();
        this.type = other.getType();
        this.state = other.getState();
        this.deliveryAttempted = other.getDeliveryAttempted();
        this.recipient = other.getRecipient();
        this.event = other.getEvent();
        this.parentNotification = other.getParentNotification();
        this.deliveryStatus = other.getDeliveryStatus();
        this.deliveryStatusChangedDate = other.getDeliveryStatusChangedDate();
        this.deliveredDate = other.getDeliveredDate();
        this.respondedDate = other.getRespondedDate();
        this.createdDate = other.getCreatedDate();
        this.pendingDate = other.getPendingDate();
        this.delinkedDate = other.getDelinkedDate();
        this.failedDate = other.getFailedDate();
    }

    /**
     * A null record throws NullPointerException from Lombok's check. Each field value goes through
     * the getSafe helper for its Java type: UUID, String, an enum given by its class, Date, or a
     * reference type given by its class.
     */
    public Notification(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get(ID_FIELD));
        this.notificationId = getSafeStringValue(record.get(NOTIFICATION_ID_FIELD));
        this.category = getSafeEnumValue(NotificationCategory.class, record.get(CATEGORY));
        this.type = getSafeEnumValue(NotificationType.class, record.get(TYPE));
        this.state = getSafeStringValue(record.get(STATE));
        this.deliveryAttempted = getSafeDateValue(record.get(DELIVERY_ATTEMPTED));
        this.recipient = getSafeReferenceValue(record.get(RECIPIENT), RecipientReference.class);
        this.event = getSafeReferenceValue(record.get(EVENT_FIELD), EventReference.class);
        this.parentNotification = getSafeReferenceValue(record.get(PARENT_NOTIFICATION),
                com.quabelor.messaging.schema.revisions.v2.NotificationReference.class);
        this.deliveryStatus = getSafeStringValue(record.get(DELIVERY_STATUS));
        this.deliveryStatusChangedDate = getSafeDateValue(record.get(DELIVERY_STATUS_CHANGED_DATE));
        this.deliveredDate = getSafeDateValue(record.get(DELIVERED_DATE));
        this.respondedDate = getSafeDateValue(record.get(RESPONDED_DATE));
        this.createdDate = getSafeDateValue(record.get(CREATED_DATE));
        this.pendingDate = getSafeDateValue(record.get(PENDING_DATE));
        this.delinkedDate = getSafeDateValue(record.get(DELINKED_DATE));
        this.failedDate = getSafeDateValue(record.get(FAILED_DATE));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // A null deliveryAttempted is written as 0 rather than null, so that field always receives
        // a long. Every other null date or reference is written as null. A set date becomes its
        // epoch milliseconds: a Date one second after the epoch is written as 1000. Enum fields
        // pass through getGenericEnum before being set.
        return new GenericRecordBuilder(getSchema())
                .set(ID_FIELD, getId())
                .set(NOTIFICATION_ID_FIELD, getNotificationId())
                .set(CATEGORY, getGenericEnum(getCategory()))
                .set(TYPE, getGenericEnum(getType()))
                .set(STATE, getState())
                .set(DELIVERY_ATTEMPTED, getDeliveryAttempted() == null ? 0 : getDeliveryAttempted().getTime())
                .set(RECIPIENT, getRecipient() == null ? null : getRecipient().getGenericRecord())
                .set(EVENT_FIELD, getEvent() == null ? null : getEvent().getGenericRecord())
                .set(PARENT_NOTIFICATION, getParentNotification() == null ? null : getParentNotification().getGenericRecord())
                .set(DELIVERY_STATUS, getDeliveryStatus())
                .set(DELIVERY_STATUS_CHANGED_DATE, getDeliveryStatusChangedDate() == null ? null : getDeliveryStatusChangedDate().getTime())
                .set(DELIVERED_DATE, getDeliveredDate() == null ? null : getDeliveredDate().getTime())
                .set(RESPONDED_DATE, getRespondedDate() == null ? null : getRespondedDate().getTime())
                .set(CREATED_DATE, getCreatedDate() == null ? null : getCreatedDate().getTime())
                .set(PENDING_DATE, getPendingDate() == null ? null : getPendingDate().getTime())
                .set(DELINKED_DATE, getDelinkedDate() == null ? null : getDelinkedDate().getTime())
                .set(FAILED_DATE, getFailedDate() == null ? null : getFailedDate().getTime())
                .build();
    }
}
