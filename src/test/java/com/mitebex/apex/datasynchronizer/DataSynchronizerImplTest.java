/*
 * Runs DataSynchronizerImpl.doWork end to end against a Postgres staging database created next to
 * the server's database. It then checks the counts in the returned SyncReturnValue, the events
 * logged through DataSynchronizerLogContext, and the rows written to the server tables. The
 * standAlone flag decides how a run that makes no report ends: it exits with -2 when standalone
 * and throws when embedded. Embedded runs keep their log events readable until releaseResources is
 * called, so each such test reads the events first and releases them afterwards.
 */
package com.mitebex.apex.datasynchronizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.datasynchronizer.DataSynchronizerImpl.SyncReturnValue;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.server.ServerContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * The data synchronizer from its start: a staging database of its own beside the server's, its users, group and team
 * loaded into the server context's database; arguments and exit codes.
 */
class DataSynchronizerImplTest {
    /**
     * Holds the configuration and properties files each test writes.
     */
    @TempDir
    Path dir;

    /**
     * "sync-test" is the run name that starts every logged event string checked below.
     */
    private SyncReturnValue run(boolean standAlone, String... args) throws Exception {
        return new DataSynchronizerImpl().doWork(args, standAlone, "sync-test");
    }

    /** A new staging database beside the server's (its name and "_staging") with the shipped staging tables. */
    private JdbcTemplate stagingDatabase(AlarmPointDataSource server) {
        // The staging URL is the server URL plus "_staging", so the database name is the text
        // after the last slash. For example, a URL ending in /db gives db_staging.
        String url = server.getUrl() + "_staging";
        String database = url.substring(url.lastIndexOf('/') + 1);
        // The database is dropped first so every test starts with empty staging tables, even after
        // an earlier run.
        ServerContext.jdbc().execute("drop database if exists " + database);
        ServerContext.jdbc().execute("create database " + database);
        DriverManagerDataSource staging = new DriverManagerDataSource(url, server.getUsername(), server.getPassword());
        // The shipped script creates the staging tables that the inserts below fill.
        new ResourceDatabasePopulator(new FileSystemResource("config/datasynchronizer/staging.sql")).execute(staging);
        return new JdbcTemplate(staging);
    }

    /** The staging properties of that database. */
    private Path stagingProperties(AlarmPointDataSource server) throws IOException {
        // Writes the four JDBC keys the synchronizer reads, pointing at the same staging database
        // with the server's credentials.
        return Files.writeString(dir.resolve("staging.properties"), "JDBC_DRIVER_CLASS_NAME=org.postgresql.Driver\n"
                + "JDBC_URL=" + server.getUrl() + "_staging\nJDBC_USERNAME=" + server.getUsername() + "\nJDBC_PASSWORD=" + server.getPassword() + "\n");
    }

    private static List<Map<String, Object>> users(Organization org) {
        // Left-joins web credentials so a person without one still appears. Ordering by
        // external_key makes index 0 the U1 row and index 1 the U2 row.
        return ServerContext.jdbc().queryForList("select p.external_key, r.target_name, p.first_name, p.last_name,"
                + " w.cred_type, w.name, w.bcrypt_cred, w.last_change_time from recipients r join persons p on p.person_id = r.recipient_id"
                + " left join web_credentials w on w.web_credential_id = p.web_credential_id where r.org_id = ? order by p.external_key",
                org.getId());
    }

