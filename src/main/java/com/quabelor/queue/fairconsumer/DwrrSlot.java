/*
 * Pairs one queue with its local consumer, its scheduling quantum and its counters. It forwards
 * polling, ack, nack, requeue and lifecycle calls to the consumer.
 */
package com.quabelor.queue.fairconsumer;

import com.rabbitmq.client.Delivery;

import java.io.IOException;

import org.apache.commons.lang3.tuple.Pair;

class DwrrSlot {

    /**
     * Volatile so a value written by setQuantum is visible to threads that later call getQuantum
     * without a lock.
     */
    private volatile long quantum;

    private final String queueName;

    private final DwrrBlockingQueueConsumer consumer;

    private final DwrrSlotStatistics statistics;

    DwrrSlot(DwrrContext context,
        String queueName,
        long quantum) {
        this.queueName = queueName;

        this.consumer = new DwrrBlockingQueueConsumer(context, queueName);

        this.quantum = quantum;

        this.statistics = new DwrrSlotStatistics();
    }

    /**
     * Takes a ready consumer and statistics object instead of building them.
     */
    DwrrSlot(DwrrContext context,
        DwrrBlockingQueueConsumer consumer,
        DwrrSlotStatistics statistics,
        String queueName,
        long quantum) {
        this.queueName = queueName;

        this.consumer = consumer;

        this.quantum = quantum;

        this.statistics = statistics;
    }

    void start() throws IOException {
        consumer.start();
    }

    void stop() throws IOException {
        consumer.stop();
    }

    Pair<Delivery, Long> poll() {
        return consumer.poll();
    }

    public void increaseProcessed() {
        statistics.increase();
    }

    /**
     * Zero while the consumer holds delayed messages, otherwise its buffered count.
     */
    int messageSizeWithDelayFactor() {
        return consumer.messageSizeWithDelayFactor();
    }

    void updateStatisticsTime(long callbackTime) {
        statistics.updateTime(callbackTime);
    }

    void ack(long deliveryTag) throws IOException {
        consumer.ack(deliveryTag);
    }

    void nack(long deliveryTag, boolean requeue) throws IOException {
        consumer.nack(deliveryTag, requeue);
    }

    public void inlineRequeue(Delivery delivery, long delay) {
        consumer.inlineRequeue(delivery, delay);
    }

    String getQueueName() {
        return queueName;
    }

    void setQuantum(int quantum) {
        this.quantum = quantum;
    }

    long getQuantum() {
        return this.quantum;
    }

    DwrrQueueStatistics getQueueStatistics() {
        return statistics.getQueueStatistics(queueName);
    }
}
