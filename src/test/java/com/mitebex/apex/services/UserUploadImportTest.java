/*
 * Runs the scheduled ProcessImportDataJob end to end on a CSV upload. ImportFileWriter first
 * stores the file in an in-memory cloud storage bucket, and the real FormatValidator and
 * ImportJobProcessor then read it back from there. All other services are reflective proxies made
 * by stub, each answering by method name. The ImportJobService proxy forwards start and row
 * processing to the processor and records added users, added errors, saved errors, supervisor rows
 * and state changes in instance lists that the assertions read. Each test sets activePersons and
 * existing before calling run, which drives the quota check and the lookup of existing users.
 */
package com.mitebex.apex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.cloud.storage.StorageOptions;
import com.google.cloud.storage.contrib.nio.testing.LocalStorageHelper;
import com.mitebex.apex.component.scheduling.ProcessImportDataJob;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.services.userimport.FormatValidator;
import com.mitebex.apex.services.userimport.ImportEntryMap;
import com.mitebex.apex.services.userimport.ImportFileWriter;
import com.mitebex.apex.services.userimport.ImportHeader;
import com.mitebex.apex.services.userimport.ImportPersonDAO;
import com.mitebex.apex.services.userimport.ImportRoleDAO;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.PersonService;
import com.quabelor.google.cloud.storage.RemoteStorageServiceFactory;
import com.quabelor.google.cloud.storage.StorageConfigResolver;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.jupiter.api.Test;

/**
 * A user upload stored in the (in-memory) uploads bucket, run by the scheduled job: rows are
 * validated, valid new users added up to the organization's user quota.
 */
class UserUploadImportTest {

    /**
     * The header is row 1, so ann, bob and cat are rows 2, 3 and 4; bob's first name is empty.
     */
    private static final String CSV = "Operation,User,First Name,Last Name,Site,Role,Email\n"
            + "process,ann,Ann,Lee,Default,Standard User,ann@example.com\n"
            + "process,bob,,Ray,Default,Standard User,bob@example.com\n"
            + "process,cat,Cat,Kim,Default,Standard User,cat@example.com\n";

    private final List<String> added = new ArrayList<>();
    private final List<String> supervised = new ArrayList<>();
    private final List<ImportError> saved = new ArrayList<>();
    private final List<String> addedErrors = new ArrayList<>();
    private final List<JobState> states = new ArrayList<>();
    /**
     * Returned by getActivePersonCount and raised by one on each addUser, so the quota check sees
     * users added earlier in the same run.
     */
    private int activePersons;
    /**
     * Returned by every getByTargetName call; null unless a test sets it, which makes each row a
     * new user.
     */
    private PersonImpl existing;

    @Test
    void newUsersPastTheUserQuotaAreRefusedAndTheRestIsNotRead() throws Exception {
        activePersons = 1;
        // Starting from 1 active user with a quota of 2: ann on row 2 is added and brings the
        // count to 2, one row error is saved, and the quota error is added at row 4, cat's row,
        // with no user added for it.
        run(CSV, new OrgQuota(QuotaType.MAX_USERS.name(), 2));

        assertEquals(List.of("ann@2"), added);
        assertEquals(1, saved.size());
        assertEquals(List.of(LogMessages.PROCESS_IMPORT_DATA_ERROR_USER_QUOTA_EXCEEDED.getLogMessage() + "@4"), addedErrors);
    }

    @Test
    void aSupervisorMustBeAUserOfTheFileOrOfTheOrganization() throws Exception {
        // zed is neither a row of the file nor a user of the organization, so row 2 gets a
        // supervisor error; cat names ANN, and the test expects that to match ann despite the
        // different case.
        run("Operation,User,First Name,Last Name,Site,Role,Email,Supervisor\n"
                + "process,ann,Ann,Lee,Default,Standard User,ann@example.com,zed\n"
                + "process,cat,Cat,Kim,Default,Standard User,cat@example.com,ANN\n", null);

        assertEquals(List.of("ann@2", "cat@3"), added);
        assertEquals(List.of(LogMessages.IMPORT_JOB_SUPERVISOR_NOT_FOUND.getLogMessage().replace("{0}", "zed") + "@2"),
                saved.stream().map(e -> e.getError() + "@" + e.getRow()).toList());
        // Only row 3 reaches supervisor processing, since row 2's supervisor was refused.
        assertEquals(List.of("3"), supervised);
    }

    @Test
    void aRowThatSetsTheRolesOfAnExistingCompanyAdminIsRefused() throws Exception {
        // Every lookup by target name returns this company admin, so the boss row is treated as an
        // existing company admin.
        existing = new PersonImpl() {
            @Override
            public boolean isCompanyAdmin() {
                return true;
            }
        };
        run("Operation,User,First Name,Last Name,Site,Role,Email\n"
                + "process,boss,Boss,Lee,Default,Standard User,boss@example.com\n", null);

        assertEquals(List.of(), added);
        // The error text names the role the row tried to set, and no user is added.
        assertEquals(List.of(LogMessages.IMPORT_JOB_UNAUTH_ASSIGN_ROLE.getLogMessage().replace("{0}", "Standard User") + "@2"),
                saved.stream().map(e -> e.getError() + "@" + e.getRow()).toList());
    }

