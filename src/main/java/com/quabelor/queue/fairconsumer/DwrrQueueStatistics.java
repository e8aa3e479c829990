/*
 * Immutable snapshot of one queue's counters: messages processed, summed callback time, and the
 * millisecond time of the last update.
 */
package com.quabelor.queue.fairconsumer;

public final class DwrrQueueStatistics {
    private final String queueName;

    private final long totalConsumed;

    private final long totalCallbackTime;

    private final long timestamp;


    /**
     * Argument order differs from field order: timestamp comes before totalCallbackTime.
     */
    DwrrQueueStatistics(String queueName, long totalConsumed, long timestamp, long totalCallbackTime) {
        this.queueName = queueName;
        this.totalConsumed = totalConsumed;
        this.totalCallbackTime = totalCallbackTime;
        this.timestamp = timestamp;
    }

    public String getQueueName() {
        return queueName;
    }

    public long getTotalConsumed() {
        return totalConsumed;
    }

    public long getTotalCallbackTime() {
        return totalCallbackTime;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
