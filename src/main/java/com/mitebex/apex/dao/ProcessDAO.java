package com.mitebex.apex.dao;

import com.mitebex.apex.model.process.AlarmPointProcess;

import java.sql.Timestamp;

/**
 * Data access for the processes run for events.
 */
public interface ProcessDAO {

    /** The current main process of the event, or null when there is none. */
    AlarmPointProcess getCurrentMainProcessForEvent(long eventId);

    /**
     * Removes at most batchSize processes that went stale before the cutoff.
     * @return the number removed
     */
    long removeStaleProcesses(Timestamp purgeTimestamp, int batchSize);
}
