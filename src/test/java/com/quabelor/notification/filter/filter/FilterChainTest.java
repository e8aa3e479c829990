/*
 * Checks the order in which FilterChain runs its parts. Prefilters run first, then filters run in
 * the order they were added until one rejects. Every stateful filter then gets update with the
 * chain's final result, including filters that never ran. Recording logs each call into a shared
 * list so the order can be compared, and its fixed status and window set each filter's outcome and
 * lookback.
 */
package com.quabelor.notification.filter.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.benmanes.caffeine.cache.Ticker;
import com.quabelor.messaging.schema.notifications.v2.Notification;
import com.quabelor.notification.filter.domain.CustomerId;
import com.quabelor.notification.filter.domain.NotificationRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class FilterChainTest {

    @Test
    void theFirstRejectEndsTheChainAndEveryStatefulFilterLearnsTheOutcome() {
        List<String> log = new ArrayList<>();
        Recording accepting = new Recording(FilterResultStatus.ACCEPT, Duration.ofMinutes(5), log);
        Recording rejecting = new Recording(FilterResultStatus.REJECT, Duration.ofHours(1), log);
        Recording neverRun = new Recording(FilterResultStatus.ACCEPT, Duration.ofMinutes(1), log);
        // Each add returns the chain, so the filters are appended in call order.
        FilterChain chain = new FilterChain().add(accepting).add(rejecting).add(neverRun);
        chain.addPrefilter(request -> {
            log.add("prefilter");
            PrefilterResult result = new PrefilterResult("hydrate");
            result.setHydrationTimeMillis(7L);
            return result;
        });

        FilterChainResult result = chain.filter(new NotificationRequest(Notification.builder().id(UUID.randomUUID()).build(),
                false, new Date(), new CustomerId(UUID.randomUUID()), new Date()));

        assertEquals(FilterResultStatus.REJECT, result.getStatus());
        assertEquals(rejecting.getId(), result.getFilterId());
        // Only accepting and rejecting ran, so two filters are counted, and the prefilter's
        // hydration time of 7 ms is carried into the result.
        assertEquals(2, result.getNumFiltersApplied());
        assertEquals(1, result.getNumPrefiltersApplied());
        assertEquals(7L, result.getHydrationTimeMillis());
        assertEquals(List.of("prefilter", "filter " + accepting.getId(), "filter " + rejecting.getId(),
                "update " + accepting.getId() + " REJECT", "update " + rejecting.getId() + " REJECT",
                "update " + neverRun.getId() + " REJECT"), log);
        // The windows are 5 minutes, 1 hour and 1 minute, so the chain's lookback is 1 hour.
        assertEquals(Duration.ofHours(1), chain.getLookbackInterval(), "the longest window of the chain");
    }

    /**
     * Test filter that returns its fixed status under its own id and logs each filter and update
     * call; it keeps no state, so resetState does nothing.
     */
    private static class Recording implements StatefulNotificationFilter, SlidingWindowFilter {
        private final UUID id = UUID.randomUUID();
        private final FilterResultStatus status;
        private final Duration window;
        private final List<String> log;

        Recording(FilterResultStatus status, Duration window, List<String> log) {
            this.status = status;
            this.window = window;
            this.log = log;
        }

        @Override
        public UUID getId() {
            return id;
        }

        @Override
        public FilterResult filter(NotificationRequest request) {
            log.add("filter " + id);
            return new FilterResult(status, "recorded", "recording", id);
        }

        @Override
        public void update(NotificationRequest request, FilterResult result) {
            log.add("update " + id + " " + result.getStatus());
        }

        @Override
        public void resetState(Ticker ticker) {
        }

        @Override
        public Duration getLookbackInterval() {
            return window;
        }
    }
}
