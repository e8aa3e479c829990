/*
 * Runs each notification request through the filter chain registered for its customer, then hands
 * the request and its filter result to an asynchronous sink and returns the sink's future. The
 * request's logging context is filled before any work and cleared in a finally block, so every log
 * line for the request carries its metadata. Replayed requests are filtered and logged but not
 * submitted, and any exception becomes an error future rather than being thrown.
 */
package com.quabelor.notification.filter;

import com.quabelor.kafka.client.consumer.async.ErrorFuture;
import com.quabelor.kafka.client.consumer.async.RecordProcessingResult;
import com.quabelor.notification.filter.domain.CustomerId;
import com.quabelor.notification.filter.domain.NotificationRequest;
import com.quabelor.notification.filter.filter.FilterChain;
import com.quabelor.notification.filter.filter.FilterResult;
import com.quabelor.notification.filter.logging.FormattedLogging;
import com.quabelor.notification.filter.notification.sink.AsyncNotificationStreamSink;

import java.util.Map;
import java.util.concurrent.Future;

import lombok.NonNull;

public class NotificationStreamFilterProcessor {

    private static final FormattedLogging log = FormattedLogging.getLogger(NotificationStreamFilterProcessor.class);

    private final AsyncNotificationStreamSink processedNotificationsSink;
    private final Map<CustomerId, FilterChain> customerFilterChains;

    public NotificationStreamFilterProcessor(
            @NonNull AsyncNotificationStreamSink processedNotificationsSink,
            @NonNull Map<CustomerId, FilterChain> customerFilterChains) {
        this.processedNotificationsSink = processedNotificationsSink;
        this.customerFilterChains = customerFilterChains;
    }

    public Future<RecordProcessingResult> processRequest(NotificationRequest notificationReq) {

        FilterResult filterResult = null;
        // Set only in the catch block, so the finally block skips the outcome log for a request
        // already logged as FAILED.
        boolean error = false;
        try {
            notificationReq.populateMDC();
            log.info("NOTIFICATION action=RECEIVED");

            // A customer with no chain leaves filterResult null; the sink still receives that
            // null, and the finally block logs SKIPPED.
            FilterChain filterChain = customerFilterChains.get(notificationReq.getCustomerId());
            if (filterChain == null) {
                log.warn(String.format(
                        "This processor has no filter chain for customer %s, no filtering will be applied",
                        notificationReq.getCustomerId()));
            } else {
                filterResult = filterChain.filter(notificationReq);
            }

            if (!notificationReq.isReplayedMessage()) {
                long sinkStart = System.currentTimeMillis();
                Future<RecordProcessingResult> future = processedNotificationsSink.submit(notificationReq, filterResult);
                // Stores how long submit took so the second populateMDC call in finally can log it
                // with the outcome.
                notificationReq.setTimeInSink(System.currentTimeMillis() - sinkStart);
                return future;

            } else {
                // Replayed requests get null instead of a future, so callers must allow for a null
                // result.
                return null;
            }

        } catch (Exception e) {
            log.error("NOTIFICATION action=FAILED", e);
            error = true;
            return new ErrorFuture(e);
        } finally {

            if (!error) {
                // Filled again because timeInSink may have been set after the first call, which
                // adds it to the outcome line.
                notificationReq.populateMDC();
                if (filterResult == null) {
                    log.info("NOTIFICATION action=SKIPPED");
                } else {
                    log.info(String.format("NOTIFICATION action=PROCESSED %s", filterResult.toLogMessage()));
                }
            }

            notificationReq.clearMDC();
        }
    }
}
