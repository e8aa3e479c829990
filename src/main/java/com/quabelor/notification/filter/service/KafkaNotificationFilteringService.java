/*
 * Connects the notification filtering service to Kafka. On start it builds one FilterChain per
 * customer from the initialization service, each with its own HistoryReplayingTicker, and
 * registers itself for filter revisions. It then starts a Spring Kafka concurrent container whose
 * listener wraps a replaying listener together with one acknowledgment queue per unit of
 * concurrency. An AckQueueProcessingService drains those queues. setPartitioner must be called
 * before start; the state moves CREATED, STARTING, then RUNNING or FAILED, and stop leads through
 * STOPPING to STOPPED. Revision callbacks change the chains in place, but only while starting or
 * running.
 */
package com.quabelor.notification.filter.service;

import com.github.benmanes.caffeine.cache.Ticker;
import com.google.common.annotations.VisibleForTesting;
import com.quabelor.kafka.client.consumer.async.AckQueueProcessingService;
import com.quabelor.kafka.client.consumer.async.ConcurrentAcknowledgingMessageListener;
import com.quabelor.kafka.client.consumer.async.ConsumerThreadToQueueMapper;
import com.quabelor.kafka.client.consumer.async.FutureAcknowledgment;
import com.quabelor.kafka.client.consumer.async.LogAndAckAsyncErrorCallback;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.notification.filter.NotificationStreamFilterProcessor;
import com.quabelor.notification.filter.config.KafkaNotificationFilterServiceConfig;
import com.quabelor.notification.filter.domain.CustomerId;
import com.quabelor.notification.filter.domain.PartitionNumber;
import com.quabelor.notification.filter.filter.ConfigurableFilter;
import com.quabelor.notification.filter.filter.FilterChain;
import com.quabelor.notification.filter.filter.NotificationFilter;
import com.quabelor.notification.filter.filter.Prefilter;
import com.quabelor.notification.filter.kafka.CustomerIdPartitioner;
import com.quabelor.notification.filter.kafka.HistoryReplayingKafkaMessageListener;
import com.quabelor.notification.filter.kafka.KafkaTopicMetadataReader;
import com.quabelor.notification.filter.kafka.SeekAwareHistoryReplayingKafkaMessageListener;
import com.quabelor.notification.filter.logging.FormattedLogging;
import com.quabelor.notification.filter.notification.sink.AsyncNotificationStreamSink;
import com.quabelor.notification.filter.ticker.HistoryReplayingTicker;

import fj.data.Either;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.kafka.common.errors.SerializationException;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.listener.AbstractMessageListenerContainer;
import org.springframework.kafka.listener.ConcurrentMessageListenerContainer;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.support.TopicPartitionOffset;

/**
 * NotificationFilterService doesn't know what communication technology is used to obtain notifications, obtain
 * filters, or output the filtering results. This class is used to wire together a particular implementation of
 * the notification filter service with Kafka.
 */
public class KafkaNotificationFilteringService implements NotificationFilteringService, FilterRevisionListener {

    private static final FormattedLogging log = FormattedLogging.getLogger(KafkaNotificationFilteringService.class);

    /**
     * Receives filtering results; handed to the NotificationStreamFilterProcessor built in
     * doStart.
     */
    private final AsyncNotificationStreamSink processedNotifications;
    /**
     * Drives the number of chains, the cap on consumer threads and, in partition mode, which
     * partitions are assigned.
     */
    private final List<CustomerId> customerIds;
    private final ConsumerFactory<UUID, Either<XAvroGenericRecord, SerializationException>> consumerFactory;
    private final KafkaTopicMetadataReader partitionOffsetReader;
    private final NotificationFilterInitializationService filterInitializationService;

    /**
     * Stays null until setPartitioner is called; doStart throws IllegalStateException if it is
     * still null.
     */
    private CustomerIdPartitioner partitioner;

