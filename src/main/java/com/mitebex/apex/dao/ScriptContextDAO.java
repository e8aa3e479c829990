package com.mitebex.apex.dao;

import java.sql.Timestamp;

/**
 * Data access for the stored contexts (variables) of scripts.
 */
public interface ScriptContextDAO {

    /**
     * Removes at most batchSize script contexts that went stale before the cutoff.
     * @return the number removed
     */
    long purgeStaleScriptContexts(Timestamp purgeTimestamp, int batchSize);
}
