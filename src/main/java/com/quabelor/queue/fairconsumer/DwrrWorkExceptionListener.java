package com.quabelor.queue.fairconsumer;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Delivery;

/**
 * Application can implement this interface to monitor and solve exception thrown from message process
 */
@FunctionalInterface
public interface DwrrWorkExceptionListener {
    void onWorkException(Channel channel, DwrrWork work, Delivery delivery, Exception ex);
}