    private final String notificationsTopic;
    private final int maxWorkerThreads;
    /**
     * True assigns the container explicit partitions derived from the customers; false subscribes
     * to the whole topic and uses the seek-aware listener.
     */
    private final boolean specificPartitionConsumer;
    /**
     * Capacity of each ArrayBlockingQueue, which rejects values below 1 with
     * IllegalArgumentException.
     */
    private final int ackQueueBufferSize;
    private final long maxPostProcessingWaitMillis;

    @VisibleForTesting
    private final Map<CustomerId, FilterChain> customerFilterChains = new HashMap<>();

    @VisibleForTesting
    private ServiceState serviceState = ServiceState.CREATED;

    /**
     * Null until startAckQueueProcessor runs; shutdownProcessors checks for null because start can
     * fail earlier.
     */
    private AckQueueProcessingService<UUID, Either<XAvroGenericRecord, SerializationException>> ackExecutorService = null;
    /**
     * Null if doStart failed before creating it; stop checks for this.
     */
    private ConcurrentMessageListenerContainer<UUID, Either<XAvroGenericRecord, SerializationException>> concurrentContainer = null;

    public KafkaNotificationFilteringService(
            @NonNull List<CustomerId> customerIds,
            @NonNull AsyncNotificationStreamSink processedNotifications,
            @NonNull ConsumerFactory<UUID, Either<XAvroGenericRecord, SerializationException>> consumerFactory,
            @NonNull KafkaTopicMetadataReader partitionOffsetReader,
            @NonNull KafkaNotificationFilterServiceConfig config,
            @NonNull NotificationFilterInitializationService filterInitializationService) {
        this.customerIds = customerIds;
        this.processedNotifications = processedNotifications;
        this.consumerFactory = consumerFactory;
        this.filterInitializationService = filterInitializationService;

        this.notificationsTopic = config.getNotificationsTopic();
        this.partitionOffsetReader = partitionOffsetReader;
        this.maxWorkerThreads = config.getMaxWorkerThreads();
        this.specificPartitionConsumer = config.isSpecificPartitionConsumer();
        this.ackQueueBufferSize = config.getAsyncProcessingBufferSize();
        this.maxPostProcessingWaitMillis = config.getPostProcessingJobTimeoutMillis();
    }

    public void setPartitioner(@NonNull CustomerIdPartitioner partitioner) {
        this.partitioner = partitioner;
    }

    @Override
    public void start() {
        // Any state other than CREATED, including STOPPED and FAILED, only logs a warning.
        if(serviceState != ServiceState.CREATED) {
            log.warn("Cannot start KafkaNotificationFilteringService; it is already " + serviceState.name());
            return;
        }
        try {
            serviceState = ServiceState.STARTING;
            doStart();
            serviceState = ServiceState.RUNNING;
        } catch (Exception e) {
            // Marked FAILED before the exception is rethrown, so the caller sees the failure and
            // later start calls are refused.
            serviceState = ServiceState.FAILED;
            log.error("Failed to start KafkaNotificationFilterService", e);
            throw e;
        }
    }

