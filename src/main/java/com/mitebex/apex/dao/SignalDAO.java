package com.mitebex.apex.dao;

/**
 * Purges expired signals and the trigger suppressions left without a signal.
 */
public interface SignalDAO {

    /**
     * Purges the signals older than the archive period, given in days.
     */
    void purgeExpiredSignals(long archivePeriodDays);

    /**
     * Purges the trigger suppressions that no signal is left for.
     */
    void purgeTriggerSuppression();
}
