/*
 * Wraps a v1 Notification in a revision whose id, timestamp, sequence, operation and acting person
 * are passed to RevisionBase. getGenericRecord nests the notification's own record under the
 * notification field of the base builder.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.Operation;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class NotificationRevision extends RevisionBase {
    private static final String NOTIFICATION_FIELD = "notification";

    private Notification notification;

    /**
     * Shares the same Notification instance with other rather than copying it.
     */
    public NotificationRevision(@NonNull NotificationRevision other) {
        super(other);
        this.notification = other.notification;
    }

    public NotificationRevision(@NonNull GenericRecord record) {
        super(record);
        this.notification = new Notification((GenericRecord) record.get(NOTIFICATION_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // Throws NullPointerException if notification is null, which the setter and the
        // single-argument constructor allow.
        return getGenericRecordBuilder()
                .set(NOTIFICATION_FIELD, getNotification().getGenericRecord())
                .build();
    }

    /**
     * Calling build() without setting notification throws NullPointerException.
     */
    @Builder
    public NotificationRevision(UUID id, Date at, Long sequence, Operation operation,
            com.quabelor.messaging.schema.revisions.v2.PersonReference by, @NonNull Notification notification) {
        super(id, at, sequence, operation, by);
        this.notification = notification;
    }

    /**
     * Relies on RevisionBase's no-argument constructor for the base values.
     */
    public NotificationRevision(Notification notification) {
        this.notification = notification;
    }
}
