package com.mitebex.apex.dao;

import com.mitebex.apex.model.Recipient;

/**
 * Data access for enhanced messages.
 */
public interface EnhancedMessageDAO {

    /** Detaches the enhanced messages of a recipient that is being deleted. */
    void orphanRecipientEnhancedMessages(Recipient recipient);
}
