/*
 * A contract for archiving runtime data, purging archived, revision and performance data, and
 * clearing all runtime data. Each time-based operation takes a Timestamp cutoff.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.dao.jdbc.DatabaseManagementMetaTableEntry;

import java.sql.Timestamp;
import java.util.List;

/**
 * Archiving and purging of runtime, archive, revision and performance data.
 */
public interface DatabaseManagementDAO {

    void archiveRuntimeData(Timestamp expiryTime, boolean includesActive);

    void purgeArchivedData(Timestamp expiryTime);

    void purgeExpiredRevisionData(Timestamp expiryTime);

    /**
     * The only purge here that returns an int.
     */
    int purgeExpiredPerformanceData(Timestamp expiryTime);

    void clearAllRuntime();

    /**
     * The two log messages are passed in by the caller along with the name of the meta table to
     * read.
     */
    List<DatabaseManagementMetaTableEntry> getMetaTableEntriesForArchive(String initLogMessage, String foundLogMessage,
                                                                       String metaTableName);
}
