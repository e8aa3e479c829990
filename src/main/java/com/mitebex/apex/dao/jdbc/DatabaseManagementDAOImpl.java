/*
 * Archives and purges runtime data through Spring JDBC templates. archiveRuntimeData works in
 * three stages: events, then audit events, then APIA outbound queue rows. It counts the rows up to
 * the expiry time and runs query sets built by PostgresArchiveRuntimeQueries once per chunk.
 * purgeArchivedData and purgeExpiredRevisionData read table lists from the META_ARC_TABLES and
 * META_REV_TABLES meta tables. For each table they either repeat a LIMIT-bounded delete or call a
 * purge function once. initialize must run before any call that uses longRunningJdbcTemplate, and
 * batchSize sets both the chunk counts and the delete limits.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.dao.DatabaseManagementDAO;
import com.mitebex.apex.dao.jdbc.archivequeries.PostgresArchiveRuntimeQueries;
import com.mitebex.apex.exceptions.AlarmPointDatabaseAccessException;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.MetaKeys;
import com.mitebex.foundation.log.StructuredArgument;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.support.JdbcUtils;

public class DatabaseManagementDAOImpl extends SpringJDBCDAOImpl implements DatabaseManagementDAO
{
  private static final FormattedLogging LOGGER = FormattedLogging.getLogger(DatabaseManagementDAOImpl.class);

  private static final String ARCHIVE_AUDIT_EVENT_FUNCTION = "xmpurge_archive_audit_evs";
  private static final String PURGE_ARCHIVE_FUNCTION = "xmpurge_arc";
  private static final String PURGE_REVISION_FUNCTION = "xmpurge_rev";

  private static final String ARCHIVE_META_TABLE_NAME = "META_ARC_TABLES";
  private static final String REVISION_META_TABLE_NAME = "META_REV_TABLES";

  private static final String AUDIT_EVENT_ARCHIVE_TABLE = "AUDIT_EVS_ALL_ARC";

  /**
   * 45 * 60 = 2700 seconds; JdbcTemplate query timeouts are given in seconds, so this is 45
   * minutes.
   */
  private static final int LONG_QUERY_TIMEOUT = 45 * 60;
  /**
   * updateInChunks checks the time limit only when this is greater than zero, so the default of -1
   * (or any non-positive value) means no limit.
   */
  private long maxBatchHandlingDurationMs = -1L;


  /**
   * Rows per chunk in updateInChunks, the LIMIT bind in batched deletes, and the threshold that
   * ends doDelete's loop; it must be positive for those loops to end.
   */
  private int batchSize;
  /**
   * Passed only to the orphaned-audit-event query builder.
   */
  private int pgOrphanedAuditEvsBatchSize;

  /**
   * Appended when includesActive is false, giving "... WHEN_CREATED BETWEEN ? AND ? AND STATUS <>
   * 'ACTIVE'".
   */
  private static final String FILTER_ACTIVE_EVENTS = " AND STATUS <> 'ACTIVE'";

  /**
   * Each count query binds two timestamps (epoch, expiry time); the count fixes how many chunks
   * updateInChunks runs.
   */
  private static final String COUNT_EVENTS_FILTER_ON_DATE = "SELECT COUNT(EV_ID) FROM EVS WHERE WHEN_CREATED BETWEEN ? AND ?";
  private static final String COUNT_AUDIT_EVENTS_FILTER_ON_DATE = "SELECT COUNT(AUDIT_EV_ID) FROM AUDIT_EVS_ALL WHERE WHEN_CREATED BETWEEN ? AND ?";
  /**
   * The inner join also leaves out audit events whose EV_ID matches no row in EVS, not only those
   * of active events.
   */
  private static final String COUNT_AUDIT_EVENTS_FILTER_ON_DATE_EXCLUSIVE_ACTIVE =
    "SELECT COUNT(AUDIT_EV_ID) FROM AUDIT_EVS_ALL ae, EVS e WHERE ae.WHEN_CREATED BETWEEN ? AND ? and ae.EV_ID = e.EV_ID and e.STATUS <> 'ACTIVE'";
  /**
   * Counts audit events that have a null EV_ID or an EV_ID with no row in EVS.
   */
  private static final String COUNT_ORPHANED_AUDIT_EVENTS_FILTER_ON_DATE =
    "SELECT " +
      "COUNT(ae.AUDIT_EV_ID) " +
      "FROM AUDIT_EVS_ALL ae " +
      "WHERE ae.WHEN_CREATED BETWEEN ? AND ? " +
      " AND (ae.EV_ID IS NULL OR (ae.EV_ID IS NOT NULL " +
      "  AND NOT EXISTS (SELECT e.EV_ID FROM EVS e WHERE e.EV_ID = ae.EV_ID)))";
  private static final String COUNT_APIA_FILTER_ON_DATE = "SELECT COUNT(APXML_ID) FROM APIA_OUTBOUND_QUEUE WHERE WHEN_CREATED BETWEEN ? AND ?";

  /**
   * Job descriptions appear only in log messages.
   */
  private static final String ARCHIVE_EVENT_JOB = "Archiving Events";
  private static final String ARCHIVE_AUDIT_EVENT_JOB = "Archiving Audit Events";
  private static final String ARCHIVE_ORPHANED_AUDIT_EVENT_JOB = "Archiving Orphaned Audit Events";
  private static final String ARCHIVE_APIA_JOB = "Archiving APIA Outbound Queue";

  /**
   * Revision tables named here (compared in lower case) are purged by one xmpurge_rev call instead
   * of repeated limited deletes.
   */
  private static final Set<String> batchOverrideTables = new HashSet<>(
    Arrays.asList(
      "tm_mbrships_rev",
      "tm_rotation_rev",
      "recipients_rev"
    ));

  /**
   * Used for the long deletes and the purge-function calls; count queries and chunk updates go
   * through getJdbcTemplate() with its own settings.
   */
  private JdbcTemplate longRunningJdbcTemplate;

  /**
   * Must run before any archive or purge path that uses longRunningJdbcTemplate, since that field
   * stays null until here.
   */
  public void initialize() {
    longRunningJdbcTemplate = createJdbcTemplate(getDataSource());
    longRunningJdbcTemplate.setQueryTimeout(LONG_QUERY_TIMEOUT);
  }

  /**
   * Stages run in a fixed order: events, then audit events (only if the archive meta table lists
   * AUDIT_EVS_ALL_ARC), then APIA queue rows, each counted and run in chunks of batchSize.
   */
  @Override
  public void archiveRuntimeData(Timestamp expiryTime, boolean includesActive) {
    // A lower bound of the epoch makes each count cover everything created up to expiryTime.
    Object[] expiryTimeBindVariable = {new Timestamp(0), expiryTime};

    // Each map key is an SQL statement and its value the bind values for it.
    Map<String, List<?>> archiveEventsQuerySet =
      PostgresArchiveRuntimeQueries
        .getQueries(expiryTime, includesActive, batchSize);

    Map<String, List<?>> archiveAuditEventsQuerySet =
      PostgresArchiveRuntimeQueries
        .getArchiveAuditEventQueries(expiryTime, includesActive, batchSize);

    PostgresArchiveRuntimeQueries
      .getArchiveOrphanedAuditEventQueries(expiryTime, pgOrphanedAuditEvsBatchSize);

    Map<String, List<?>> archiveAPIAQuerySet =
      PostgresArchiveRuntimeQueries
        .getArchiveAPIAQueries(expiryTime, this.batchSize);


    // With includesActive false, only events whose STATUS is not ACTIVE are counted.
    String countEventQuery = includesActive ?
      COUNT_EVENTS_FILTER_ON_DATE :
      COUNT_EVENTS_FILTER_ON_DATE + FILTER_ACTIVE_EVENTS;
    updateInChunks(
      archiveEventsQuerySet,
      countEventQuery,
      expiryTimeBindVariable,
      batchSize,
      ARCHIVE_EVENT_JOB,
      maxBatchHandlingDurationMs);

    // Re-reads META_ARC_TABLES (auto_purge = true rows) on every run to decide this.
    if (shouldArchiveAuditEvents()) {
      updateInChunks(
        archiveAuditEventsQuerySet,
        includesActive ?
          COUNT_AUDIT_EVENTS_FILTER_ON_DATE :
          COUNT_AUDIT_EVENTS_FILTER_ON_DATE_EXCLUSIVE_ACTIVE,
        expiryTimeBindVariable,
        batchSize,
        ARCHIVE_AUDIT_EVENT_JOB,
        maxBatchHandlingDurationMs);

      logger.info("Start Archiving orphaned audit events with no batch");

      // An AtomicInteger lets the lambda store the function's integer result, which a plain local
      // could not.
      AtomicInteger rowNum = new AtomicInteger();

      // Orphaned audit events are archived in one database function call, without batching
      longRunningJdbcTemplate.query("SELECT " + ARCHIVE_AUDIT_EVENT_FUNCTION + "()", rs -> {
        rowNum.set(rs.getInt(1));
      });

      logger.info("Completed Archiving orphaned audit events with no batch rowsImpacted=" +
        rowNum.get());
    } else {
      LOGGER.info(LogMessages.ARCHIVING_AUDIT_EVENTS_DISABLED.getLogMessage());
    }

    // The APIA count has no active-status filter, so this stage is the same whatever
    // includesActive is.
    updateInChunks(
      archiveAPIAQuerySet,
      COUNT_APIA_FILTER_ON_DATE,
      expiryTimeBindVariable,
      batchSize,
      ARCHIVE_APIA_JOB,
      maxBatchHandlingDurationMs);
  }

  /**
   * Case-insensitive name match; an empty meta table gives false.
   */
  private boolean shouldArchiveAuditEvents() {
    List<DatabaseManagementMetaTableEntry> archiveTables = getArchiveTables();
    for (DatabaseManagementMetaTableEntry table : archiveTables) {
      if (table.getTableName().equalsIgnoreCase(AUDIT_EVENT_ARCHIVE_TABLE)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Runs the REPARTITION('Y') procedure; an SQLException is logged and rethrown as
   * AlarmPointDatabaseAccessException, and the statement is closed in every case.
   */
  @Override
  public void clearAllRuntime() {
    CallableStatement stmt = null;
    try {
      stmt = getConnection().prepareCall("{call REPARTITION('Y')}");
      stmt.execute();
    } catch (SQLException ex) {
      String msg = MessageFormat.format(LogMessages.CLEAR_ALL_BY_DBMS_PROCEDURE_FAILED.getLogMessage(),
        ex.toString());
      LOGGER.error(msg);
      throw new AlarmPointDatabaseAccessException(msg, ex);
    } finally {
      JdbcUtils.closeStatement(stmt);
    }
  }

  /**
   * Runs the query set once per chunk of the supplied batch size, until the counted rows are covered
   * or the max duration is exceeded
   *
   * @param querySet             - set of queries
   * @param countQuery           - query to count result-set
   * @param bindValuesForCount   - object array of bind values for count-query
   * @param batchSize            - batch size
   * @param maxDurationInMs      - max duration in ms
   * @param jobDescription       - jobDescription
   */
  private void updateInChunks(final Map<String, List<?>> querySet,
                              final String countQuery,
                              final Object[] bindValuesForCount,
                              final int batchSize,
                              final String jobDescription,
                              final long maxDurationInMs) {
    // The count is taken once, before any chunk runs.
    final long startMs = System.currentTimeMillis();
    int currentBatch = 0;
    int initSize = getJdbcTemplate().queryForObject(countQuery, bindValuesForCount, Integer.class);
    // For example, 2500 rows with batchSize 1000 gives ceil(2.5) = 3 chunks; zero rows gives 0, so
    // no chunk runs.
    double totalBatches = Math.ceil((double) initSize / batchSize);
    final String maxDurationMessage = " maxDurationInMs=" + maxDurationInMs;

    while (currentBatch < totalBatches) {
      // The clock is checked only between chunks, so a chunk already started always finishes; the
      // limit only stops later ones.
      if (maxDurationInMs > 0 && (System.currentTimeMillis() - startMs) >= maxDurationInMs) {
        LOGGER.warn("Max duration, " + maxDurationInMs +
            "ms, exceeded. Aborting batch job " + jobDescription);
        break;
      }

      currentBatch++;
      String startMsg = MessageFormat.format(LogMessages.BATCH_STARTED.getLogMessage(),
              jobDescription, currentBatch, totalBatches, new Date());
      LOGGER.info(startMsg + maxDurationMessage);

      // Every chunk runs all statements with the same bind values, in the map's iteration order.
      for (String query : querySet.keySet()) {
        Object[] bindValues = querySet.get(query).toArray();
        getJdbcTemplate().update(query, bindValues);
      }

      String endMsg = MessageFormat.format(LogMessages.BATCH_COMPLETED.getLogMessage(),
              jobDescription, currentBatch, totalBatches, new Date());
      LOGGER.info(endMsg + maxDurationMessage);
    }
  }

  /**
   * Handles each auto_purge archive table in turn: audit_evs_all_arc is skipped, comm_flds_arc and
   * comm_values_arc use one xmpurge_arc call, and all others use repeated limited deletes on
   * when_created; conferences are cleaned up last.
   */
  @Override
  public void purgeArchivedData(Timestamp expiryTime) {
    List<DatabaseManagementMetaTableEntry> archiveTables = getArchiveTables();
    for (DatabaseManagementMetaTableEntry entry : archiveTables) {
      if (entry.getTableName().equalsIgnoreCase("audit_evs_all_arc")) {
        LOGGER.info("No op, archive and purge rolled into one for audit_evs_all");

      } else if (entry.getTableName().equalsIgnoreCase("comm_flds_arc") ||
        entry.getTableName().equalsIgnoreCase("comm_values_arc")) {
        doNonBatchPurge("xmpurge_arc", entry.getTableName().toLowerCase());
      } else {
        deleteInBatch(entry, expiryTime);
      }
    }

    deleteConferences(expiryTime);
  }

  /**
   * Removes INACTIVE conferences created at or before expiryTime that no row in evs or evs_arc
   * refers to, at most batchSize per statement, repeated until a pass falls short.
   */
  private void deleteConferences(Timestamp expiryTime) {
    // inactive conferences that no current or archived event refers to
    String deleteSQL = "DELETE FROM CONFERENCES where id in \n" +
                "(select id\n" +
                "  FROM conferences AS conf \n" +
                "     LEFT OUTER JOIN (\n" +
                "             SELECT ev_id, conference_id FROM evs WHERE conference_id IS NOT NULL\n" +
                "             UNION ALL \n" +
                "             SELECT ev_id, conference_id FROM evs_arc WHERE conference_id IS NOT NULL)\n" +
                "             AS allEvents ON (allEvents.conference_id = conf.id)\n" +
                "     WHERE allEvents.ev_id IS NULL \n" +
                "     AND conf.status = 'INACTIVE' \n" +
                "     AND conf.when_created <= ? LIMIT ?)";

    // Bind order matches the placeholders: when_created <= ?, then LIMIT ?.
    doDelete(deleteSQL, "conferences", expiryTime, batchSize);
  }

  private void deleteInBatch(DatabaseManagementMetaTableEntry entry, Timestamp expiryTime) {
    // {0} is the table and {1} its key; for table t_arc with key id this gives "WITH del_ids AS
    // (SELECT id FROM t_arc WHERE ... limit ?) DELETE FROM t_arc todel USING del_ids WHERE
    // del_ids.id = todel.id", also deleting rows with a null when_created.
    String deleteSql = MessageFormat.format("WITH del_ids AS (SELECT {1} FROM {0} WHERE (when_created <= ? OR when_created IS NULL) limit ?) DELETE FROM {0} todel USING del_ids WHERE del_ids.{1} = todel.{1}", entry.getTableName(), entry.getPrimaryKey());
    doDelete(deleteSql, entry.getTableName(), expiryTime, batchSize);
  }

  /**
   * Repeats the delete until a pass removes fewer than batchSize rows; numDeleted starts at
   * batchSize so the first pass always runs. With batchSize 1000 and 2500 rows, passes delete
   * 1000, 1000, 500; with 2000 rows a third pass deletes 0 and ends it.
   */
  private void doDelete(String sql, String table, Object... params) {
    int numDeleted = batchSize;
    int count = 1;
    int total = 0;
    while(numDeleted >= batchSize) {
      long start = System.currentTimeMillis();
      numDeleted = longRunningJdbcTemplate.update(sql, params);
      total += numDeleted;
      LOGGER.info("Deleted " + table + " in batch " + count++,
        StructuredArgument.keyValue("numberRecords", numDeleted),
        StructuredArgument.keyValue(MetaKeys.DURATION.getKey(), System.currentTimeMillis() - start));
    }
    LOGGER.info("Finished deleting records in " + table,
      StructuredArgument.keyValue("totalDeleted", total));
  }

  private List<DatabaseManagementMetaTableEntry> getArchiveTables() {

    return getMetaTableEntriesForArchive(LogMessages.RETRIVING_ARCHIVE_TABLES.getLogMessage(),
      LogMessages.ARCHIVE_TABLE_FOUND.getLogMessage(), ARCHIVE_META_TABLE_NAME);
  }

  /**
   * Unlike the archive list, all rows are read, with no auto_purge filter.
   */
  public List<DatabaseManagementMetaTableEntry> getRevisionTables() {

    return getMetaTableEntriesForRevision(LogMessages.RETRIVING_REVISION_TABLES.getLogMessage(),
      LogMessages.ARCHIVE_TABLE_FOUND.getLogMessage(), REVISION_META_TABLE_NAME);
  }

  public List<DatabaseManagementMetaTableEntry> getMetaTableEntriesForRevision(String initLogMessage,
                                                                               String foundLogMessage,
                                                                               String metaTableName) {
    LOGGER.info(initLogMessage);

    List<DatabaseManagementMetaTableEntry> tableEntries = new ArrayList<DatabaseManagementMetaTableEntry>();

    StringBuilder query = new StringBuilder();
    query.append("SELECT ");

    String columnNames[] = DatabaseManagementMetaTableEntry.COLUMNS;
    // Commas go only between names, e.g. {A, B, C} becomes "SELECT A, B, C".
    for (int i = 0; i < columnNames.length; i++) {
      query.append(columnNames[i]);

      if (i < columnNames.length - 1) {
        query.append(", ");
      }
    }

    query.append(" FROM ");
    query.append(metaTableName);

    getTableEntries(foundLogMessage, tableEntries, query);

    return tableEntries;
  }

  @Override
  public List<DatabaseManagementMetaTableEntry> getMetaTableEntriesForArchive(String initLogMessage,
                                                                              String foundLogMessage,
                                                                              String metaTableName) {
    LOGGER.info(initLogMessage);

    List<DatabaseManagementMetaTableEntry> tableEntries = new ArrayList<DatabaseManagementMetaTableEntry>();

    StringBuilder query = new StringBuilder();
    query.append("SELECT ");

    String columnNames[] = DatabaseManagementMetaTableEntry.COLUMNS;
    for (int i = 0; i < columnNames.length; i++) {
      query.append(columnNames[i]);

      if (i < columnNames.length - 1) {
        query.append(", ");
      }
    }

    query.append(" FROM ");
    query.append(metaTableName);

    // The only difference from the revision query is this filter.
    query.append(" where auto_purge = true");

    getTableEntries(foundLogMessage, tableEntries, query);
    return tableEntries;
  }

  /**
   * Spring's queryForList returns case-insensitive column maps, so the upper-case keys also match
   * lower-case column names.
   */
  private void getTableEntries(String foundLogMessage, List<DatabaseManagementMetaTableEntry> tableEntries, StringBuilder query) {
    List<Map<String, Object>> results = getJdbcTemplate().queryForList(query.toString());

    for (Object o : results) {
      DatabaseManagementMetaTableEntry entry = new DatabaseManagementMetaTableEntry();

      Map<String, String> columns = (Map<String, String>) o;
      entry.setParentTable(columns.get("PARENT_TABLE"));
      entry.setTableName(columns.get("TABLE_NAME"));
      entry.setPrimaryKey(columns.get("PRIMARY_KEY"));

      tableEntries.add(entry);
      LOGGER.info(MessageFormat.format(foundLogMessage, entry.getTableName()));
    }
  }


  /**
   * Purges each revision table: names in batchOverrideTables use one xmpurge_rev call, all others
   * use repeated limited deletes on WHEN_UPDATED.
   */
  @Override
  public void purgeExpiredRevisionData(Timestamp expiryTime) {
    List<DatabaseManagementMetaTableEntry> revisionTables = getRevisionTables();
    for (DatabaseManagementMetaTableEntry entry : revisionTables) {
      if (batchOverrideTables.contains(entry.getTableName().toLowerCase())) {
        doNonBatchPurge(PURGE_REVISION_FUNCTION, entry.getTableName());
      } else {
        doBatchPurge(entry, expiryTime);
      }
    }
  }

  private void doNonBatchPurge(String function, String table) {
    // The table name is lower-cased into a string literal, e.g. "select
    // xmpurge_rev('recipients_rev')".
    String purgeSQL = "select " + function + "('" + table.toLowerCase() + "')";

    long start = System.currentTimeMillis();
    AtomicInteger rows = new AtomicInteger();
    // Keeps the first column of the result row as the impacted-row count for the log line.
    longRunningJdbcTemplate.query(purgeSQL, rs -> {
      rows.set(rs.getInt(1));
    });

    LOGGER.info(function + " executed " + StringUtility.quote(purgeSQL) +
      " rowsImpacted=" + rows.get() +
      " duration=" + (System.currentTimeMillis() - start));
  }

  private void doBatchPurge(DatabaseManagementMetaTableEntry entry, Timestamp expiryTime) {
    // Same shape as deleteInBatch, but ages rows by WHEN_UPDATED; rows with a null WHEN_UPDATED
    // are deleted too.
    String deleteSql = MessageFormat.format("WITH del_ids AS (SELECT {1} FROM {0} WHERE (WHEN_UPDATED <= ? OR WHEN_UPDATED IS NULL) limit ?) DELETE FROM {0} todel USING del_ids WHERE del_ids.{1} = todel.{1}", entry.getTableName(), entry.getPrimaryKey());
    doDelete(deleteSql, entry.getTableName(), expiryTime, batchSize);
  }

  /**
   * One unbatched delete of statistics created strictly before expiryTime; returns the number of
   * rows deleted.
   */
  @Override
  public int purgeExpiredPerformanceData(Timestamp expiryTime)
  {
    String deleteStatisticsSql = "DELETE FROM recip_resp_stats WHERE when_created < ?";
    
    return getJdbcTemplate().update(deleteStatisticsSql,
                                    new Object[] {expiryTime});
  }
  
  public void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }

  public void setPgOrphanedAuditEvsBatchSize(int pgOrphanedAuditEvsBatchSize) {
    this.pgOrphanedAuditEvsBatchSize = pgOrphanedAuditEvsBatchSize;
  }

  public long getMaxBatchHandlingDurationMs() {
    return maxBatchHandlingDurationMs;
  }

  public void setMaxBatchHandlingDurationMs(long maxBatchHandlingDurationMs) {
    this.maxBatchHandlingDurationMs = maxBatchHandlingDurationMs;
  }
}
