/*
 * Validates a user import file in stages. openFile fetches the job's zip from local disk or remote
 * storage and wraps its first entry in a reader. validateFileStructure maps column titles to
 * headers and stores them on that reader. validateRow hands each data row, with the shared sets of
 * names and supervisor rows, to a row validator. After that, findSupervisorsNotInOrganization and
 * validateSupervisorRow check the supervisor names those rows gave. Problems are recorded in the
 * caller's error list, and a null return marks a stage that failed.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.services.GcsService;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.GroupService;
import com.quabelor.google.cloud.storage.RemoteStorageServiceFactory.StorageServiceException;
import com.quabelor.google.cloud.storage.UploadsStorageConfigResolver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

/**
 * Checks the file of one import job: opens the stored zip (FOLDER/JOB_ID.zip, locally or in the
 * uploads bucket), reads its columns, validates each row and then the supervisors the rows name.
 */
public class FormatValidator {

    /** Separates the items of a list value (roles, supervisors); user names may not hold it. */
    static final String LIST_DELIMITER = "|";

    /** A row's supervisor column, checked once every row has been read. */
    public static class RowUserSupervisor {
        /**
         * equals and hashCode are not overridden, so a Set of these keeps every row, even two with
         * the same user and supervisors.
         */
        private final boolean newUser;
        private final long rowNumber;
        private final String userId;
        /**
         * The raw cell text, still holding delimiters and the original case; supervisorsOf splits
         * it.
         */
        private final String supervisors;

        public RowUserSupervisor(boolean newUser, long rowNumber, String userId, String supervisors) {
            this.newUser = newUser;
            this.rowNumber = rowNumber;
            this.userId = userId;
            this.supervisors = supervisors;
        }

        public long getRowNumber() {
            return rowNumber;
        }

        public String getUserId() {
            return userId;
        }

        /** The supervisors the row names, in lower case. */
        public List<String> getSupervisorNames() {
            return supervisorsOf(this);
        }

        @Override
        public String toString() {
            // Example: user jdoe, new, with supervisors ann|bob gives "jdoe (new): ann|bob".
            return userId + (newUser ? " (new)" : "") + ": " + supervisors;
        }
    }

    /** The outcome of checking one row's supervisors. */
    public static class SupValidationResult {
        private final boolean valid;

        SupValidationResult(boolean valid) {
            this.valid = valid;
        }

        public boolean isValid() {
            return valid;
        }
    }

    private final ImportPersonDAO personLookup;
    private final ImportRoleDAO roleLookup;
    private final GroupService groupService;
    private final GcsService gcsService;
    private final CompanyConstantService companyConstantService;
    /**
     * Joined with a slash, the job id and .zip in openFile.
     */
    private final String uploadFolder;
    /**
     * Chooses the source in openFile: true streams from the uploads storage of the job creator's
     * organization, false reads the local file system.
     */
    private final boolean fromGcs;
    /**
     * Filled on the first getGroupNames call and reused afterwards, whatever organization later
     * calls pass.
     */
    private Set<String> groupNames;

    public FormatValidator(ImportPersonDAO personLookup, ImportRoleDAO roleLookup, GroupService groupService,
            GcsService gcsService, CompanyConstantService companyConstantService, String uploadFolder, boolean fromGcs) {
        this.personLookup = personLookup;
        this.roleLookup = roleLookup;
        this.groupService = groupService;
        this.gcsService = gcsService;
        this.companyConstantService = companyConstantService;
        this.uploadFolder = uploadFolder;
        this.fromGcs = fromGcs;
    }

    /**
     * Opens the job's stored file.
     *
     * @return the reader, or null when the file cannot be read (an error is added)
     */
    public ImportFileReader openFile(ImportJob job, List<ImportError> errors) {
        // Example: folder /data/uploads and job 42 give /data/uploads/42.zip.
        String path = uploadFolder + "/" + job.getId() + ".zip";
        try {
            InputStream stored = fromGcs
                    ? gcsService.getRemoteStorage(new UploadsStorageConfigResolver(companyConstantService, job.getCreator().getOrganization()))
                            .streamDownload(Paths.get(path))
                    : new FileInputStream(path);
            ZipInputStream zip = new ZipInputStream(stored);
            // Only the first entry is read, and the reader takes over the zip stream positioned at
            // that entry.
            if (zip.getNextEntry() != null) {
                return new ImportFileReader(zip);
            }
            // An archive with no entries is closed and falls through to the error below.
            zip.close();
        } catch (IOException | StorageServiceException e) {
            // reported below
        }
        // Reached after an empty archive or any read or storage failure. The error names the path
        // tried and is recorded at row 0.
        addJobError(job, errors, null, LogMessages.IMPORT_JOB_CANNOT_READ_FILE, path);
        return null;
    }

