package com.mitebex.apex.dao;

import com.mitebex.apex.model.time.CoverageTimeframe;

import java.util.List;

/**
 * Data access for the schedules (coverage timeframes) of groups, read and purged in batches.
 */
public interface ScheduleDAO {

    /** Number of rows a batch reads or deletes. */
    int getBatchSize();

    /**
     * Counts the schedules; with getBatchSize it gives how many getSchedules calls are needed,
     * such as three for 2500 rows at batch size 1000 (offsets 0, 1000 and 2000).
     */
    long countAllSchedules();

    /** One batch of schedules, starting at the offset. */
    List<CoverageTimeframe> getSchedules(int offset);

    /** Saves the schedule; null only flushes the pending changes. */
    void persistCoverage(CoverageTimeframe coverage);

    /**
     * Removes the schedules deleted longer ago than the retention period (milliseconds).
     * @return the number removed
     */
    long purgeDeletedCoverages(long retentionPeriod);
}
