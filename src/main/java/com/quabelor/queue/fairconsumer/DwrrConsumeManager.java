/*
 * Runs weighted consumption across many broker queues. It owns a shared context, a fixed pool of
 * worker threads and a list of works. start installs the channel, restarts every slot's consumer
 * and resubmits each work. startConsume declares a queue on a short-lived channel, creates a
 * subscribed slot for it and notifies every work; removeQueue and changeQuantum edit existing
 * slots. stop and shutdown signal the works, wake them through the shared token, wait within a
 * time budget, then stop every slot's consumer; start must precede startConsume.
 */
package com.quabelor.queue.fairconsumer;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DwrrConsumeManager {
    private static final Logger log = LoggerFactory.getLogger(DwrrConsumeManager.class);

    private final DwrrContext context;

    private final List<DwrrWork> works = new ArrayList<>();

    private final ExecutorService executorService;

    private boolean started;

    public DwrrConsumeManager(DwrrConfiguration configure) {
        this(configure, new DwrrThreadFactory());
    }

    public DwrrConsumeManager(DwrrConfiguration configure, ThreadFactory workerThreadFactory) {
        if (configure == null) {
            throw new RuntimeException("Configuration must be set.");
        }

        if (workerThreadFactory == null) {
            throw new NullPointerException("workerThreadFactory must be set");
        }

        this.context = new DwrrContext(configure);
        // addWork refuses more works than threads, so each submitted work keeps a thread of its
        // own.
        this.executorService = Executors
            .newFixedThreadPool(configure.getNumberWorkers(), workerThreadFactory);
    }

    public synchronized void start(Channel channel) throws IOException {
        if (started) {
            return;
        } else {
            // The channel is set first because reopening slots subscribes on it.
            context.getChannelController().setChannel(channel);
            context.getSlotController().reopen();
            for (DwrrWork work : works) {
                // Each work is reset before resubmission, since stop left it stopped.
                work.reset();
                executorService.execute(work);
            }
            started = true;
        }
    }

    public synchronized void stop(long stopTimeout) throws IOException {
        if (started) {
            internalStop(stopTimeout);
        } else {
            // ignore this call if not started
        }
    }

    /**
     * After quantum validation, an already tracked name returns without any change, even if the
     * flags or quantum differ.
     */
    public synchronized void startConsume(Connection connection,
        String queueName,
        long quantum,
        boolean durable,
        boolean exclusive,
        boolean autoDelete,
        Map<String, Object> arguments) throws IOException {
        if (!started) {
            throw new RuntimeException("Consume manager is not started yet");
        }

        if (quantum <= 0) {
            throw new RuntimeException("quantum must > 0");
        }

        if (!context.getSlotController().hasQueue(queueName)) {

            // Declaration runs on its own channel, closed in finally; in AMQP a failed declare
            // closes the channel it ran on, so the shared consuming channel is not affected.
            Channel channel = connection.createChannel();

            try {
                channel.queueDeclare(queueName, durable, exclusive, autoDelete, arguments);

                context.getSlotController().createSlot(context, queueName, quantum);

                // Every work is notified only after the slot exists and its consumer is
                // subscribed.
                works.stream().forEach(a -> a.onSlotChanged());

            } finally {
                if (channel != null && channel.isOpen()) {
                    try {
                        channel.close();
                    } catch (Exception ex) {
                        log.warn("Failed to close channel", ex);
                    }
                }
            }
        }
    }

    /**
     * Variant for an existing queue: queueDeclarePassive throws if the queue is absent, so no slot
     * is created.
     */
    public synchronized void startConsume(Connection connection, String queueName, long quantum) throws IOException {
        if (!started) {
            throw new RuntimeException("Consume manager is not started yet");
        }

        if (quantum <= 0) {
            throw new RuntimeException("quantum must > 0");
        }

        if (!context.getSlotController().hasQueue(queueName)) {

            Channel channel = connection.createChannel();

            try {
                channel.queueDeclarePassive(queueName);

                context.getSlotController().createSlot(context, queueName, quantum);

                works.stream().forEach(a -> a.onSlotChanged());

            } finally {
                if (channel != null && channel.isOpen()) {
                    try {
                        channel.close();
                    } catch (Exception ex) {
                        log.warn("Failed to close channel", ex);
                    }
                }
            }
        }
    }

    public synchronized List<String> getQueues() {
        return context.getSlotController().getQueueNames();
    }

    /**
     * Returns true whenever the name was tracked; an IOException from stopping the slot's consumer
     * is logged, not rethrown, and works are notified either way.
     */
    public synchronized boolean removeQueue(String queueName) throws IOException {
        DwrrSlotController controller = context.getSlotController();
        if (controller.hasQueue(queueName)) {
            try {
                controller.removeQueue(queueName);
            } catch (IOException ex) {
                log.info("Queue had been deleted.");
            }
            works.stream().forEach(a -> a.onSlotChanged());
            return true;
        } else {
            return false;
        }
    }

    /**
     * quantum must be at least the configured maximum weight, e.g. 20 000 with defaults, so 19 999
     * is rejected; unlike startConsume, no work is notified.
     */
    public synchronized void changeQuantum(String queueName, int quantum) {
        DwrrSlotController controller = context.getSlotController();
        if (!controller.hasQueue(queueName)) {
            throw new RuntimeException("Queue " + queueName + " does not exist");
        }

        if (quantum < context.getConfiguration().getMaximumWeight()) {
            throw new RuntimeException("quantum must >= maximum weight");
        }

        controller.changeQuantum(context, queueName, quantum);
    }

    /**
     * Not synchronized: the copy-on-write slot list gives a snapshot iterator, so this can run
     * alongside queue changes.
     */
    public List<DwrrQueueStatistics> getStatistics() {
        List<DwrrQueueStatistics> result = new ArrayList<>();

        for (Iterator<DwrrSlot> it = context.getSlotController().getSlotsIterator(); it.hasNext(); ) {
            result.add(it.next().getQueueStatistics());
        }

        return result;
    }

    /**
     * Stops as stop does, even when not started, then shuts down the pool and drops the works; a
     * stop failure is rethrown only after the pool is shut down.
     */
    public synchronized void shutdown(long shutdownTimeout) throws IOException {
        IOException exception = null;
        try {
            internalStop(shutdownTimeout);
        } catch (IOException ex) {
            exception = ex;
        }

        executorService.shutdown();

        works.clear();

        if (exception != null) {
            throw exception;
        }
    }

    public Map<String, String> getConsumeTags() {
        // Returns a copy, so later subscriptions do not change it.
        return new HashMap<>(context.getConsumerTags());
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The work begins running on a pool thread at once, whether or not the manager is started.
     */
    void addWork(DwrrWork work) {
        if (works.contains(work)) {
            throw new RuntimeException("Worker has been added already.");
        }
        // e.g. with 30 workers the 31st work is refused.
        if (works.size() >= context.getConfiguration().getNumberWorkers()) {
            throw new RuntimeException("Number of worker is less than work. The newly added work cannot have a worker to work on. Increase DwrrCofiguration.numberThreads");
        }

        works.add(work);
        executorService.execute(work);
    }

    /**
     * Works are stopped and awaited before slot consumers are cancelled, and cancelling then nacks
     * their buffered deliveries with requeue.
     */
    private void internalStop(long shutdownTimeout) throws IOException {
        // stop all workers
        stopWorkers(shutdownTimeout);

        // cancel consuming
        context.getSlotController().close();

        started = false;
    }

    private void stopWorkers(long waitTimeout) {
        log.debug("Stop workers with timeout {} ms", waitTimeout);

        // stop all workers
        for (DwrrWork work : works) {
            work.stop();
        }

        // notify all workers
        Object consumerToken = context.getConsumerToken();
        synchronized (consumerToken) {
            consumerToken.notifyAll();
        }

        // wait workers stop
        long stopStart = System.currentTimeMillis();
        for (DwrrWork work : works) {
            if (waitTimeout <= 0) {
                // effectively wait without a time limit
                work.waitWorkerStop(Long.MAX_VALUE - 1000);
            } else {
                long timeout = waitTimeout - (System.currentTimeMillis() - stopStart);
                if (timeout <= 0) {
                    break;
                }
                work.waitWorkerStop(timeout);
            }
        }
    }

    DwrrContext getContext() {
        return context;
    }
}
