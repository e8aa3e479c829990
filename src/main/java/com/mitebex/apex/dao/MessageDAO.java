package com.mitebex.apex.dao;

import com.mitebex.foundation.component.communication.MessageBusMessage;

/**
 * The stored messages of the message bus, waiting to be posted to the nodes.
 */
public interface MessageDAO {

    /**
     * Adds the message to the store, where it waits to be posted to its node.
     */
    void injectMessage(MessageBusMessage message);

    /**
     * Removes every stored message, for all nodes.
     */
    void deleteAllMessages();

    /** Messages stored for the node that are not yet posted to it. */
    int getUnpostedMessageCount(long nodeId);
}