    private void doStart() {
        if(partitioner == null)
            throw new IllegalStateException("No partitioner has been provided before the start() method was called");

        final Map<CustomerId, Ticker> customerTickers = new ConcurrentHashMap<>();

        // A customer whose filter list is null gets no chain and no ticker, yet still counts
        // toward thread sizing and partition selection.
        for(final CustomerId customerId : customerIds) {
            List<NotificationFilter> filters = filterInitializationService.getOrganizationFilters(customerId.getValue());
            if(filters == null)
                continue;

            List<Prefilter> prefilters = filterInitializationService.getOrganizationPrefilters(customerId.getValue());
            FilterChain customerFilterChain = new FilterChain();

            // Each customer has its own ticker, set on its chain and also kept in customerTickers
            // for the listener.
            Ticker customerTicker = new HistoryReplayingTicker();
            customerTickers.put(customerId, customerTicker);
            customerFilterChain.setTicker(customerTicker);

            // Prefilters are added before the regular filters.
            for(Prefilter prefilter : prefilters) {
                customerFilterChain.addPrefilter(prefilter);
            }

            for(NotificationFilter filter : filters) {
                customerFilterChain.add(filter);
            }

            customerFilterChains.put(customerId, customerFilterChain);
        }

        // Registered after the chains exist; because the state is already STARTING, revisions that
        // arrive during startup pass the isHealthy check and are applied.
        filterInitializationService.registerFilterRevisionListener(this);

        final HistoryReplayingKafkaMessageListener multiplexingListener;
        if (specificPartitionConsumer) {
            multiplexingListener = new HistoryReplayingKafkaMessageListener(new NotificationStreamFilterProcessor(processedNotifications,customerFilterChains), customerIds, customerFilterChains, customerTickers, filterInitializationService);
        } else {
            multiplexingListener = new SeekAwareHistoryReplayingKafkaMessageListener(new NotificationStreamFilterProcessor(processedNotifications,customerFilterChains), customerIds, customerFilterChains, customerTickers, partitionOffsetReader, partitioner, filterInitializationService);
        }

        // Built after the listener because partition mode computes initial offsets and records
        // last committed offsets on that listener.
        concurrentContainer = createConcurrentContainer(multiplexingListener, specificPartitionConsumer);

        // One queue per unit of container concurrency, e.g. concurrency 3 gives three queues, each
        // of capacity ackQueueBufferSize.
        final int numAckQueues = concurrentContainer.getConcurrency();
        final List<BlockingQueue<FutureAcknowledgment<UUID,Either<XAvroGenericRecord, SerializationException>>>> ackQueues = new ArrayList<>(numAckQueues);
        for(int i = 0; i < numAckQueues; i++) {
            ackQueues.add(new ArrayBlockingQueue<>(ackQueueBufferSize));
        }

        ConcurrentAcknowledgingMessageListener<UUID, Either<XAvroGenericRecord, SerializationException>> parallelizedAcknowledgingMessageListener = new ConcurrentAcknowledgingMessageListener<UUID, Either<XAvroGenericRecord, SerializationException>>(multiplexingListener, ackQueues, new ConsumerThreadToQueueMapper());

        concurrentContainer.setupMessageListener(parallelizedAcknowledgingMessageListener);
        concurrentContainer.setBeanName("ntfn-filter-cntnr");
        concurrentContainer.start();

        // The queues exist before the container starts; their processor is started last.
        startAckQueueProcessor(ackQueues);
    }

    @Override
    public void stop() {
        // Stopping is allowed from RUNNING or STARTING; any other state only warns.
        if (!(serviceState == ServiceState.RUNNING || serviceState == ServiceState.STARTING)) {
            log.warn("Trying to stop KafkaNotificationFilteringService but it is currently " + serviceState.name());
            return;
        }
        serviceState = ServiceState.STOPPING;

        log.info("Shutting down KafkaNotificationFilteringService.");

        // Spring's stop(Runnable) runs shutdownProcessors as its callback once the container has
        // stopped, so the ack processor stops after the consumers.
        if (concurrentContainer != null)
            concurrentContainer.stop(this::shutdownProcessors);

        log.info("All processors have finished processing. KafkaNotificationFilteringService is stopped.");

        serviceState = ServiceState.STOPPED;
    }

    @Override
    public void onFilterRevision(@NonNull UUID customerUuid, @NonNull Operation revisionOperation, @NonNull NotificationFilter revisedFilter) {
        // Revisions are ignored unless the service is starting or running.
        if(!isHealthy())
            return;

        CustomerId customerId = new CustomerId(customerUuid);
        FilterChain filterChain = customerFilterChains.get(customerId);

        // Customers that got no chain in doStart are skipped.
        if (filterChain == null) {
            return;
        }

        // A DELETE is routed to onFilterDelete using the revised filter's own id.
        if(revisionOperation == Operation.DELETE) {
            onFilterDelete(customerUuid, revisedFilter.getId());
        }
        else {
            // The log shows the operation name, then " global" when the filter is a
            // ConfigurableFilter marked global, then the ids.
            log.info(String.format("%s%s filter=%s customer=%s",
                    revisionOperation.name(),
                    (revisedFilter instanceof ConfigurableFilter && ((ConfigurableFilter) revisedFilter).isGlobal()) ? " global" : "",
                    revisedFilter.getId(),
                    customerUuid.toString()));
            filterChain.addOrUpdate(revisedFilter);
        }
    }

