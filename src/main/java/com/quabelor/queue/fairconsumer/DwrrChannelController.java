/*
 * Holds the single channel used to subscribe, ack and nack, and applies the configured prefetch to
 * it as a per-consumer limit each time a channel is set.
 */
package com.quabelor.queue.fairconsumer;

import com.rabbitmq.client.Channel;

import java.io.IOException;

class DwrrChannelController {
    private final int prefetch;

    private Channel channel;

    DwrrChannelController(int prefetch) {
        this.prefetch = prefetch;
    }

    synchronized Channel getChannel() {
        return channel;
    }

    synchronized void setChannel(Channel channel) throws IOException {
        this.channel = channel;
        channel.basicQos(prefetch, false);
    }
}