    private void run(String csv, OrgQuota quota) throws Exception {
        Organization org = new Organization();
        Site site = new Site();
        site.setName("Default");
        org.addSite(site);
        OrgDeviceName email = new OrgDeviceName();
        email.setName("Email");
        email.setType(DeviceType.EMAIL);
        org.setOrgDeviceNames(new TreeSet<>(Set.of(email)));
        if (quota != null) {
            org.setOrgQuotas(Set.of(quota));
        }
        PersonImpl creator = new PersonImpl();
        creator.setOrganization(org);
        ImportJob job = new ImportJob(creator, "users.csv");
        // The id 7 is the same number as the 7 in the storage path the file is written to below.
        job.setId(7);
        job.setState(JobState.PROCESSING);

        // In-memory storage options; the anonymous GcsService builds its factory on them, and that
        // one service is passed to both the writer and the validator, so the validator reads what
        // the writer stored.
        StorageOptions bucket = LocalStorageHelper.getOptions();
        GcsService gcs = new GcsService() {
            @Override
            public RemoteStorageServiceFactory getRemoteStorage(StorageConfigResolver resolver) {
                return new RemoteStorageServiceFactory(bucket, resolver);
            }
        };
        // Every constant asked for resolves to "uploads", whatever its name.
        CompanyConstantService constants = stub(CompanyConstantService.class, (name, args) -> "uploads");
        new ImportFileWriter("imports/7.zip", job.getName(), gcs, constants, org, true)
                .write(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));

        // No web login exists yet, lookups by target name return existing, and every other call
        // returns null.
        ImportPersonDAO persons = stub(ImportPersonDAO.class, (name, args) -> name.equals("webLoginExists") ? false
                : name.equals("getByTargetName") ? existing : null);
        // The company admin role is "Company Admin", both admin counts are 1, and every other role
        // query returns a set holding only "Standard User".
        ImportRoleDAO roles = stub(ImportRoleDAO.class, (name, args) -> switch (name) {
            case "getCompanyAdminRoleName" -> "Company Admin";
            case "getCompanyAdminCount", "getSuperAdminCount" -> 1;
            default -> Set.of("Standard User");
        });
        GroupService groups = stub(GroupService.class, (name, args) -> List.of());
        ImportJobProcessor processor = new ImportJobProcessor(job,
                new FormatValidator(persons, roles, groups, gcs, constants, "imports", true));

        ImportJobService service = stub(ImportJobService.class, (name, args) -> {
            // The processor is taken from the arguments only when it is the single argument; the
            // cases that call p are only reached that way.
            ImportJobProcessor p = args != null && args.length == 1 && args[0] instanceof ImportJobProcessor ? (ImportJobProcessor) args[0] : null;
            switch (name) {
            case "retrieveNextJobProcessor":
                // Hands out the processor only until the first state transition is recorded, after
                // which the job finds no further work.
                return states.isEmpty() ? processor : null;
            case "startProcessing":
                p.start();
                return null;
            case "processRow":
                p.processRow();
                return null;
            case "processSupervisorRow":
                p.processSupervisorRow();
                return null;
            case "getActivePersonCount":
                return activePersons;
            case "addUser":
                activePersons++;
                // Records "user@row" from the entry map in the second argument and the row number
                // in the fourth, e.g. "ann@2".
                added.add(((ImportEntryMap) args[1]).get(ImportHeader.HeaderType.USER_ID) + "@" + args[3]);
                return null;
            case "addError":
                // Records "message@row" from the third and second arguments.
                addedErrors.add(args[2] + "@" + args[1]);
                return null;
            case "saveErrors":
                saved.addAll((List<ImportError>) args[0]);
                return null;
            case "processUserSupervisors":
                supervised.add(String.valueOf(((FormatValidator.RowUserSupervisor) args[1]).getRowNumber()));
                // Reports no supervisors and false for every supervisor row.
                return ImmutablePair.of(Set.of(), false);
            case "transitionState":
                states.add((JobState) args[1]);
                return null;
            default:
                // Any call the test does not expect fails the run with the method name.
                throw new UnsupportedOperationException(name);
            }
        });
        ProcessImportDataJob scheduled = new ProcessImportDataJob();
        scheduled.setImportJobService(service);
        scheduled.setPersonService(stub(PersonService.class, (name, args) -> null));
        scheduled.setLockingService(new LockingService());
        scheduled.setDbJobSequencerService(stub(DbJobSequencerService.class, (name, args) -> false));
        // The job is run once with a null context, and all its effects are read from the lists
        // above.
        scheduled.execute(null);
    }

    interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    /**
     * Builds a JDK proxy whose every call, including equals, hashCode and toString as for any
     * Proxy, goes to the answer with the method name and arguments.
     */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answer.answer(method.getName(), args));
    }
}
