package com.mitebex.apex.component.broker.process.java;

import com.mitebex.apex.model.event.Event;

/**
 * Schedules the check that times an event out.
 */
public interface EventTimeoutScheduler {

    /** Schedules the timeout check of the event, if it has a timeout. */
    void scheduleEventTimeoutCheck(Event event);
}
