/*
 * Bundles the state shared by the manager, slots and queue consumers: the configuration, the slot
 * registry, the channel controller, a lock object notified when deliveries arrive or on stop, and
 * a thread-safe map from broker consumer tag to queue name.
 */
package com.quabelor.queue.fairconsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DwrrContext {

    private final DwrrConfiguration configuration;

    /**
     * Used only as a wait/notify monitor; it holds no data.
     */
    private final Object consumerToken = new Object();

    private final DwrrSlotController slotController = new DwrrSlotController();

    private final DwrrChannelController channelController;

    private final Map<String, String> consumerTags = new ConcurrentHashMap<>();

    DwrrContext(DwrrConfiguration configuration) {
        this.channelController = new DwrrChannelController(configuration.getPrefetch());
        this.configuration = configuration;
    }

    DwrrConfiguration getConfiguration() {
        return configuration;
    }

    Object getConsumerToken() {
        return consumerToken;
    }

    DwrrSlotController getSlotController() {
        return slotController;
    }

    DwrrChannelController getChannelController() {
        return channelController;
    }

    Map<String, String> getConsumerTags() {
        return consumerTags;
    }
}