    /**
     * Finds the header of each column: a fixed column by its title, else a device name or a custom
     * field of the organization. The User and Operation columns are required.
     *
     * @return the headers, or null when the columns are not valid (errors are added)
     */
    public List<ImportHeader> validateFileStructure(ImportFileReader file, List<ImportError> errors, ImportJob job) {
        // Only errors added by this call decide the result; errors already in the list from
        // earlier stages are not counted.
        int errorCount = errors.size();
        // A version the reader did not recognize stops the check before any column is looked at.
        if (file.getVersionNumber() == null) {
            addJobError(job, errors, null, LogMessages.IMPORT_JOB_UNSUPPORTED_VERSION, file.getVersionText());
            return null;
        }
        Organization org = job.getCreator().getOrganization();
        List<ImportHeader> headers = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String name : file.getColumnNames()) {
            String title = name.trim();
            // A fixed column title wins over a device name or custom field with the same title,
            // and a device name wins over a custom field.
            ImportHeader.HeaderType type = ImportHeader.HeaderType.fromExternalForm(title);
            OrgDeviceName deviceName = type == null ? org.getOrgDeviceName(title) : null;
            CustomField customField = type == null && deviceName == null ? org.getCustomField(title) : null;
            if (type == null && deviceName == null && customField == null) {
                // Unknown titles never enter seen, so an unknown column repeated gives one
                // unknown-column error per copy and no duplicate error.
                addJobError(job, errors, title, LogMessages.IMPORT_JOB_UNKNOWN_COLUMN, title);
            } else if (!seen.add(title.toLowerCase(Locale.ENGLISH))) {
                addJobError(job, errors, title, LogMessages.IMPORT_JOB_DUPLICATED_COLUMN, title);
            } else if (type != null) {
                headers.add(new ImportHeader(type, title, null, null));
            } else if (deviceName != null) {
                headers.add(new ImportHeader(ImportHeader.HeaderType.DEVICE, title, deviceName, null));
            } else {
                headers.add(new ImportHeader(ImportHeader.HeaderType.CUSTOM_FIELD, title, null, customField));
            }
        }
        // A required column counts as present when any accepted title equals its external form,
        // ignoring case.
        for (ImportHeader.HeaderType required : new ImportHeader.HeaderType[] {ImportHeader.HeaderType.OPERATION, ImportHeader.HeaderType.USER_ID}) {
            if (!seen.contains(required.getExternalForm().toLowerCase(Locale.ENGLISH))) {
                addJobError(job, errors, null, LogMessages.IMPORT_JOB_MISSING_COLUMN, required.getExternalForm());
            }
        }
        // Any error makes the whole structure invalid: the headers are not stored on the reader
        // and null is returned.
        if (errors.size() > errorCount) {
            return null;
        }
        file.setHeaders(headers);
        return headers;
    }

    /** Validates one row against the organization and the rows read before it. */
    public void validateRow(ImportFileReader.VersionNumber versionNumber, List<ImportHeader> headers, ImportEntryMap entry,
            long rowNumber, Set<String> usernamesSeen, Set<String> definedUsers, Set<RowUserSupervisor> supervisors,
            ImportJob job, List<ImportError> errors) {
        Organization org = job.getCreator().getOrganization();
        // These name sets are rebuilt from the organization for every row and keep the names'
        // original case; only the group names are cached.
        Set<String> sites = new TreeSet<>();
        for (Site site : org.getSites()) {
            sites.add(site.getName());
        }
        Set<String> timezones = new TreeSet<>();
        for (OrgTimeZone timeZone : org.getOrgTimeZones()) {
            timezones.add(timeZone.getName());
        }
        Set<String> languages = new TreeSet<>();
        for (OrgLanguage language : org.getOrgLanguages()) {
            languages.add(language.getName());
        }
        // Each row gets its own collection and row validator, and all of them write into the same
        // error list.
        ImportErrorCollection collection = new ImportErrorCollection(job, errors);
        new ImportRowValidator(versionNumber, headers, collection, personLookup, roleLookup, new ImportDeviceValidator(collection),
                getGroupNames(org), sites, timezones, languages, job.getCreator(), LIST_DELIMITER)
                .validateRow(entry, rowNumber, usernamesSeen, definedUsers, supervisors);
    }

    /** The supervisors named by the rows (lower case) that are no person of the organization. */
    public Set<String> findSupervisorsNotInOrganization(Organization org, Set<RowUserSupervisor> rows) {
        // A sorted set, so the missing names come back in alphabetical order.
        Set<String> notFound = new TreeSet<>();
        for (RowUserSupervisor row : rows) {
            for (String supervisor : supervisorsOf(row)) {
                // A name already known to be missing skips the lookup, but a name that exists is
                // looked up again each time it appears. Example: rows ann|bob and ann, with ann
                // absent, look up ann and then bob, and skip ann in the second row.
                if (!notFound.contains(supervisor) && personLookup.getByTargetName(supervisor) == null) {
                    notFound.add(supervisor);
                }
            }
        }
        return notFound;
    }

    /**
     * A supervisor must be a user the file creates or updates, or a person of the organization the
     * file does not remove.
     */
    public SupValidationResult validateSupervisorRow(ImportJob job, RowUserSupervisor row, List<ImportError> errors,
            Set<String> definedUsers, Set<String> usernames, Set<String> usedButNotFoundInDB) {
        boolean valid = true;
        ImportErrorCollection collection = new ImportErrorCollection(job, errors);
        for (String supervisor : supervisorsOf(row)) {
            // A name the file defines always passes. Otherwise it fails when it is in
            // usedButNotFoundInDB or in usernames, and passes when it is in neither. Example:
            // carl, not defined but in usedButNotFoundInDB, adds one error at the row's number in
            // the Supervisor column.
            if (!definedUsers.contains(supervisor) && (usedButNotFoundInDB.contains(supervisor) || usernames.contains(supervisor))) {
                collection.add(row.getRowNumber(), collection.formatMessage(LogMessages.IMPORT_JOB_SUPERVISOR_NOT_FOUND, supervisor),
                        ImportHeader.HeaderType.SUPERVISOR.getExternalForm(), ErrorClassification.ERROR);
                // Each failing name adds its own error, and the result is invalid if any name
                // failed.
                valid = false;
            }
        }
        return new SupValidationResult(valid);
    }

    private static List<String> supervisorsOf(RowUserSupervisor row) {
        List<String> names = new ArrayList<>();
        if (row.supervisors != null) {
            // Pattern.quote is needed because a bare | is regex alternation and would split
            // between every character.
            for (String name : row.supervisors.split(Pattern.quote(LIST_DELIMITER))) {
                // Blank items are dropped: " Ann | |BOB" yields ann and bob, and a null cell
                // yields an empty list.
                if (!name.trim().isEmpty()) {
                    // Locale.ENGLISH keeps lower-casing the same whatever the server's default
                    // locale is.
                    names.add(name.trim().toLowerCase(Locale.ENGLISH));
                }
            }
        }
        return names;
    }

    /** The organization's group names in lower case, read once per job. */
    private Set<String> getGroupNames(Organization org) {
        if (groupNames == null) {
            groupNames = new HashSet<>();
            // Fetches every coverage of the organization by its id, one call per group.
            for (Long groupId : groupService.getAllCoverageIDsInOrg(org.getId())) {
                groupNames.add(groupService.getCoverage(groupId).getTargetName().toLowerCase(Locale.ENGLISH));
            }
        }
        return groupNames;
    }

    /** Adds an error of the whole file (row 0). */
    private static void addJobError(ImportJob job, List<ImportError> errors, String column, LogMessages message, Object... arguments) {
        ImportErrorCollection collection = new ImportErrorCollection(job, errors);
        // Row 0 marks an error of the whole file rather than of a data row.
        collection.add(0, collection.formatMessage(message, arguments), column, ErrorClassification.ERROR);
    }
}
