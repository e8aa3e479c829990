package com.mitebex.apex.services.scheduling;

import com.mitebex.apex.model.Person;

/**
 * Scheduled messages: clean-up when a person goes.
 */
public interface ScheduledMessagingService {

    /** Deletes the messages scheduled by or for the person. */
    void deleteScheduledMessage(Person person);
}
