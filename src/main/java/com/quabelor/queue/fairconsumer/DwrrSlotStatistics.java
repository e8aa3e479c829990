/*
 * Accumulates per-queue counters under the object's lock, refreshing the timestamp on every
 * update, and hands out immutable snapshots.
 */
package com.quabelor.queue.fairconsumer;

class DwrrSlotStatistics {

    private long totalConsumed;

    private long totalCallbackTime;

    private long timeStamp;

    DwrrSlotStatistics() {
        // Starts at construction time, so a slot with no activity reports the moment it was
        // created.
        timeStamp = System.currentTimeMillis();
    }

    synchronized void updateTime(long callbackTime) {
        this.totalCallbackTime += callbackTime;
        timeStamp = System.currentTimeMillis();
    }

    synchronized void increase() {
        this.totalConsumed++;
        timeStamp = System.currentTimeMillis();
    }

    synchronized DwrrQueueStatistics getQueueStatistics(String queueName) {
        return new DwrrQueueStatistics(queueName,
            totalConsumed, timeStamp, totalCallbackTime);
    }
}