    @Override
    public void onFilterDelete(@NonNull UUID customerUuid, @NonNull UUID filterUuid) {
        if(!isHealthy())
            return;

        CustomerId customerId = new CustomerId(customerUuid);

        FilterChain filterChain = customerFilterChains.get(customerId);

        if(filterChain != null) {
            log.info(String.format("DELETE filter=%s customer=%s", filterUuid, customerUuid.toString()));
            filterChain.remove(filterUuid);
        }
    }

    @Override
    public void ensureGlobalFilterExists(@NonNull UUID customerUuid, @NonNull ConfigurableFilter defaultFilter) {
        // Unlike the other callbacks, this one runs in any service state.
        FilterChain filterChain = customerFilterChains.get(new CustomerId(customerUuid));

        if(filterChain == null)
            return;

        // With no global filter of the default's class, the default is added. With the default
        // present and at least one other of that class (count 2 or more), the default is removed,
        // e.g. a count of 2 drops to 1. A count of 1, whether or not it is the default, changes
        // nothing.
        boolean hasDefault = filterChain.hasFilter(defaultFilter.getId());
        int numGlobalFiltersOfType = filterChain.countGlobalFilterOfType(defaultFilter.getClass());

        if(numGlobalFiltersOfType == 0) {
            log.info(String.format("INSERT default global filter=%s customer=%s", defaultFilter.getId(), customerUuid.toString()));
            filterChain.add(defaultFilter);
        }
        else if(hasDefault && (numGlobalFiltersOfType > 1)) {
            filterChain.remove(defaultFilter.getId());
            log.info(String.format("DELETE default global filter=%s customer=%s", defaultFilter.getId(), customerUuid.toString()));
        }
    }

    /**
     * Runs as the container's stop callback.
     */
    private void shutdownProcessors() {
        log.info("Shutting down stream processors.");
        if (ackExecutorService != null)
            ackExecutorService.stop();
    }

    private ConcurrentMessageListenerContainer<UUID,Either<XAvroGenericRecord, SerializationException>> createConcurrentContainer(HistoryReplayingKafkaMessageListener messageListener, boolean subscribeToPartitions) {
        // Example: 8 max workers and 3 customers give 3 threads; in partition mode, 3 customers on
        // 2 partitions are capped to 2.
        final int numThreads = Math.min(maxWorkerThreads, customerIds.size());
        final ContainerProperties props;

        final int consumerThreads;
        if (subscribeToPartitions) {
            props = getContainerPropertiesForSpecificPartitions(messageListener);
            final int distinctPartitions = props.getTopicPartitions().length;
            consumerThreads = (numThreads > distinctPartitions) ? distinctPartitions : numThreads;

            log.info(String.format("Starting %d Kafka consumer threads subscribing to %d partitions (%s)",
                consumerThreads, distinctPartitions, Arrays.stream(props.getTopicPartitions()).map(t -> String.valueOf(t.getPartition())).collect(Collectors.joining(","))));
        } else {
            consumerThreads = numThreads;
            props = new ContainerProperties(notificationsTopic);
        }

        // MANUAL means offsets are committed only when records are acknowledged, not automatically
        // after each batch.
        props.setAckMode(ContainerProperties.AckMode.MANUAL);

        ConcurrentMessageListenerContainer<UUID,Either<XAvroGenericRecord, SerializationException>> newContainer = new ConcurrentMessageListenerContainer<>(consumerFactory, props);
        newContainer.setConcurrency(consumerThreads);

        return newContainer;
    }