    @Test
    void loadsTheStagedUsersGroupAndTeamThenOnlyTheChangedUser() throws Exception {
        Organization org = ServerContext.storeOrganization("Staged", 10);
        AlarmPointDataSource server = ServerContext.bean("dataSource", AlarmPointDataSource.class);
        JdbcTemplate staging = stagingDatabase(server);
        // U1 has a full native login. U2 has blank login type, login and password, which the
        // synchronizer has to fill in itself.
        staging.update("insert into ds_users (external_key, user_id, first_name, last_name, web_login_type, web_login, web_password)"
                + " values ('U1', 'ann', 'Ann', 'Archer', 'NATIVE', 'ann.web', 'Secret-1'), ('U2', 'bob', 'Bob', 'Baker', '', '', '')");
        // The group row with a null name is the one row expected to fail.
        staging.update("insert into ds_groups (group_name, observer_list) values ('Ops', '<<<NONE>>>'), (null, '<<<NONE>>>')");
        // The team names its group by group_name, so it can only link after the Ops group row is
        // loaded.
        staging.update("insert into ds_teams (external_key, group_key, sub_target_name, description) values ('T1', 'Ops', 'Primary', 'First line')");
        Path properties = stagingProperties(server);
        // -p and -n replace the company's name and staging area
        Path config = Files.writeString(dir.resolve("sync.xml"), "<alarmpoint-synchronizer><company name=\"Other\" one_db=\"true\">"
                + "<staging_area properties_file=\"missing.properties\"/></company></alarmpoint-synchronizer>");
        // The config names another company and a missing properties file, so the run only succeeds
        // because -p and -n take precedence over it.
        String[] args = {"-c", config.toString(), "-p", properties.toString(), "-n", org.getName()};

        // embedded, so that the audit events stay to be read
        SyncReturnValue first = run(false, args);

        assertEquals(0, first.getExitValue());
        // Four successes are the two users, the named group and the team. The single failure is
        // the nameless group row.
        assertEquals(List.of(4, 1), List.of(first.getReport().getSuccessCount(), first.getReport().getFailureCount()));
        List<String> events = DataSynchronizerLogContext.getDataSynchronizerLogManager().getEvents().stream()
                .map(Object::toString).collect(Collectors.toList());
        // Released only after the events are copied out, since the events are read from the log
        // manager.
        DataSynchronizerLogContext.releaseResources();
        assertTrue(events.contains("sync-test ROW NO_EXTERNAL_KEY FAILURE org=" + org.getId() + " A group row has no group_name"), events.toString());
        // The bracketed numbers are the group table's success, failure and partial-failure counts.
        assertTrue(events.contains("sync-test SYNCHRONIZER COMPLETE SUCCESS org=" + org.getId() + " [1, 1, 0] table=group"), events.toString());
        List<Map<String, Object>> users = users(org);
        assertEquals(List.of("ann", "bob"), List.of(users.get(0).get("target_name"), users.get(1).get("target_name")));
        assertEquals("ann.web", users.get(0).get("name"));
        // the blank login type is NATIVE, which wants a login and a password: the target name gives both
        assertEquals(List.of("NATIVE", "bob"), List.of(users.get(1).get("cred_type"), users.get(1).get("name")));
        // The team's own recipient row gives its name and sub-target. A second join to recipients
        // checks that it hangs under the Ops group of this organization.
        assertEquals(Map.of("target_name", "Ops", "sub_target_name", "Primary", "descrion", "First line"),
                ServerContext.jdbc().queryForMap("select r.target_name, r.sub_target_name, t.descrion from tm t"
                        + " join recipients r on r.recipient_id = t.tm_id join recipients g on g.recipient_id = t.grp_id"
                        + " where t.external_key = 'T1' and r.org_id = ? and g.target_name = 'Ops'", org.getId()));

        // Changes one staged user and runs again, this time standalone.
        staging.update("update ds_users set last_name = 'Archer-Smith' where external_key = 'U1'");
        SyncReturnValue second = run(true, args);

        assertEquals(0, second.getExitValue());
        List<Map<String, Object>> updated = users(org);
        assertEquals(2, updated.size());
        assertEquals("Archer-Smith", updated.get(0).get("last_name"));
        // The unchanged user's row is identical, including its password hash and change time, so
        // the second run did not rewrite it.
        assertEquals(users.get(1), updated.get(1));
        // Still exactly the group and the team, so the rerun added no duplicate non-person
        // recipients.
        assertEquals(2, ServerContext.jdbc().queryForObject("select count(*) from recipients where org_id = ? and recipient_cat <> 'PERSON'",
                Integer.class, org.getId()));
    }

