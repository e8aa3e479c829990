/*
 * Takes keyed notification records, maps each key to a customer, builds a filter chain and replay
 * ticker the first time a customer with filters is seen, and passes each built request to the
 * processor. A record whose offset is below the last committed offset registered for its partition
 * counts as a replay: it is still processed, and it advances its customer's ticker to the record
 * timestamp, but its result carries no acknowledgment, so only live records are acknowledged.
 * Customers whose organization has no filters go into an ignored list and are skipped from then
 * on. The valid-customer list, filter map and ticker map are the constructor's own objects, not
 * copies, and are changed in place, so anyone sharing them sees new customers.
 */
package com.quabelor.notification.filter.kafka;

import com.github.benmanes.caffeine.cache.Ticker;
import com.quabelor.kafka.client.consumer.async.AsyncMessageListener;
import com.quabelor.kafka.client.consumer.async.ErrorFuture;
import com.quabelor.kafka.client.consumer.async.FutureAcknowledgment;
import com.quabelor.kafka.client.consumer.async.ReadOnlyAcknowledgment;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.notifications.v2.DeviceReference;
import com.quabelor.messaging.schema.notifications.v2.EventReference;
import com.quabelor.messaging.schema.notifications.v2.Notification;
import com.quabelor.messaging.schema.notifications.v2.Trace;
import com.quabelor.notification.filter.NotificationStreamFilterProcessor;
import com.quabelor.notification.filter.domain.CustomerId;
import com.quabelor.notification.filter.domain.NotificationRequest;
import com.quabelor.notification.filter.domain.PartitionNumber;
import com.quabelor.notification.filter.filter.FilterChain;
import com.quabelor.notification.filter.filter.NotificationFilter;
import com.quabelor.notification.filter.logging.FormattedLogging;
import com.quabelor.notification.filter.service.NotificationFilterInitializationService;
import com.quabelor.notification.filter.ticker.HistoryReplayingTicker;

import fj.data.Either;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.errors.SerializationException;

/**
 * Implements {@link AsyncMessageListener} for the notification filter: (1) looks up filter chains
 * for {@link UUID organization ID} values seen in message keys, converting legacy v1
 * notifications to v2 {@link Notification notification} instances, and (2) uses the
 * timestamp values on {@link ConsumerRecord messages in the topic} to control time in
 * the {@link FilterChain filter chains} with a {@link HistoryReplayingTicker}, allowing for
 * notifications to be replayed from the log.
 */
public class HistoryReplayingKafkaMessageListener implements AsyncMessageListener<UUID, Either<XAvroGenericRecord, SerializationException>> {
    private static final FormattedLogging log = FormattedLogging.getLogger(HistoryReplayingKafkaMessageListener.class);

    private final NotificationStreamFilterProcessor processor;
    private final List<CustomerId> validCustomers;
    /**
     * Customers whose filter lookup found nothing; nothing here removes entries, so one failed
     * lookup skips the customer for the rest of this listener's life.
     */
    private final List<CustomerId> ignoredCustomers = new ArrayList<>();
    private final Map<CustomerId, FilterChain> customerFilters;
    private final NotificationFilterInitializationService filterInitializationService;
    /**
     * Last committed offset per partition, filled by setLastCommittedOffset; a partition with no
     * entry defaults to 0 in onMessage, so none of its records count as replays.
     */
    private final Map<PartitionNumber, Long> lastCommittedOffsets = new HashMap<>();
    private final Map<CustomerId, Ticker> customerTickers;

    public HistoryReplayingKafkaMessageListener(NotificationStreamFilterProcessor processor, List<CustomerId> validCustomers, Map<CustomerId, FilterChain> customerFilterChains, Map<CustomerId, Ticker> customerTickers, NotificationFilterInitializationService filterInitializationService) {
        this.processor = processor;
        this.validCustomers = validCustomers;
        this.customerTickers = customerTickers;
        this.customerFilters = customerFilterChains;
        this.filterInitializationService = filterInitializationService;
    }