    private ContainerProperties getContainerPropertiesForSpecificPartitions(HistoryReplayingKafkaMessageListener messageListener) {
        // Keyed by partition number, so customers sharing a partition produce one assignment, and
        // calculateInitialOffset runs once per partition. Customers A and B on partition 4 and C
        // on 7 yield two entries.
        final Map<Integer, TopicPartitionOffset> topicPartitions= new HashMap<>();
        for(CustomerId customerId :  customerIds) {
            final PartitionNumber partNumber = partitioner.customerIdToPartition(customerId);
            Integer part = partNumber.getValue();
            if(!topicPartitions.containsKey(part))
                topicPartitions.put(partNumber.getValue(), calculateInitialOffset(partNumber, messageListener));
        }
        final int distinctPartitions = topicPartitions.values().size();

        return new ContainerProperties(topicPartitions.values().toArray(new TopicPartitionOffset[distinctPartitions]));
    }

    private TopicPartitionOffset calculateInitialOffset(PartitionNumber partNumber, HistoryReplayingKafkaMessageListener messageListener) {
        final Long lastCommitted = partitionOffsetReader.getLastCommittedOffset(partNumber);

        if(lastCommitted != null) {
            // The listener is told the last committed offset only when one is known.
            messageListener.setLastCommittedOffset(partNumber, lastCommitted);
        }

        // The lookback is computed from the customers on this partition and their chains.
        final Long lookbackToOffset = partitionOffsetReader.getLookbackOffset(partNumber, partitioner.customerIdsOnPartition(partNumber, customerIds), customerFilterChains);
        final TopicPartitionOffset topicPartition;

        //Replay from the lookback offset only when it lies within the committed history; otherwise start at the current position
        if (lookbackToOffset == null || lookbackToOffset > (lastCommitted == null ? -1 : lastCommitted)) {
            // Relative offset 0 from the current position. Examples: committed 100 with lookback
            // 120 lands here, as does no committed offset with lookback 50, since 50 > -1.
            topicPartition = new TopicPartitionOffset(notificationsTopic, partNumber.getValue(), 0L, true);
        }
        else {
            // Absolute seek, e.g. committed 100 with lookback 80 starts at 80.
            topicPartition = new TopicPartitionOffset(notificationsTopic, partNumber.getValue(), lookbackToOffset);
        }

        log.info(String.format("SUBSCRIBE partition=%d lastCommittedOffset=%s lookbackOffset=%s", partNumber.getValue(), (lastCommitted == null ? "null" : lastCommitted), (lookbackToOffset == null ? "null" : lookbackToOffset)));

        return topicPartition;
    }

    private void startAckQueueProcessor(final List<BlockingQueue<FutureAcknowledgment<UUID, Either<XAvroGenericRecord, SerializationException>>>> ackQueues) {
        // Kept in a field so shutdownProcessors can stop it later.
        ackExecutorService = new AckQueueProcessingService<>(ackQueues, maxPostProcessingWaitMillis, new LogAndAckAsyncErrorCallback());
        ackExecutorService.start();
    }

    @Override
    public boolean isStarting() {
        return serviceState == ServiceState.STARTING;
    }

    @Override
    public boolean isRunning() {
        return serviceState == ServiceState.RUNNING;
    }

    @Override
    public boolean isStopping() {
        return serviceState == ServiceState.STOPPING;
    }

    @Override
    public boolean isStopped() {
        return serviceState == ServiceState.STOPPED;
    }

    @Override
    public boolean isHealthy() {
        return isStarting() || isRunning();
    }

    /**
     * Returns the live map, not a copy.
     */
    Map<CustomerId, FilterChain> getCustomerFilterChains() {
        return customerFilterChains;
    }

    ServiceState getServiceState() {
        return serviceState;
    }

    /**
     * FAILED and STOPPED are terminal: start requires CREATED, and stop requires RUNNING or
     * STARTING.
     */
    @VisibleForTesting
    enum ServiceState {
        CREATED,
        STARTING,
        RUNNING,
        STOPPING,
        STOPPED,
        FAILED
    }
}
