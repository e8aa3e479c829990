package com.quabelor.kafka.client.consumer.async;

import lombok.Getter;
import lombok.NonNull;

/** Captures the record processing result (e.g. SUCCESS).
 * If status is not a success, exception __may__ be provided.
 */
@Getter
public class RecordProcessingResult {
    
    /**
     * Only SUCCESS and NO_FUTURE count as success. Every other status uses the no-arg constructor,
     * which means false.
     */
    public enum Status {
        SUCCESS(true),
        EXECUTION_EXCEPTION,
        EXECUTION_TIMEOUT,
        EXECUTION_INTERRUPTED,
        FAILURE,
        FATAL_FAILURE,
        RETRYABLE_FAILURE,
        NO_FUTURE(true);
        
        @Getter
        private final boolean success;
        
        private Status(boolean success) { 
            this.success = success;
        }
        
        private Status() {
            this(false);
        }
        
    };
    private final Status status;
    private final Exception exception;

    public RecordProcessingResult(@NonNull Status status) {
        this.status = status;
        this.exception = null;
    }

    /**
     * status must not be null, but e may be null even for a failure status.
     */
    public RecordProcessingResult(@NonNull Status status, Exception e) {
        this.status = status;
        this.exception = e;
    }

    /**
     * Convenience method to determine success.
     * 
     * @return true if this result represents a success
     */
    public boolean isSuccess() {
        return status.isSuccess();
    }

}
