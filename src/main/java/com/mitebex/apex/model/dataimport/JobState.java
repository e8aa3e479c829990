package com.mitebex.apex.model.dataimport;

/**
 * The states an import job passes through while it is processed, and its outcome.
 */
public enum JobState {
    /**
     * PROCESSING while the job runs, then one of the three outcomes.
     */
    PROCESSING, PROCESSED, PROCESSED_WITH_WARNING, PROCESSED_WITH_ERROR
}
