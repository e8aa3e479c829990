package com.mitebex.apex.component.broker.process.java;

import com.mitebex.apex.model.event.Event;
import com.quabelor.domain.message.NotificationProperty;

import java.time.Instant;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Turns an event into notification requests, possibly posting the requests of its subscriptions
 * in batches while it runs.
 */
public interface BatchableEventRunner {

    /**
     * @return the requests to send now (left) and the future requests as (time, requests) pairs in
     *         ascending time order (right)
     */
    Pair<List<NotificationProperty>, List<Pair<Instant, List<NotificationProperty>>>> run(Event incomingEvent);
}
