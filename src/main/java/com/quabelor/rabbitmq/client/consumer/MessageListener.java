package com.quabelor.rabbitmq.client.consumer;

import com.quabelor.rabbitmq.client.ReceivedMessage;

/**
 * Represents an interface for handling Rabbit message delivery.
 * <p>
 * <strong>This should be considered a synchronous block so (depending on the context as it may vary based on the
 * potentially different {@link MessageListener} implementing classes) at any given moment there will only be one
 * active thread for a given instance.</strong>. For example, if using on-demand message pulling (for a blocking scenario)
 * then one thread may handle a message, finish, and put itself back in the wait queue while another thread may pick that
 * same {@link MessageListener} from the wait queue and do further processing. On the other hand, if using {@link
 * com.rabbitmq.client.Consumer}-based message delivery the thread instantiating/managing the consumer may be
 * the same thread(s) receiving/handling messages (depending on how new messages are delivered) so this
 * synchronous blocking consideration needs to be considered carefully.
 * <p>
 * Consequently, any shared data needs to be thread-safe and any synchronous blocks may impact performance in concurrency-heavy
 * scenario. As a result, special care should be taken on <tt>MessageListener</tt> implementations to keep concurrency in
 * mind and, if necessary, kick-off separate threads to handle longer-running work. Just keep in mind that usually
 * (regardless of your scenario) decoupling of concerns among different threads may be desirable (in many cases so that
 * the original thread can acknowledge/respond a message as soon as possible or processing of a different message
 * can get started) and may need to be taken into consideration (specially regarding proper synchronization to avoid
 * data corruption and general concurrency issues).
 * <p>
 * <em>To completely safe guard for ordering delivery and processing you can prefetch only 1 message and potentially
 * also prefetch only for one consumer but keep in mind that performance could degrade significantly.</em>
 *
 * @see com.rabbitmq.client.Consumer
 */
public interface MessageListener {

    /**
     * Called for each delivered message; per the contract above, only one thread at a time drives
     * a given instance, so implementations must guard any state shared across instances.
     */
    void processMessage(ReceivedMessage m);
}
