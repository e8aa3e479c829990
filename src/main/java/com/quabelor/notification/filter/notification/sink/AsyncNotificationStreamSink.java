/*
 * Declares the asynchronous output for filtered notifications: submit takes a request and its
 * filter result and returns a future of the record's processing result.
 */
package com.quabelor.notification.filter.notification.sink;

import com.quabelor.kafka.client.consumer.async.RecordProcessingResult;
import com.quabelor.notification.filter.domain.NotificationRequest;
import com.quabelor.notification.filter.filter.FilterResult;

import java.util.concurrent.Future;

import lombok.NonNull;

public interface AsyncNotificationStreamSink {
    Future<RecordProcessingResult> submit(@NonNull NotificationRequest notificationRequest,  FilterResult filterResult);
}