    @Override
    public FutureAcknowledgment<UUID, Either<XAvroGenericRecord, SerializationException>> onMessage(ConsumerRecord<UUID, Either<XAvroGenericRecord, SerializationException>> data, ReadOnlyAcknowledgment acknowledgment) {
        // A null record is acknowledged and otherwise ignored
        if (data == null) {
            return new FutureAcknowledgment<>(null, null, acknowledgment);
        }

        // Taken before any handling, so the request's dequeue time is the moment the listener
        // received the record.
        Date dequeuedAt = new Date();

        // Strict comparison: with committed offset 100, the record at offset 99 is a replay and
        // the one at offset 100 is live.
        boolean isReplayedMessage = data.offset() < lastCommittedOffsets.getOrDefault(new PartitionNumber(data.partition()), 0L);

        try {
            return handleMessage(data, acknowledgment, isReplayedMessage, dequeuedAt);
        }
        catch(Exception e) {
            // Any failure while handling becomes an ErrorFuture; a replayed record still gets no
            // acknowledgment, just as on success.
            return new FutureAcknowledgment<>(new ErrorFuture(e), data, isReplayedMessage ? null : acknowledgment);
        }
    }

    private FutureAcknowledgment<UUID, Either<XAvroGenericRecord, SerializationException>> handleMessage(
            @NonNull ConsumerRecord<UUID, Either<XAvroGenericRecord, SerializationException>> data,
            ReadOnlyAcknowledgment acknowledgment, boolean isReplayedMessage, @NonNull Date dequeuedAt) {
        // Map organization to customer if it's not previously known, building filters as necessary
        CustomerId customerId = new CustomerId(data.key());

        // A lookup for this customer ID may have been performed before and have
        // already failed, in which case the customer is in the ignored list
        if (!validCustomers.contains(customerId) && !ignoredCustomers.contains(customerId)) {
            // this may find a customer filter chain, or may add this customer
            // ID to the list of customer IDs to be ignored...
            lookupNewCustomer(customerId);
        }
        // Covers both a customer ignored earlier and one the lookup just above has added to the
        // ignored list.
        if(ignoredCustomers.contains(customerId)) {
            if(!isReplayedMessage) {
                return new FutureAcknowledgment<>(null, data, acknowledgment);
            }
            return new FutureAcknowledgment<>(null, data, null);
        }

        // Construct a notification request from the message
        NotificationRequest request = buildRequest(customerId, data, isReplayedMessage, dequeuedAt);
        // A null request means a deserialization failure, a trace or an unknown record type; the
        // record is still acknowledged when live, so its offset is not left behind.
        if (request != null) {
            // Advances the filter history playback if necessary
            adjustTicker(request);

            // Process the notification
            if (!isReplayedMessage) {
                // The ticker was adjusted just before, so the filters see time as of this record.
                return new FutureAcknowledgment<>(processor.processRequest(request), data, acknowledgment);
            }
            return new FutureAcknowledgment<>(processor.processRequest(request), data, null);
        }
        if (!isReplayedMessage) {
            return new FutureAcknowledgment<>(null, data, acknowledgment);
        }
        return new FutureAcknowledgment<>(null, data, null);
    }

    /**
     * Stores in an internal map the most recently committed kafka offset for a partition
     * assigned to this consumer; used by {@link #onMessage(ConsumerRecord, ReadOnlyAcknowledgment)}
     * to decide whether processing a given message will cause an acknowledgement or not.
     *
     * @param   partition Partition to register the offset for
     * @param   offset Committed offset registered
     */
    public void setLastCommittedOffset(@NonNull PartitionNumber partition, @NonNull Long offset) {
        // Replaces any earlier value, so a reassigned partition uses its newest committed offset.
        lastCommittedOffsets.put(partition, offset);
    }

