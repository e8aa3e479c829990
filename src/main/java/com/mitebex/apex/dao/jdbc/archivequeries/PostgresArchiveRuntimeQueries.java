package com.mitebex.apex.dao.jdbc.archivequeries;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The PostgreSQL statements of one archiving batch, in the order they must run, each with its
 * bind values: rows created up to the expiry time are copied into the archive table (at most one
 * batch of them, oldest id first) and then removed from the runtime table.
 */
public final class PostgresArchiveRuntimeQueries {

    /**
     * This is appended to a WHERE on EVS, so it starts with AND and refers to the unaliased STATUS
     * column.
     */
    private static final String NOT_ACTIVE_EVENTS = " AND STATUS <> 'ACTIVE'";
    /**
     * This needs the audit table aliased as ae, as the selects below do.
     */
    private static final String NOT_OF_ACTIVE_EVENTS =
        " AND NOT EXISTS (SELECT 1 FROM EVS e WHERE e.EV_ID = ae.EV_ID AND e.STATUS = 'ACTIVE')";
    /**
     * An audit event with a null EV_ID counts as orphaned, the same as one whose event row is
     * gone.
     */
    private static final String ORPHANED =
        " AND (ae.EV_ID IS NULL OR NOT EXISTS (SELECT 1 FROM EVS e WHERE e.EV_ID = ae.EV_ID))";

    private PostgresArchiveRuntimeQueries() {
    }

    /** Events, and with them their rows in the archive. */
    public static Map<String, List<?>> getQueries(Timestamp expiryTime, boolean includesActive, int batchSize) {
        return archive("EVS", "EVS_ARC", "EV_ID", "SELECT EV_ID FROM EVS WHERE WHEN_CREATED <= ?"
            + (includesActive ? "" : NOT_ACTIVE_EVENTS), expiryTime, batchSize);
    }

    /** Audit events; unless active ones are included, those of an active event stay. */
    public static Map<String, List<?>> getArchiveAuditEventQueries(Timestamp expiryTime, boolean includesActive,
                                                                   int batchSize) {
        return archive("AUDIT_EVS_ALL", "AUDIT_EVS_ALL_ARC", "AUDIT_EV_ID",
            "SELECT ae.AUDIT_EV_ID FROM AUDIT_EVS_ALL ae WHERE ae.WHEN_CREATED <= ?"
                + (includesActive ? "" : NOT_OF_ACTIVE_EVENTS), expiryTime, batchSize);
    }

    /** Audit events with no event, or whose event is gone. */
    public static Map<String, List<?>> getArchiveOrphanedAuditEventQueries(Timestamp expiryTime, int batchSize) {
        return archive("AUDIT_EVS_ALL", "AUDIT_EVS_ALL_ARC", "AUDIT_EV_ID",
            "SELECT ae.AUDIT_EV_ID FROM AUDIT_EVS_ALL ae WHERE ae.WHEN_CREATED <= ?" + ORPHANED, expiryTime, batchSize);
    }

    /** The outbound integration queue has no archive table: expired rows are deleted. */
    public static Map<String, List<?>> getArchiveAPIAQueries(Timestamp expiryTime, int batchSize) {
        // Insertion order is run order.
        Map<String, List<?>> queries = new LinkedHashMap<>();
        // The bind values are in order: the expiry time for WHEN_CREATED, then the batch size for
        // LIMIT.
        queries.put("DELETE FROM APIA_OUTBOUND_QUEUE WHERE APXML_ID IN (SELECT APXML_ID FROM APIA_OUTBOUND_QUEUE"
            + " WHERE WHEN_CREATED <= ? ORDER BY APXML_ID LIMIT ?)", Arrays.asList(expiryTime, batchSize));
        return queries;
    }

    /**
     * The table, archive table and key names go into the SQL text as given and are not bound.
     */
    private static Map<String, List<?>> archive(String table, String archiveTable, String key, String selectIds,
                                                Timestamp expiryTime, int batchSize) {
        Map<String, List<?>> queries = new LinkedHashMap<>();
        // ORDER BY 1 sorts on the selected id, so each batch takes the lowest ids. The select's ?
        // and LIMIT ? take expiryTime and batchSize in that order. SELECT * needs the archive
        // table to have the same columns in the same order.
        queries.put("INSERT INTO " + archiveTable + " SELECT * FROM " + table + " WHERE " + key + " IN ("
            + selectIds + " ORDER BY 1 LIMIT ?)", Arrays.asList(expiryTime, batchSize));
        // This must run after the insert. It removes every runtime row whose key is in the
        // archive, not only this batch's, and takes no bind values.
        queries.put("DELETE FROM " + table + " t USING " + archiveTable + " a WHERE t." + key + " = a." + key,
            Collections.emptyList());
        return queries;
    }
}
