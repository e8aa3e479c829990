package com.quabelor.kafka.client.filters;

import org.springframework.kafka.listener.AcknowledgingMessageListener;
import org.springframework.kafka.listener.adapter.RecordFilterStrategy;

/**
 * Exposes the filter strategy so that the container setup can apply it to this listener.
 */
public interface FilteringAcknowledgingMessageListener<K, V> extends AcknowledgingMessageListener<K, V> {

    /**
     * Returns the record filter strategy of this listener.
     */
    RecordFilterStrategy getFilter();
}
