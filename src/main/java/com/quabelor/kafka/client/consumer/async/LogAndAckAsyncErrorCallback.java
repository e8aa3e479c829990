/*
 * Handles a failed record result by logging one error line and then acknowledging the record, so
 * the consumer can move past it. onErrorResult picks the log form from which arguments are
 * non-null. Acknowledgement happens after logging, whether or not anything was logged. A failure
 * inside acknowledge() is caught and logged instead of being thrown back to the caller.
 */
package com.quabelor.kafka.client.consumer.async;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.kafka.support.Acknowledgment;

/** 
 * An {@link AsyncErrorCallback} that logs the error from a {@link RecordProcessingResult} as well as
 * acknowledging the {@link ConsumerRecord} to allow the consumer app to (hopefully) continue without
 * user intervention.
 *
 * @param <K> - Topic key type.
 * @param <V> - Topic value type.
 */
@Slf4j
public class LogAndAckAsyncErrorCallback<K,V> implements AsyncErrorCallback<K,V> {

    @Override
    public void onErrorResult(RecordProcessingResult resultStatus, ConsumerRecord<K,V> data, Acknowledgment acknowledgment) {
        // With both the result and the record present, the log line carries topic, partition and
        // offset. With only a result, it carries just the status name. With no result, nothing is
        // logged.
        if (resultStatus != null && data != null) {
            logError(resultStatus, data);
        }
        else if (resultStatus != null){
            logError(resultStatus);
        }

        // Ack runs even when the result is null, and data may still be null here.
        if (acknowledgment != null) {
            ack(acknowledgment, data);
        }
    }

    private void logError(@NonNull RecordProcessingResult resultStatus) {
        if (resultStatus.getException() != null) {
            log.error(resultStatus.getStatus().name(), resultStatus.getException());
        }
        else {
            log.error(resultStatus.getStatus().name());
        }
    }

    private void logError(@NonNull RecordProcessingResult resultStatus, @NonNull ConsumerRecord<K,V> data) {
        if (resultStatus.getException() != null) {
            log.error(String.format("%s topic=%s partition=%d offset=%d",resultStatus.getStatus().name(), data.topic(), data.partition(), data.offset()), resultStatus.getException());
        }
        else {
            log.error(String.format("%s topic=%s partition=%d offset=%d",resultStatus.getStatus().name(), data.topic(), data.partition(), data.offset()));
        }
    }

    private void ack(@NonNull Acknowledgment acknowledgment, ConsumerRecord<K,V> data) {
        try {
            acknowledgment.acknowledge();
        } catch(Exception e) {
            String msg;
            // Record details are added to the message only when data is present, so an exception
            // from acknowledging does not escape the callback.
            if (data != null) {
                msg = String.format("Failed to acknowledge record offset=%d partition=%d topic=%s",
                        data.offset(), data.partition(), data.topic());
            }
            else {
                msg = "Failed to acknowledge record";
            }
            log.error(msg, e);
        }
    }

}
