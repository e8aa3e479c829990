/*
 * Runs an uploaded CSV import end to end through the shared ServerContext. Direct SQL and the
 * person service set up an organization, two roles, the Edit Person grant between them, an Email
 * device name and an Admin uploader. Then upload adds two files, and fireTrigger runs the import
 * job's Quartz trigger until the users job leaves PROCESSING. The assertions read persons, e-mail
 * devices and supervisor links straight from the tables, and the error rows through the import job
 * service.
 */
package com.mitebex.apex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.ImportJobService;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.view.PersonService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.quartz.TriggerKey;

/**
 * The user upload import through the server context on PostgreSQL: files uploaded through the import job service,
 * the one whose columns pass processed by ProcessImportDataJob when the context's Quartz trigger fires it.
 */
class ProcessImportDataJobTest {

    /**
     * bob's row is the file's third line, counting the header as the first, which matches the row
     * 3 of the single expected error for his empty First Name. cat names ann, who comes earlier in
     * the same file, as supervisor.
     */
    private static final String USERS = "Operation,User,First Name,Last Name,Site,Role,Email,Supervisor\n"
            + "process,ann,Ann,Lee,Head office,Standard User,ann@example.com,\n"
            + "process,bob,,Ray,Head office,Standard User,bob@example.com,\n"
            + "process,cat,Cat,Kim,Head office,Standard User,cat@example.com,ann\n";

    /**
     * Looking the bean up in a field initializer starts the shared context on first use.
     */
    private final ImportJobService importJobService = ServerContext.bean("importJobService", ImportJobService.class);

    @Test
    void theScheduledJobAddsTheGoodRowsOfAnUploadAndAFileWithAnUnknownColumnEndsInError() throws Exception {
        // A quota of 10 leaves room for the uploader and the two imported persons.
        Organization org = ServerContext.storeOrganization("Uploads", 10);
        // The uploader's role Admin may edit the persons of the role Standard User, and so give it.
        long standardUser = role(org, "Standard User");
        // The Admin role id is used twice: as the grant's source role and in the uploader's
        // persons_func row.
        long admin = role(org, "Admin");
        ServerContext.jdbc().update("insert into role_perm_grants (src_role_id, target_role_id, role_perm_id)"
                + " select ?, ?, role_perm_id from role_perms where name = 'Edit Person'", admin, standardUser);
        // The device name matches the file's Email column header and has type EMAIL; the dvc
        // assertion below expects the addresses stored as devices.
        ServerContext.jdbc().update("insert into org_dvc_names (org_dvc_name_id, org_id, name, dvc_type)"
                + " values (nextval('hibernate_sequence'), ?, 'Email', 'EMAIL')", org.getId());
        // The uploader is saved without web credentials but still counts as a recipient of the
        // organization, so it appears in the person list asserted below.
        PersonImpl uploader = new PersonImpl();
        uploader.setOrganization(org);
        uploader.setTargetName("uploader");
        uploader.setFirstName("Una");
        uploader.setLastName("Loader");
        uploader.setCurrentSite(org.getSites().first());
        ServerContext.bean("personService", PersonService.class).saveOrUpdateNoValidateUniqueCreds(uploader);
        ServerContext.jdbc().update("insert into persons_func (person_id, func_id) values (?, ?)", uploader.getId(), admin);

        // The users job id is the one the trigger wait polls.
        long users = upload(uploader, "users.csv", USERS);
        // Shoe Size is not a column the importer knows, yet validateFormat is still called on this
        // file, and its end state is asserted as PROCESSED_WITH_ERROR.
        long shoes = upload(uploader, "shoes.csv", "Operation,User,Shoe Size\nprocess,dan,9\n");
        // The wait watches only the users job, for at most 30 seconds; the shoes job's state is
        // read afterwards with no wait of its own.
        ServerContext.fireTrigger(TriggerKey.triggerKey("processImportDataJobTrigger", "Onboarding"),
                () -> importJobService.load(users).getState() != JobState.PROCESSING);

        assertEquals(JobState.PROCESSED, importJobService.load(users).getState());
        // bob is missing because his row failed. Rows come back ordered by the joined string, so
        // the uploader sorts last.
        assertEquals(List.of("ann Ann Lee", "cat Cat Kim", "uploader Una Loader"), ServerContext.jdbc().queryForList(
                "select r.target_name || ' ' || p.first_name || ' ' || p.last_name from recipients r"
                        + " join persons p on p.person_id = r.recipient_id where r.org_id = ? order by 1", String.class, org.getId()));
        // Only ann and cat have devices; the uploader was given none.
        assertEquals(List.of("ann ann@example.com", "cat cat@example.com"), ServerContext.jdbc().queryForList(
                "select r.target_name || ' ' || d.details from dvc d join recipients r on r.recipient_id = d.person_id"
                        + " where r.org_id = ? order by 1", String.class, org.getId()));
        assertEquals(List.of("cat ann"), ServerContext.jdbc().queryForList("select r.target_name || ' ' || s.target_name"
                + " from person_sups ps join recipients r on r.recipient_id = ps.person_id"
                + " join recipients s on s.recipient_id = ps.sup_id where r.org_id = ?", String.class, org.getId()));
        // Each error is flattened to "row column message" so the whole list compares as strings.
        List<ImportError> errors = importJobService.retrieveErrors(users, JobState.PROCESSING);
        assertEquals(List.of("3 First Name " + LogMessages.IMPORT_JOB_MISSING_VALUE.getLogMessage()),
                errors.stream().map(error -> error.getRow() + " " + error.getColumn() + " " + error.getError()).toList());

        // The unknown column is what the import_errors row for this job records.
        assertEquals(JobState.PROCESSED_WITH_ERROR, importJobService.load(shoes).getState());
        assertEquals(List.of("Shoe Size"), ServerContext.jdbc().queryForList(
                "select column_name from import_errors where import_job_id = ?", String.class, shoes));
    }

    /** Uploads the file as the importer does: the job added, its content stored and its columns checked. */
    private long upload(PersonImpl uploader, String name, String content) throws Exception {
        // The order is add, saveContent, validateFormat: validation runs on the content already
        // stored under the new job id.
        ImportJob job = importJobService.add(uploader, name);
        importJobService.saveContent(job.getId(), new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        importJobService.validateFormat(job.getId());
        return job.getId();
    }

    /**
     * A role takes a new id from hibernate_sequence, and RETURNING hands that id back without a
     * second query.
     */
    private static long role(Organization org, String name) {
        return ServerContext.jdbc().queryForObject("insert into role (role_id, org_id, name)"
                + " values (nextval('hibernate_sequence'), ?, ?) returning role_id", Long.class, org.getId(), name);
    }
}
