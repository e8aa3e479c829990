package com.mitebex.apex.component.node;

import com.mitebex.foundation.component.communication.MessageBusMessage;

/**
 * What the node hosting a component hands it to send messages on the message bus; the node
 * implements it.
 */
public interface NodeComponentContext {

    /** Declares that the component publishes messages of this type. */
    void publish(Class<? extends MessageBusMessage> messageType);

    /** Sends the message on the bus. */
    void post(MessageBusMessage message);
}
