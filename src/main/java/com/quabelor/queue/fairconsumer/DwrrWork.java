package com.quabelor.queue.fairconsumer;

import com.rabbitmq.client.Delivery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task for process messages.
 * <p>
 * This class is used by {@link DwrrConsumeManager} to allocate capacity to consume message.
 * One should add this task to {@link DwrrConsumeManager} to start processing. Running thread pool for processing is not required for
 * this class. Another thread should call run method, and it will do message processing. Once {@link DwrrConsumeManager}
 * removed this task, {@link DwrrWork#stop()} should be called, and thread running this task will exit soon.
 */
public final class DwrrWork implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(DwrrWork.class);
    /**
     * Longest idle wait between passes, and the upper bound on the value processSlots returns.
     */
    private static final long WAIT_TIMEOUT = TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS);
    private static final long INTERRUPT_WAIT_TIMEOUT = TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);

    private enum State {
        STOPPING, STOPPED, RUNNING
    }

    private final DwrrContext context;
    private final MessageConsumer consumer;
    private final List<LocalSlot> slots = new ArrayList<>();
    private final Object workerFinishLock = new Object();
    private final DwrrWorkExceptionListener exceptionListener;
    /**
     * Set from other threads by onSlotChanged; it also breaks the inner loops so syncSlot runs
     * before the next pass.
     */
    private volatile boolean updateSlot;
    private volatile boolean stopProcessing;
    private volatile State state = State.STOPPED;
    /**
     * Only run() and waitWorkerStop touch this; waitWorkerStop reads it under workerFinishLock,
     * and run() clears it under the same lock.
     */
    private Thread worker;

    /**
     * constructors
     *
     * @param consumeManager DwrrWork are managed by {@link DwrrConsumeManager}
     * @param consumer The application provided consumer. It's used to consume message
     */
    public DwrrWork(DwrrConsumeManager consumeManager, MessageConsumer consumer) {
        context = consumeManager.getContext();
        this.consumer = consumer;
        this.exceptionListener = null;
        // Registers itself during construction, so the manager can see this instance before the
        // constructor returns.
        consumeManager.addWork(this);
    }

    public DwrrWork(DwrrConsumeManager consumeManager, DwrrWorkExceptionListener exceptionListener, MessageConsumer consumer) {
        context = consumeManager.getContext();
        this.consumer = consumer;
        this.exceptionListener = exceptionListener;
        consumeManager.addWork(this);
    }

    /**
     * Start processing. This method should run by one thread
     */
    @Override
    public void run() {
        log.trace("Worker started");
        if(worker != null)
            log.warn("There is another worker working on this work");
        worker = Thread.currentThread();
        state = State.RUNNING;
        long sleep = WAIT_TIMEOUT;
        // sleep starts at WAIT_TIMEOUT, so the first pass waits on the token before touching any
        // slot.
        while (!stopProcessing) {
            try {
                Object consumerToken = context.getConsumerToken();
                // A zero from processSlots means work is still pending, so the wait is skipped and
                // the next pass starts at once.
                if (sleep > 0) {
                    synchronized (consumerToken) {
                        consumerToken.wait(sleep);
                    }
                }
                if (stopProcessing) {
                    break;
                }
                // Cleared before syncSlot, so a change flagged during the sync is picked up by the
                // next pass.
                if (updateSlot) {
                    updateSlot = false;
                    syncSlot();
                }
                do {
                    sleep = processSlots();
                }
                while (continueProcess() && sleep == 0);
            } catch (InterruptedException ex) {
                // Clears the interrupt flag so the next wait() does not throw straight away; the
                // loop itself decides whether to stop.
                Thread.interrupted();
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                informException(null, ex);
            }
        }
        synchronized (workerFinishLock) {
            // Sets this thread's own interrupt flag before returning to the caller.
            worker.interrupt();
            worker = null;
            // STOPPING is set under the lock, so a waitWorkerStop that takes the lock afterwards
            // returns at once.
            state = State.STOPPING;
            workerFinishLock.notifyAll();
        }
        state = State.STOPPED;
        log.trace("Worker stopped");
    }

    /**
     * If the worker is running
     */
    public boolean isProcessing() {
        return state == State.RUNNING;
    }

    /**
     * Stop this work. Thread previously working on this task will exit
     */
    public void stop() {
        log.trace("Require stop worker");
        stopProcessing = true;
    }

    /**
     * Wait worker to stop.
     *
     * @param timeout Time to wait
     */
    public void waitWorkerStop(long timeout) {
        synchronized (workerFinishLock) {
            // Also returns when run() was never started, since the state is STOPPED from the
            // start.
            if (state == State.STOPPED || state == State.STOPPING) {
                return;
            }
            try {
                workerFinishLock.wait(timeout);
            } catch (InterruptedException ex) {
                Thread.interrupted();
            }
            // Still non-null means run() has not left its loop; interrupting breaks a wait on the
            // consumer token, and the work then gets one more short wait.
            if (worker != null) {
                log.info("Worker is not stopped in time. Interrupt it.");
                worker.interrupt();
                try {
                    workerFinishLock.wait(INTERRUPT_WAIT_TIMEOUT);
                } catch (InterruptedException ex) {
                    Thread.interrupted();
                }
            }
        }
    }

    /**
     * Called when {@link DwrrSlot} changed
     */
    void onSlotChanged() {
        updateSlot = true;
    }

    /**
     * Clears the flags so the same instance can run again after stop().
     */
    void reset() {
        updateSlot = false;
        stopProcessing = false;
    }

    /**
     * Size of slots. Unit test only
     */
    int slotSize() {
        return slots.size();
    }

    /**
     * Iterate every {@link LocalSlot} to process messages
     * @return how long should I wait until next time process. if 0 should continue processing
     */
    private long processSlots() throws IOException, InterruptedException {
        // Each slot may only lower the result, so the worker sleeps as long as the soonest slot
        // needs.
        long minSleep = WAIT_TIMEOUT;
        for (LocalSlot slot : slots) {
            long sleep = processSlot(slot);
            if(sleep < minSleep) {
                minSleep = sleep;
            }
        }
        return minSleep;
    }

    private long processSlot(LocalSlot slot) {
        DwrrSlot globalSlot = slot.getGlobalSlot();
        int messageCount = 0;
        long messageWeight = slot.getMessageWeight();
        // Adds one quantum of credit per pass; a message is processed only while the credit covers
        // its current weight.
        slot.reduceDeficit();
        Delivery delivery = null;
        long delay = 0;
        while (continueProcess() && slot.getDeficit() >= messageWeight) {
            Pair<Delivery, Long> result = globalSlot.poll();
            delay = result.getRight();
            delivery = result.getLeft();
            if (delivery == null) {
                break;
            }
            log.trace("Process {}", globalSlot.getQueueName());
            long start = System.currentTimeMillis();
            // Default used when the consumer throws, so the message is then acked.
            MessageConsumer.ProcessingResult rv = MessageConsumer.ProcessingResult.createAck();
            try {
                rv = consumer.handleDelivery(globalSlot.getQueueName(), delivery);
            }
            catch (Exception ex) {
                log.warn("Application throws an exception.", ex);
                // Use default ACK result. I will ack the message from next step
            }
            long timeSpent = System.currentTimeMillis() - start;
            globalSlot.updateStatisticsTime(timeSpent);
            if(rv != null && rv.isCountConsumed())
                globalSlot.increaseProcessed();
            // The cost is the wall time spent in milliseconds; e.g. a deficit of 100 and a 30 ms
            // message leaves 70.
            slot.increaseDeficit(timeSpent);
            slot.updateMessageWeight(timeSpent);
            ++messageCount;
            try {
                if (rv == null) {
                    // No result from the consumer: ack the message and stop processing this slot
                    log.warn("Ack: queue={} rv={}", globalSlot.getQueueName(), rv);
                    globalSlot.ack(delivery.getEnvelope().getDeliveryTag());
                    break;
                }
                switch (rv.getInstruction()) {
                    case ACK:
                        globalSlot.ack(delivery.getEnvelope().getDeliveryTag());
                        break;
                    case NAK:
                        globalSlot.nack(delivery.getEnvelope().getDeliveryTag(), rv.isRequeue());
                        break;
                    case INLINE_REQUEUE:
                        globalSlot.inlineRequeue(delivery, rv.getInlineDelay());
                        break;
                }
                log.debug("Ack: queue={} rv={}", globalSlot.getQueueName(), rv);
            } catch (Exception ex) {
                log.error("Failed to ack: " + ex.getMessage(), ex);
                informException(delivery, ex);
            }
            // The weight is re-read because updateMessageWeight may have changed it for the next
            // message.
            messageWeight = slot.getMessageWeight();
            log.trace("Process {} increase(time spent) {} deficit {}, message weight {}, quantum {}", globalSlot.getQueueName(), timeSpent, slot.getDeficit(), messageWeight, globalSlot.getQuantum());
        }

        // Nothing processed and nothing pending: reset deficit and wait
        messageCount += globalSlot.messageSizeWithDelayFactor();
        if (messageCount <= 0) {
            log.trace("reset deficit");
            slot.resetDeficit();
            // Waits for the next delayed message if it comes before the default idle timeout.
            if (delay > 0)
                return delay;
            return WAIT_TIMEOUT;
        }
        // 0 here tells run() to keep processing with no wait.
        return delay;
    }

    private void syncSlot() {
        boolean changed = false;
        DwrrSlotController slotController = context.getSlotController();
        List<DwrrSlot> allocatedSlots = new ArrayList<>(slotController.getSlotsSize());
        slots.stream().forEach(localSlot -> {
            allocatedSlots.add(localSlot.getGlobalSlot());
        });
        //take a quick copy of the original 'slots' - this is needed because further down in this logic we modify the
        //actual primary 'slots' list (and we don't want to break an iterator in a for loop)
        Iterator<DwrrSlot> it = slotController.getSlotsIterator();
        while (it.hasNext()) {
            DwrrSlot check = it.next();
            if (!allocatedSlots.contains(check)) {
                LocalSlot nslot = new LocalSlot(context.getConfiguration(), check);
                //add the slot for the additional queue into our 'slots' object
                slots.add(nslot);
                changed = true;
            }
        }
        List<LocalSlot> removeSlots = new ArrayList<>(slotController.getSlotsSize());
        for (LocalSlot slot : slots) {
            if (!slotController.hasSlot(slot.getGlobalSlot())) {
                removeSlots.add(slot);
                changed = true;
            }
        }
        if (removeSlots.size() > 0)
            slots.removeAll(removeSlots);
        if(changed) {
            // Shuffles the order after any change so that no queue is always served first.
            Collections.shuffle(slots);
        }
    }

    private boolean continueProcess() {
        return !stopProcessing && !updateSlot;
    }

    private void informException(Delivery delivery, Exception ex) {
        if(exceptionListener != null) {
            try {
                // A listener exception is only logged, so it never stops the worker.
                exceptionListener.onWorkException(context.getChannelController().getChannel(), this, delivery, ex);
            }
            catch (Exception e) {
                log.warn("Failed to call exception handler.", e);
            }
        }
    }
}
