/*
 * Checks the two retention steps of the database management DAO against real rows. Rows go
 * straight into the runtime events table or its archive, each created a chosen number of days
 * back. The DAO is then called with a cutoff timestamp, and each row's table is looked up again.
 * Archiving moves runtime events older than the cutoff, together with their audit events, into
 * evs_arc. Purging deletes archived events older than its cutoff. Each test's cutoff lies between
 * the ages it picks, so one row falls on each side.
 */
package com.mitebex.apex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mitebex.apex.dao.DatabaseManagementDAO;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * Runtime data archived, and archived data purged, past their expiry through the context's database
 * management DAO.
 */
class DatabaseMaintenanceTest {

    /**
     * Looked up from the shared server context once, when the class loads; both tests call the
     * same instance.
     */
    private static final DatabaseManagementDAO dao = ServerContext.bean("databaseManagementDAO", DatabaseManagementDAO.class);

    /**
     * Inserts a TERMINATED event with a fresh id from the shared sequence, created daysOld days
     * before the database's now(). The table name is joined into the SQL text, so callers pass evs
     * or evs_arc. The id is returned so the test can find the row again.
     */
    private static long event(String table, int daysOld) {
        long id = ServerContext.jdbc().queryForObject("select nextval('hibernate_sequence')", Long.class);
        ServerContext.jdbc().update("insert into " + table + " (ev_id, status, when_created)"
                + " values (?, 'TERMINATED', now() - make_interval(days => ?))", id, daysOld);
        return id;
    }

    /**
     * The cutoff is taken on the JVM clock, in milliseconds. The 24L makes the product long, so it
     * cannot overflow int; five days gives 432,000,000 ms back. The rows are aged on the database
     * clock, so the cutoffs keep days of margin on either side.
     */
    private static Timestamp daysAgo(int days) {
        return new Timestamp(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000);
    }

    /**
     * coalesce takes the first non-null subquery, so a row in evs reports evs first. The result
     * 'none' means the event is in neither table, as after a purge.
     */
    private static String tableOf(long event) {
        return ServerContext.jdbc().queryForObject("select coalesce((select 'evs' from evs where ev_id = ?),"
                + " (select 'evs_arc' from evs_arc where ev_id = ?), 'none')", String.class, event, event);
    }

    @Test
    void runtimeRowsOlderThanTheExpiryAreArchivedAndYoungerOnesStay() {
        // Ten days old against a five-day cutoff, so it is to be archived; the one-day row must
        // stay in evs.
        long old = event("evs", 10);
        long young = event("evs", 1);
        long audit = ServerContext.jdbc().queryForObject("select nextval('hibernate_sequence')", Long.class);
        // An audit event tied to the old event; the test checks that archiving takes it along.
        ServerContext.jdbc().update("insert into audit_evs_all (audit_ev_id, ev_id) values (?, ?)", audit, old);

        dao.archiveRuntimeData(daysAgo(5), false);

        assertEquals("evs_arc", tableOf(old));
        assertEquals("evs", tableOf(young));
        // The audit event of an archived event goes to the archive with it.
        assertEquals(1, ServerContext.jdbc().queryForObject("select count(*) from audit_evs_all_arc where audit_ev_id = ?",
                Integer.class, audit));
    }

    @Test
    void archivedRowsPastTheExpiryArePurged() {
        // 100 days old against a 30-day purge cutoff, so it is deleted; the 10-day row stays in
        // the archive.
        long old = event("evs_arc", 100);
        long young = event("evs_arc", 10);

        dao.purgeArchivedData(daysAgo(30));

        assertEquals("none", tableOf(old));
        assertEquals("evs_arc", tableOf(young));
    }
}
