/*
 * Reports each set of notification requests an event's run makes ready by logging their sizes. The
 * left list holds the requests to send now; the right list holds one (time, requests) group per
 * future time.
 */
package com.mitebex.apex.component.broker.process.java;

import com.mitebex.apex.model.event.Event;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.domain.message.NotificationProperty;

import java.time.Instant;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The event runner; the requests of each batch of subscriptions are posted when they are ready.
 */
public class EventRunnerImpl extends AbstractBatchableEventRunner {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(EventRunnerImpl.class);

    @Override
    protected void onMessagesReady(Event resolvedEvent, Pair<List<NotificationProperty>,
        List<Pair<Instant, List<NotificationProperty>>>> requests) {
        // Counts groups, not requests: two future times with five requests each are logged as 2.
        LOGGER.info("Posted {0} notification requests and {1} future request groups of event {2}",
            requests.getLeft().size(), requests.getRight().size(), resolvedEvent.getId());
    }
}
