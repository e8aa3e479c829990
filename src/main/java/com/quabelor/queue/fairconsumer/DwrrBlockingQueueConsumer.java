/*
 * Buffers one queue's broker deliveries so worker threads can pull them. A broker callback pushes
 * each delivery into a bounded deque and wakes every thread waiting on the shared consumer token.
 * Workers then call poll, which serves due delayed requeues first and otherwise the
 * highest-priority buffered delivery. Acks and nacks go through whatever channel the shared
 * channel controller holds at call time. start must run before polling can yield anything; stop
 * cancels the broker consumer and nacks with requeue whatever is still held locally.
 */
package com.quabelor.queue.fairconsumer;

import com.google.common.primitives.Ints;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Delivery;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DwrrBlockingQueueConsumer {
    private static final Logger log = LoggerFactory.getLogger(DwrrBlockingQueueConsumer.class);

    private final DwrrContext context;

    private final String queueName;

    private final Object consumerToken;

    /**
     * Bounded to twice the configured prefetch, e.g. 100 for the default prefetch of 50; a
     * delivery that does not fit is nacked with requeue by the broker callback instead of blocking
     * it.
     */
    private final BlockingDeque<Delivery> deliveries;

    /**
     * Holds deliveries handed back through inlineRequeue; while any are present, poll looks only
     * here.
     */
    private final DelayQueue<DelayMessage> delayQueue;

    /**
     * Replaced on each start and set to null on stop.
     */
    private InternalConsumer consumer;

    /**
     * Makes repeated start or stop calls do nothing; read and written only under this object's
     * lock.
     */
    private boolean started;

    /**
     * Wraps a delivery with the wall-clock millisecond at which it becomes available again;
     * DelayQueue releases it once getDelay is zero or less.
     */
    class DelayMessage implements Delayed {
        final Delivery delivery;
        final long startTime;

        DelayMessage(Delivery delivery, long startTime) {
            this.delivery = delivery;
            this.startTime = startTime;
        }

        @Override
        public long getDelay(TimeUnit unit) {
            long diff = startTime - System.currentTimeMillis();
            return unit.convert(diff, TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(Delayed o) {
            // Orders by due time; saturatedCast clamps a difference outside int range to
            // Integer.MIN_VALUE or MAX_VALUE, so the sign of the comparison is kept.
            return Ints.saturatedCast(this.startTime - ((DelayMessage) o).startTime);
        }
    }

    DwrrBlockingQueueConsumer(DwrrContext context, String queueName) {
        this.context = context;
        this.queueName = queueName;
        this.consumerToken = context.getConsumerToken();
        deliveries = new LinkedBlockingDeque<>(context.getConfiguration().getPrefetch() * 2);
        delayQueue = new DelayQueue<>();
    }

    synchronized void start() throws IOException {
        internalStart();
    }

    synchronized void stop() throws IOException {
        internalStop();
    }

    /**
     * Acks only this tag (multiple is false), on the channel current at call time.
     */
    void ack(long deliveryTag) throws IOException {
        context.getChannelController().getChannel().basicAck(deliveryTag, false);
    }

    void nack(long deliveryTag, boolean requeue) throws IOException {
        context.getChannelController().getChannel().basicNack(deliveryTag, false, requeue);
    }

    /**
     * Makes the delivery available to poll again after delay milliseconds without returning it to
     * the broker, so it stays unacked; a delay of zero or less makes it due at once.
     */
    void inlineRequeue(Delivery delivery, long delay) {
        delayQueue.offer(new DelayMessage(delivery, System.currentTimeMillis() + delay));
    }

    /**
     * Returns a delivery with 0, or null with a wait hint. While any delayed message exists only
     * the delay queue is consulted: an expired one is returned, else null with the milliseconds
     * until the earliest comes due, so buffered deliveries wait behind it. Otherwise the buffered
     * delivery with the highest priority is removed; ties go to the earliest arrival, e.g.
     * priorities 3, 5, 5 pick the first 5, and missing properties or priority count as 0, so with
     * no positive priority the head is taken.
     */
    synchronized Pair<Delivery, Long> poll() {
        if (delayQueue.size() > 0) {
            DelayMessage msg = delayQueue.poll();
            if (msg != null) {
                return Pair.of(msg.delivery, 0L);
            } else {
                long delay = delayQueue.peek().getDelay(TimeUnit.MILLISECONDS);
                return Pair.of(null, delay);
            }
        } else {
            int currentMaxPriority = 0;
            if (deliveries.size() > 0) {
                Delivery result = deliveries.peek();
                for (Delivery d : deliveries) {
                    Integer currentPriority = 0;
                    if (d.getProperties() != null) {
                        currentPriority = d.getProperties().getPriority();
                    }
                    currentPriority = currentPriority == null ? 0 : currentPriority;
                    if (currentPriority > currentMaxPriority) {
                        currentMaxPriority = currentPriority;
                        result = d;
                    }
                }
                deliveries.remove(result);
                log.trace("Poll message with length {} from queue {}.",
                    result.getBody() == null ? 0 : result.getBody().length, queueName);
                return Pair.of(result, 0L);
            } else {
                log.trace("Poll message with nothing from queue {}.", queueName);
                return Pair.of(null, 0L);
            }
        }
    }

    /**
     * Reports zero while any delayed message is pending, otherwise the buffered count.
     */
    int messageSizeWithDelayFactor() {
        if (delayQueue.size() > 0) {
            return 0;
        } else {
            return deliveries.size();
        }
    }

    private void internalStart() throws IOException {
        if (started) {
            return;
        } else {
            // Discards buffered and delayed deliveries from an earlier start without nacking them;
            // internalStop has normally nacked and cleared them already.
            this.deliveries.clear();
            this.delayQueue.clear();
            // consume from the server
            Channel channel = context.getChannelController().getChannel();
            consumer = new InternalConsumer(channel);
            // autoAck is false, so every delivery must later be acked or nacked on this channel.
            String tag = channel.basicConsume(queueName,
                false,
                consumer);

            // Recorded so the manager can report which queue each broker consumer tag serves.
            if (StringUtils.isNotBlank(tag)) {
                context.getConsumerTags().put(tag, queueName);
            }
            started = true;
        }
    }

    private void internalStop() throws IOException {
        if (started) {
            // The consumer reference is dropped and its tag unregistered before the cancel is
            // attempted.
            String tag = consumer.getConsumerTag();
            consumer = null;
            if (StringUtils.isNotBlank(tag)) {
                context.getConsumerTags().remove(tag);
            }
            try {
                context.getChannelController().getChannel().basicCancel(tag);
                // Reached only when basicCancel returns normally; on a closed channel or an
                // unknown tag the local buffers are left as they are.
                nackAllMessagesAndCleanAllQueues();
            } catch (AlreadyClosedException ex) {
                // ignore

            } catch (IOException ex) {
                // An IOException with exactly this message counts as an already-cancelled
                // consumer; any other clears started before being rethrown, so a later start can
                // subscribe again.
                if ("Unknown consumerTag".equals(ex.getMessage())) {
                    // ignore: no such consumer tag
                } else {
                    started = false;
                    throw ex;
                }
            }
            started = false;
        }
    }

    /**
     * Its handleDelivery runs on the client library's dispatch thread for each message the broker
     * pushes.
     */
    class InternalConsumer extends DefaultConsumer {
        public InternalConsumer(Channel channel) {
            super(channel);
        }

        @Override
        public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
            byte[] body) {
            boolean appended = true;
            synchronized (this) {
                // offer fails at once when the deque is at its bound; the nack is sent after
                // leaving the synchronized block.
                if (!deliveries.offer(new Delivery(envelope, properties, body))) {
                    appended = false;
                    log.warn("Cannot handle this new message. Nack the message.");
                }
                log.trace("Receive message with length {} from queue {}.", body == null ? 0 : body.length,
                    queueName);
            }
            if (!appended) {
                safeNack(envelope.getDeliveryTag(), true);
            }

            // Wakes every thread waiting on the shared token, whether or not the delivery was
            // kept.
            synchronized (consumerToken) {
                consumerToken.notifyAll();
            }
        }
    }

    String getQueueName() {
        return queueName;
    }

    /**
     * Requeues every delivery still held locally, both buffered and delayed, then empties both
     * queues.
     */
    void nackAllMessagesAndCleanAllQueues() {
        // nack all messages in delivery queue and delay queue and then clean up queue

        nackAllMessagesInQueue(deliveries);

        // The delay queue is first copied into a list of its deliveries.
        nackAllMessagesInQueue(delayQueue.stream().map(delayMessage -> {
            return delayMessage == null ? null : delayMessage.delivery;
        }).collect(Collectors.toList()));

        deliveries.clear();
        delayQueue.clear();
    }

    void nackAllMessagesInQueue(Collection<Delivery> messages) {
        for (Delivery delivery : messages) {
            if (delivery != null) {
                safeNack(delivery.getEnvelope().getDeliveryTag(), true);
            }
        }
    }

    /**
     * Logs and swallows any failure, so one failed nack does not stop a loop over the rest.
     */
    void safeNack(long tag, boolean requeue) {
        try {
            nack(tag, requeue);
            log.debug("Nak messages with tag {}", tag);
        } catch (Exception ex) {
            log.error("Fail to nak messages", ex);
        }
    }
}
