package com.quabelor.reb.services.panel;

/**
 * Data access contract for the recipients preset on message panels.
 */
public interface MessagePanelRecipientDAO {

    /** Removes the recipient from every message panel. */
    void deleteMessagePanelRecipient(long recipientId);
}
