package com.quabelor.rabbitmq.client;

/**
 *  Creates channels, optionally configured with a {@link ChannelConfig}.
 */
@FunctionalInterface
interface ChannelFactory {

    XMChannel createChannel();

    /**
     * Configuration failures propagate as UncheckedIOException, and the created channel is
     * returned only when every declaration succeeds.
     */
    default XMChannel createAndConfigureChannel(ChannelConfig channelConfig) {
        XMChannel channel = createChannel();
        channelConfig.configureChannel(channel);
        return channel;
    }
}