    @Test
    void aRunOfTwoCompaniesReportsTheRowsOfBoth() throws Exception {
        Organization north = ServerContext.storeOrganization("North", 10);
        Organization south = ServerContext.storeOrganization("South", 10);
        AlarmPointDataSource server = ServerContext.bean("dataSource", AlarmPointDataSource.class);
        // Both companies read the same staging rows: one good group and one nameless one.
        stagingDatabase(server).update("insert into ds_groups (group_name, observer_list) values ('Ops', '<<<NONE>>>'), (null, '<<<NONE>>>')");
        Path properties = stagingProperties(server);
        Path config = Files.writeString(dir.resolve("sync.xml"), "<alarmpoint-synchronizer><company name=\"" + north.getName()
                + "\"/><company name=\"" + south.getName() + "\"/></alarmpoint-synchronizer>");

        SyncReturnValue result = run(false, "-c", config.toString(), "-p", properties.toString());
        DataSynchronizerLogContext.releaseResources();

        // Each company syncs the good row and fails the nameless one, and the returned report sums
        // both companies to 2 and 2.
        assertEquals(List.of(2, 2), List.of(result.getReport().getSuccessCount(), result.getReport().getFailureCount()));
    }

    @Test
    void parsesFlagsAndTheirValues() {
        DataSynchronizerImpl synchronizer = new DataSynchronizerImpl();
        // Flags match regardless of case, so -P is the properties file flag.
        assertEquals("b.properties", synchronizer.parseParameters(new String[] {"-c", "a.xml", "-P", "b.properties"})
                .get(DataSynchronizerFlag.PROPERTIES_FILE));
        // a flag with no value keeps its own token, which is no valid value
        AlarmPointInvalidArgumentException missingValue = assertThrows(AlarmPointInvalidArgumentException.class,
                () -> synchronizer.checkValidParams(synchronizer.parseParameters(new String[] {"-c"})));
        assertEquals("Parameter :: configuration file :: is invalid.", missingValue.getMessage());
    }

    @Test
    void badArgumentsExitWithMinusOne() throws Exception {
        // No arguments at all exits with -1 and the message about the parameter count.
        SyncReturnValue none = run(true);
        assertEquals(-1, none.getExitValue());
        assertTrue(none.getExitMessage().contains(PromptErrorMessages.INVALID_NUMBER_OF_PARAM.getMessage()));

        // a value before any flag is an unknown flag, not a NullPointerException
        SyncReturnValue noFlag = run(true, "sync.xml", "-c", "sync.xml");
        assertEquals(-1, noFlag.getExitValue());
        assertTrue(noFlag.getExitMessage().contains("Parameter :: unknown flag :: is invalid."), noFlag.getExitMessage());

        // A configuration file that does not exist fails while the configuration is being
        // processed.
        SyncReturnValue missingFile = run(true, "-c", dir.resolve("missing.xml").toString());
        assertEquals(-1, missingFile.getExitValue());
        assertTrue(missingFile.getExitMessage().startsWith(PromptErrorMessages.FAILED_TO_PROCESS_CONFIG.getMessage()));
    }

    @Test
    void aRunWithoutReportsExitsWithMinusTwoOrThrowsWhenEmbedded() throws Exception {
        // no company: no report keeper
        Path config = Files.writeString(dir.resolve("sync.xml"), "<alarmpoint-synchronizer/>");

        // A standalone run exits with -2 when there is nothing to report, while an embedded run
        // throws instead.
        assertEquals(-2, run(true, "-c", config.toString()).getExitValue());
        assertThrows(NullPointerException.class, () -> run(false, "-c", config.toString()));
    }

    @Test
    void aConfigurationThatCannotBeReadFailsTheRun() throws Exception {
        Path config = Files.writeString(dir.resolve("sync.xml"), "not a synchronizer configuration");

        // Embedded, so the start and completion failure events can still be read below.
        SyncReturnValue result = run(false, "-c", config.toString());

        List<String> events = DataSynchronizerLogContext.getDataSynchronizerLogManager().getEvents().stream()
                .map(Object::toString).collect(Collectors.toList());
        DataSynchronizerLogContext.releaseResources();
        assertEquals(-1, result.getExitValue());
        // The XML parser's own message is passed through into the exit message.
        assertTrue(result.getExitMessage().contains("Content is not allowed in prolog"), result.getExitMessage());
        // The start-failure event carries null where a company would otherwise be named, because
        // none was read.
        assertTrue(events.stream().anyMatch(event -> event.startsWith("sync-test null SYSTEM_FAILED_TO_START FAILURE")), events.toString());
        assertTrue(events.stream().anyMatch(event -> event.startsWith("sync-test SYNCHRONIZER SYSTEM_COMPLETE FAILURE")
                && event.endsWith("DATA_SYNC_FAILED")), events.toString());
    }
}
