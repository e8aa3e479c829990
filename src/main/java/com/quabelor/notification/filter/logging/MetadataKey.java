/*
 * Names the MDC keys used for log metadata; toString gives each key's text. META is the entry
 * FormattedLogging fills with the joined key=value pairs.
 */
package com.quabelor.notification.filter.logging;

public enum MetadataKey {
    CUSTOMER("customer"),
    DEVICE_UUID("deviceUuid"),
    DEVICE_TYPE("deviceType"),
    EVENT_UUID("event"),
    FLOOD_CONTROL_ENABLED("floodControlEnabled"),
    INTEGRATION("integration"),
    IS_HISTORY_REPLAY("isHistoryReplay"),
    META("META"),
    NOTIFICATION("notification"),
    OFFSET("offset"),
    PARTITION("partition"),
    PERSON("person"),
    TIME_IN_SINK_MS("sinkTimeMillis"),
    TIME_ON_BUFFER_MS("bufferTimeMillis"),
    TIME_ON_KAFKA_MS("kafkaTimeMillis");

    private final String text;

    MetadataKey(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
