package com.quabelor.kafka.client.partitioner;

import com.quabelor.kafka.client.configuration.BootstrapServersSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.listener.BatchMessageListener;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.listener.KafkaMessageListenerContainer;

/**
 * This class differs from DefaultPartitionAssignmentReader in that it uses a
 * spring kafka listener container to actively listen to the organization
 * partition topic in Kafka, thus ensuring that you are in possession of
 * the latest up-to-date partition assignment information.
 *
 */
@Slf4j
@Deprecated
public class ListeningPartitionAssignmentReader extends DefaultPartitionAssignmentReader
                                                implements AutoCloseable, BatchMessageListener<UUID, Integer> {
    /**
     * Gives each container a distinct bean name across every instance in the JVM.
     */
    private static final AtomicInteger INSTANCE_COUNTER = new AtomicInteger(1);
    private KafkaMessageListenerContainer<UUID, Integer> listenerContainer;
    /**
     * Access is synchronized on the list itself; onMessage, running on the container thread,
     * iterates over a copy.
     */
    private final List<PartitionAssignmentListener> assignmentListeners;
    /**
     * This is volatile so that repeated or concurrent close calls see that stopping has already
     * begun and stop the container only once.
     */
    private volatile boolean isStopping;
    
    /**
     * Initialize a ListeningPartitionAssignmentReader that will connect to Kafka via the provided bootstrap servers.
     *
     * @param kafkaBootstrapServers  comma separated list of bootstrap servers that will be used to connect to Kafka.
     */
    public ListeningPartitionAssignmentReader(String kafkaBootstrapServers) {
        super(kafkaBootstrapServers);
        this.assignmentListeners = new ArrayList<>();
        initMessageListenerContainer();
    }
    
    /**
     * Initialize a ListeningPartitionAssignmentReader that will connect to Kafka via the provided bootstrap servers.
     *
     * @param kafkaBootstrapServers  comma separated list of bootstrap servers that will be used to connect to Kafka.
     * @param initialPollTimeoutMillis initial poll timeout in milliseconds
     */
    public ListeningPartitionAssignmentReader(String kafkaBootstrapServers, long initialPollTimeoutMillis) {
        super(kafkaBootstrapServers, initialPollTimeoutMillis);
        this.assignmentListeners = new ArrayList<>();
        initMessageListenerContainer();
    }
    
    /**
     * Initialize a ListeningPartitionAssignmentReader that will connect to Kafka via the provided boostrap servers.
     *
     * @param kafkaBootstrapServers  comma separated list of bootstrap servers that will be used to connect to Kafka.
     * @param initialPollTimeoutMillis initial poll timeout in milliseconds
     * @param organizationPartitionTopicName  Name of the organization partition topic  
     */
    public ListeningPartitionAssignmentReader(String kafkaBootstrapServers, long initialPollTimeoutMillis,
            String organizationPartitionTopicName) {
        super(kafkaBootstrapServers, initialPollTimeoutMillis, organizationPartitionTopicName);
        this.assignmentListeners = new ArrayList<>();
        initMessageListenerContainer();
    }

    /**
     * Initialize a ListeningPartitionAssignmentReader that will connect to Kafka via the provided boostrap servers.
     *
     * @param bootstrapServersSource  Function that supplies the boostrap servers that
     *                                will be used to connect to Kafka.
     */
    public ListeningPartitionAssignmentReader(BootstrapServersSource bootstrapServersSource) {
        super(bootstrapServersSource);
        this.assignmentListeners = new ArrayList<>();
        initMessageListenerContainer();
    }
    
    /**
     * Initialize a ListeningPartitionAssignmentReader that will connect to Kafka via the provided boostrap servers.
     *
     * @param bootstrapServersSource  Function that supplies the boostrap servers that
     *                                will be used to connect to Kafka.
     * @param initialPollTimeoutMillis initial poll timeout in milliseconds
     */
    public ListeningPartitionAssignmentReader(BootstrapServersSource bootstrapServersSource,
                                              long initialPollTimeoutMillis) {
        super(bootstrapServersSource, initialPollTimeoutMillis);
        this.assignmentListeners = new ArrayList<>();
        initMessageListenerContainer();
    }
    
    /**
     * Initialize a ListeningPartitionAssignmentReader that will connect to Kafka via the provided boostrap servers.
     *
     * @param bootstrapServersSource  Function that supplies the boostrap servers that
     *                                will be used to connect to Kafka.
     * @param organizationPartitionTopicName  Name of the organization partition topic  
     */
    public ListeningPartitionAssignmentReader(BootstrapServersSource bootstrapServersSource,
                                              String organizationPartitionTopicName) {
        super(bootstrapServersSource, POLL_TIMEOUT_MILLIS, organizationPartitionTopicName);
        this.assignmentListeners = new ArrayList<>();
        initMessageListenerContainer();
    }

    /**
     * Initialize a ListeningPartitionAssignmentReader that will connect to Kafka via the provided boostrap servers.
     *
     * @param bootstrapServersSource  Function that supplies the boostrap servers that
     *                                will be used to connect to Kafka.
     * @param initialPollTimeoutMillis initial poll timeout in milliseconds
     * @param organizationPartitionTopicName  Name of the organization partition topic  
     */
    public ListeningPartitionAssignmentReader(BootstrapServersSource bootstrapServersSource,
            long initialPollTimeoutMillis, String organizationPartitionTopicName) {
        super(bootstrapServersSource, initialPollTimeoutMillis, organizationPartitionTopicName);
        this.assignmentListeners = new ArrayList<>();
        initMessageListenerContainer();
    }

    /**
     * Add a PartitionAssignmentListener to provide a callback mechanism that will alert you
     * when partition reassignments are effected.
     * 
     * @param listener an implementation of PartitionAssignmentListener that is able to respond
     *                 to partition assignment changes. Cannot be {@code null}.
     */
    public void addPartitionAssignmentListener(@NonNull PartitionAssignmentListener listener) {
        synchronized (assignmentListeners) {
            assignmentListeners.add(listener);
        }
    }
    
    @Override
    public void close() {
        // The container is stopped only once. Later close calls do nothing.
        if (listenerContainer != null && !isStopping) {
            isStopping = true;
            listenerContainer.stop();
        }
    }

    @Override
    public void onMessage(List<ConsumerRecord<UUID, Integer>> records) {
        for (ConsumerRecord<UUID, Integer> record : records) {
            // The local maps are updated before listeners run, so a listener that queries this
            // reader already sees the new assignment.
            updateAssignment(record.key(), record.value());
            
            List<PartitionAssignmentListener> listeners;
            synchronized (assignmentListeners) {
                listeners = new ArrayList<>(assignmentListeners);
            }
            for (PartitionAssignmentListener listener : listeners) {
                // Each listener is isolated: an exception is logged and the remaining listeners
                // and records are still processed.
                try {
                    listener.onPartitionAssigned(record.key(), record.value());
                }
                catch (Exception e) {
                    log.error(String.format("Partition assignment listener threw exception upon " +
                    		                "assignment of partition %d to org %s", record.value(), record.key()), e);
                }
            }
        }
    }

    private void initMessageListenerContainer () {
        // The full initial read finishes synchronously before the container starts. The container
        // uses the same consumer config and therefore the same unique group, so it also starts
        // from the earliest offset and replays records through onMessage.
        initialPopulatePartitionMap();
        
        ConsumerFactory<UUID, Integer> consumerFactory = new DefaultKafkaConsumerFactory<>(getConsumerConfig());
        listenerContainer = new KafkaMessageListenerContainer<>(consumerFactory,
                                                                new ContainerProperties(getOrganizationPartitionTopicName()));
        listenerContainer.setupMessageListener(this);
        listenerContainer.setBeanName("org-partition-reader-" + INSTANCE_COUNTER.getAndIncrement());
        // The container is started from inside the constructor, so the message listener can be
        // called before a subclass has finished constructing.
        listenerContainer.start();
    }
}
