/*
 * Creates a throwaway schema on the local PostgreSQL server with event, outbound queue and archive
 * metadata tables. It then points a c3p0-backed AlarmPointDataSource at the schema with connection
 * tracking on. One test runs the runtime data archive with a cutoff date and checks which rows
 * moved or were deleted. The other checks that a checked-out connection is tracked only until it
 * is closed. The schema is dropped with everything in it after all tests.
 */
package com.mitebex.apex.dao.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.dao.DatabaseConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Archiving runtime data on the local PostgreSQL server, in a schema of its own, through the
 * tracked c3p0 data source.
 */
class DatabaseManagementDAOImplTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    /**
     * nanoTime makes the schema name unique to each run, so runs do not clash.
     */
    private static final String SCHEMA = "dao_test_" + System.nanoTime();

    private static AlarmPointDataSource dataSource;

    @BeforeAll
    static void schema() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "postgres", "");
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA " + SCHEMA);
            // This affects only the setup connection, so the following tables are created in the
            // new schema.
            statement.execute("SET search_path TO " + SCHEMA);
            statement.execute("CREATE TABLE evs (ev_id bigint PRIMARY KEY, status varchar(30), when_created timestamp)");
            statement.execute("CREATE TABLE evs_arc (LIKE evs)");
            statement.execute("CREATE TABLE apia_outbound_queue (apxml_id bigint PRIMARY KEY, when_created timestamp)");
            statement.execute("CREATE TABLE meta_arc_tables (parent_table text, table_name text, primary_key text, auto_purge boolean)");
            // Events 1 and 3 are terminated and old, 2 is old but active, and 4 is terminated but
            // created now.
            statement.execute("INSERT INTO evs VALUES (1, 'TERMINATED', '2020-01-01'), (2, 'ACTIVE', '2020-01-01'),"
                + " (3, 'TERMINATED', '2020-01-02'), (4, 'TERMINATED', now())");
            // Rows 1 and 2 predate the archive cutoff used below; row 3 is created now.
            statement.execute("INSERT INTO apia_outbound_queue VALUES (1, '2020-01-01'), (2, '2020-01-01'), (3, now())");
        }
        dataSource = new AlarmPointDataSource();
        ComboPooledDataSource pool = new ComboPooledDataSource();
        // c3p0 checks connections in on a helper thread unless told otherwise
        pool.setForceSynchronousCheckins(true);
        dataSource.setComboPooledDataSource(pool);
        // currentSchema makes every pooled connection resolve the unqualified table names in the
        // test schema.
        dataSource.setConnectionInfo(new DatabaseConnection(URL + "?currentSchema=" + SCHEMA, "postgres", "", "org.postgresql.Driver"));
        dataSource.initialize();
        // Tracking is turned on after initialize and before any test takes a connection.
        dataSource.setTrackConnectionUsage(true);
    }

    @AfterAll
    static void dropSchema() throws Exception {
        // The pool's connections are closed before the drop, which runs on its own direct
        // connection.
        dataSource.close();
        try (Connection connection = DriverManager.getConnection(URL, "postgres", "");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP SCHEMA " + SCHEMA + " CASCADE");
        }
    }

    @Test
    void expiredInactiveEventsAreArchivedInBatches() {
        DatabaseManagementDAOImpl dao = new DatabaseManagementDAOImpl();
        dao.setDataSource(dataSource);
        dao.initialize();
        // A batch size of 1, so the archive has to work through more than one batch for the two
        // qualifying events.
        dao.setBatchSize(1);

        dao.archiveRuntimeData(Timestamp.valueOf("2021-01-01 00:00:00"), false);

        JdbcTemplate jdbc = dao.getJdbcTemplate();
        // With a 2021-01-01 cutoff, only the terminated events created before it, 1 and 3, are
        // archived.
        assertEquals("[1, 3]", jdbc.queryForList("SELECT ev_id FROM evs_arc ORDER BY ev_id", Long.class).toString());
        assertEquals("[2, 4]", jdbc.queryForList("SELECT ev_id FROM evs ORDER BY ev_id", Long.class).toString());
        // The two old queue rows are gone, and no archive table exists for this queue.
        assertEquals("[3]", jdbc.queryForList("SELECT apxml_id FROM apia_outbound_queue", Long.class).toString());
    }

    @Test
    void checkedOutConnectionsAreTrackedUntilCheckedIn() throws Exception {
        try (Connection connection = dataSource.getConnection()) {
            // While the connection is open, it is the single entry in the usage map.
            assertEquals(1, dataSource.getConnectionUsage().size());
        }
        // Closing checks the connection in synchronously, as configured above, so the map is
        // already empty here.
        assertEquals(0, dataSource.getConnectionUsage().size());
    }
}