    /**
     * The Either holds the decoded record on the left or the deserializer's SerializationException
     * on the right; v2 notifications pass through, v1 ones are converted, and every other type
     * yields null.
     */
    private KafkaNotificationRequest buildRequest(CustomerId customerId, ConsumerRecord<UUID, Either<XAvroGenericRecord, SerializationException>> data, boolean isReplayedMessage, Date dequeuedAt) {
        if (data.value().isRight()) {
            log.error(String.format(
                    "Failed to deserialize record topic=%s partition=%d offset=%d organization=%s",
                    data.topic(), data.partition(), data.offset(), data.key().toString()));
            return null;
        }
        XAvroGenericRecord record = data.value().left().value();
        com.quabelor.messaging.schema.notifications.v2.Notification notification;
        if (record instanceof com.quabelor.messaging.schema.notifications.v2.Notification) {
            notification = (com.quabelor.messaging.schema.notifications.v2.Notification) record;
        } else if (record instanceof com.quabelor.messaging.schema.notifications.v1.Notification) {
            notification = v1NotificationToV2((com.quabelor.messaging.schema.notifications.v1.Notification) record);
        } else if (record instanceof Trace) {
            log.debug(String.format("trace=%s received in topic %s", ((Trace) record).getId(), data.topic()));
            return null;
        } else {
            log.warn(String.format("Unhandled message type %s on notifications topic. Ignoring.", record.getClass().getCanonicalName()));
            return null;
        }

        // The enqueue time comes from the Kafka record timestamp in milliseconds; adjustTicker
        // uses it as the replay clock.
        KafkaNotificationRequest request = KafkaNotificationRequest.builder()
                .notification(notification)
                .customerId(customerId)
                .enqueuedAt(new Date(data.timestamp()))
                .dequeuedAt(dequeuedAt)
                .messageOffset(data.offset())
                .partitionId(new PartitionNumber(data.partition()))
                .replayedMessage(isReplayedMessage)
                .build();
        return request;
    }

    /**
     * Copies created, id, retry flag and payload as they are; event and recipient become
     * references holding only their id, and stay unset when the v1 value is null.
     */
    private Notification v1NotificationToV2(com.quabelor.messaging.schema.notifications.v1.Notification v1Notification) {
        Notification notification = new Notification();
        notification.setCreated(v1Notification.getCreated());
        if( v1Notification.getEvent() != null ) {
            notification.setEvent(new EventReference(v1Notification.getEvent().getId()));
        }
        notification.setId(v1Notification.getId());
        if( v1Notification.getRecipient() != null ) {
            notification.setRecipient(new DeviceReference(v1Notification.getRecipient().getId()));
        }
        notification.setRetry(v1Notification.isRetry());
        notification.setPayload(v1Notification.getPayload());
        return notification;
    }

    /**
     * A null or empty filter list puts the customer on the ignored list; otherwise a chain with a
     * fresh HistoryReplayingTicker is built and the customer is added to the valid list, filter
     * map and ticker map together.
     */
    private void lookupNewCustomer(CustomerId customerId) {
        final List<NotificationFilter> filters = filterInitializationService.getOrganizationFilters(customerId.getValue());
        if(filters != null && !filters.isEmpty()) {
            final FilterChain filterChain = new FilterChain();
            final HistoryReplayingTicker ticker = new HistoryReplayingTicker();
            filterChain.setTicker(ticker);
            for(NotificationFilter filter: filters) {
                filterChain.add(filter);
            }
            validCustomers.add(customerId);
            customerFilters.put(customerId, filterChain);
            customerTickers.put(customerId, ticker);
        } else {
            log.info(String.format(
                    "Received message for unknown org=%s - this and all further messages for this org will be ignored",
                    customerId.getValue().toString()));
            ignoredCustomers.add(customerId);
        }
    }

    /**
     * Does nothing unless the customer's ticker is a HistoryReplayingTicker. A replayed request
     * moves the ticker forward to its enqueue time, and a live one calls goLive, whose false
     * result triggers the finished-replaying log. The MDC is filled only around each log call and
     * cleared straight after, so request context does not stay on the thread.
     */
    private void adjustTicker(NotificationRequest request) {
        Ticker ticker = customerTickers.get(request.getCustomerId());
        if( ticker instanceof HistoryReplayingTicker ) {
            if (request.isReplayedMessage() ) {
                request.populateMDC();
                log.debug("Replaying Notification from " + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(request.getEnqueuedAt()));
                ((HistoryReplayingTicker) ticker).advanceTo(request.getEnqueuedAt());
                request.clearMDC();
            } else {
                if (!((HistoryReplayingTicker) ticker).goLive()) {
                    request.populateMDC();
                    log.info("Finished replaying history. All further notifications will be processed in real time");
                    request.clearMDC();
                }
            }
        }
    }

    /**
     * Each getter returns the live shared collection, which the seek-aware subclass reads and
     * changes on partition assignment.
     */
    public List<CustomerId> getValidCustomers() { return validCustomers; }
    public Map<CustomerId, FilterChain> getCustomerFilters() { return customerFilters; }
    public Map<CustomerId, Ticker> getCustomerTickers() {return customerTickers; }
}
