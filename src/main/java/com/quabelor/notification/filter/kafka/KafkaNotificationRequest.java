/*
 * Extends a notification request with the Kafka partition and offset the notification was read
 * from, and adds them to the SLF4J MDC along with the base request's logging context. Instances
 * are made through a builder over a private constructor that passes the common fields to the
 * parent. Jackson skips unknown properties when it reads them.
 */
package com.quabelor.notification.filter.kafka;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quabelor.messaging.schema.notifications.v2.Notification;
import com.quabelor.notification.filter.domain.CustomerId;
import com.quabelor.notification.filter.domain.NotificationRequest;
import com.quabelor.notification.filter.domain.PartitionNumber;
import com.quabelor.notification.filter.logging.FormattedLogging;
import com.quabelor.notification.filter.logging.MetadataKey;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.slf4j.MDC;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class KafkaNotificationRequest extends NotificationRequest {
    private static final String COULD_NOT_PARSE = "Could not parse message %s";
    private static final FormattedLogging log = FormattedLogging.getLogger(KafkaNotificationRequest.class);

    /**
     * Either field may be null when the no-argument constructor is used; populateMDC skips null
     * values.
     */
    private Long messageOffset;
    private PartitionNumber partitionId;

    @Builder
    private KafkaNotificationRequest(Notification notification, boolean replayedMessage, Date enqueuedAt,
                                     CustomerId customerId, Long messageOffset, PartitionNumber partitionId,
                                     Date dequeuedAt) {
        super(notification, replayedMessage, enqueuedAt, customerId, dequeuedAt);
        this.messageOffset = messageOffset;
        this.partitionId = partitionId;
    }

    @Override
    public void populateMDC() {
        // Base context first, then the Kafka position keys are layered on top.
        super.populateMDC();
        if(getMessageOffset() != null) {
            MDC.put(MetadataKey.OFFSET.toString(), String.valueOf(getMessageOffset()));
        }
        if(getPartitionId() != null) {
            MDC.put(MetadataKey.PARTITION.toString(), String.valueOf(getPartitionId()));
        }
    }

    @Override
    public void clearMDC() {
        super.clearMDC();
        // Removed without checking, since removing an absent MDC key has no effect; this matches
        // the conditional puts in populateMDC.
        MDC.remove(MetadataKey.OFFSET.toString());
        MDC.remove(MetadataKey.PARTITION.toString());
    }
}
