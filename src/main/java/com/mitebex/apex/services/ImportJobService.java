package com.mitebex.apex.services;

import com.mitebex.apex.dao.hibernate.ImportErrorPage;
import com.mitebex.apex.exceptions.SubscriptionOwnerException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.userimport.FormatValidator;
import com.mitebex.apex.services.userimport.ImportEntryMap;
import com.mitebex.apex.services.userimport.ImportHeader;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.ImmutablePair;

public interface ImportJobService {
    // Regular expressions
    public static final String OPTIONAL_COUNTRY_CODE = "(\\+\\d{1,3}\\s+)?";
    /**
     * Like OPTIONAL_COUNTRY_CODE, but the leading plus may be left out.
     */
    public static final String OPTIONAL_COUNTRY_CODE_OPTIONAL_PLUS = "(\\+?\\d{1,3}\\s+)?";
    /**
     * One to five digits, optionally in parentheses, followed by whitespace; the digits are
     * captured without the parentheses.
     */
    public static final String AREA_CODE_W_OPTIONAL_PARENS = "(?:\\(?(\\d{1,5})\\)?\\s+)";
    /**
     * Up to 19 characters from digits, dashes, dots, parentheses and spaces.
     */
    public static final String NUMBER_WITH_MISC_CHARS = "([-.0-9\\(\\) ]{1,19})";
    /**
     * Matches " ext:" with up to ten digits; zero digits are allowed, so an empty extension still
     * matches.
     */
    public static final String OPTIONAL_EXTENSION = "(?:\\sext:\\s*(\\d{0,10}))?";
    /**
     * Provider text ends in a non-space character and is followed by a dash with spaces on both
     * sides.
     */
    public static final String OPTIONAL_PROVIDER = "(?:(.*\\S+) +- +)?";
    /**
     * One to nineteen digits.
     */
    public static final String PIN_NUMBER = "([0-9]{1,19})";

    // Loose e-mail check: Unicode letters, digits and special characters, an '@',
    // then a domain of Unicode letters, digits and a few separators
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[\\p{L}\\p{N}\\.\\-_'\\+!#\\$%&'\\*/=\\?\\^_'\\{\\}\\|~`]+@" +
                    "[\\p{L}\\p{N}\\.\\-_\\+]+");
    /**
     * Optional country code, then a 1-4 digit group, a 1-10 digit number and an optional
     * space-separated extension of up to ten digits.
     */
    public static final Pattern PHONE_PATTERN_EXT = Pattern.compile(OPTIONAL_COUNTRY_CODE + "(\\d{1,4}\\s+)(\\d{1,10})(\\s\\d{1,10})?");

    // Optional country code, area code with optional parentheses, then the number
    public static final Pattern PHONE_PATTERN_W_AREA_PARENS = Pattern.compile(
            OPTIONAL_COUNTRY_CODE + AREA_CODE_W_OPTIONAL_PARENS + NUMBER_WITH_MISC_CHARS);

    // As above, followed by an optional explicit extension
    public static final Pattern PHONE_PATTERN_EXPLICIT_EXT = Pattern.compile(
            OPTIONAL_COUNTRY_CODE + AREA_CODE_W_OPTIONAL_PARENS
                    + NUMBER_WITH_MISC_CHARS + OPTIONAL_EXTENSION);

    // Optional country code with optional plus, then the number
    public static final Pattern FAX_NUMBER = Pattern.compile(
            OPTIONAL_COUNTRY_CODE_OPTIONAL_PLUS + "(\\d{1,4}\\s?\\d{1,20})");

    // Optional country code, exchange and number, no extension
    public static final Pattern PHONE_PATTERN = Pattern.compile(
            OPTIONAL_COUNTRY_CODE + "(\\d{1,4}\\s+)(\\d{1,10})");

    // Optional country code, then a number starting with 1-9
    public static final Pattern SMS_PATTERN = Pattern.compile(OPTIONAL_COUNTRY_CODE + "([1-9][0-9]{0,19})");

    // "PIN " followed by the pin number
    public static final Pattern NUMPAGER_PIN_PATTERN = Pattern.compile("PIN " + PIN_NUMBER);

    // Optional provider followed by the pin number
    public static final Pattern TEXTPAGER_PATTERN = Pattern.compile(OPTIONAL_PROVIDER + PIN_NUMBER);

    /**
     * A fixed keyword used by job processing that implementations compare against.
     */
    public static final String IJ_DISABLING_KEYWORD = "User Supervisor";

    /**
     * Add new import job for the given user with name.
     */
    ImportJob add(Person person, String name);

    /**
     * Delete the file content from a specified import job.
     *
     * @param id import job id
     */
    void deleteContent(Long id);

    /**
     * Get a specific import job.
     */
    ImportJob load(Long id);

    /**
     * Save a new file to a specified import job.
     *
     * @param id          import job id
     * @param inputStream file input stream
     * @throws IOException When there is any problem reading the file or parts of it
     */
    void saveContent(Long id, InputStream inputStream) throws IOException;

    /**
     * Transition a specificied import job from one state to another.
     *
     * @param id    import job id
     * @param state new job state
     */
    void transitionState(Long id, JobState state);

    /**
     * Validate a specified import job.
     *
     * @param id the import job id
     * @throws IOException if the file is not able to be read.
     */
    void validateFormat(Long id) throws IOException;

    /*
     * Get import job validation errors.
     *
     * @param id import job id
     * @param classification job state filter
     * @return list of import errors
     */
    List<ImportError> retrieveErrors(Long id, JobState classification);

    /*
     * Get import job validation errors
     *
     * @param id import job id
     * @param classification job state filter
     * @param pageNumber page to fetch
     * @param pageSize amount of items per page
     * @return page object containing the required results
     */
    public ImportErrorPage retrievePageOfErrors(Long id, JobState classification, int pageNumber, int pageSize);

    /**
     * Get import job statistics.
     *
     * @param id import job id
     * @return list of results
     */
    List<ImportResult> getStatistics(Long id);

    /**
     * Get global import "columns with missing data" from an import job
     *
     * @param id import job id
     * @return map containing columns and the count of "missing" data entries for each column
     */
    LinkedHashMap<String, Long> getBlankItems(Long id);

    /**
     * Get import job error count.
     *
     * @param id    import job id
     * @param state job state filter
     * @return the number of errors associated with the specified import job.
     */
    long getErrorCount(Long id, JobState state);

    /**
     * Get the next job in the queue that needs processing.
     *
     * @return the next job in the queue that needs processing
     */
    ImportJobProcessor retrieveNextJobProcessor();

    /**
     * Add an error to an import job
     *
     * @param job    the importJob
     * @param row    the row number of the error
     * @param error  the error message
     * @param column the associated column
     */
    void addError(ImportJob job, long row, String error, String column);

    /**
     * Adds a new user with information taken from _tokens
     * This method assumes that the _headers and _tokens order is matching
     *
     * @param _headers The header types that are currently being used by this ImportJob, order is the same as _tokens
     * @param _tokens  List of string that represent a user. This method assumes that they are valid and
     *                 that the token and _headers order are matching
     * @param _job     The parent ImportJob
     * @param _row     The row number which this user is coming from
     */
    void addUser(List<ImportHeader> _headers, ImportEntryMap _tokens, ImportJob _job, long _row);

    /**
     * Updates an existing user using the information in tokens.
     *
     * @param person  The Person
     * @param headers The header types that are currently being used by this ImportJob, order is the same as _tokens
     * @param tokens  List of string that represent a user. This method assumes that they are valid and
     *                that the token and _headers order are matching
     * @param job     The parent ImportJob
     * @param row     The row number which this user is coming from
     * @return true if the User was modified
     */
    boolean updateUser(Person person, List<ImportHeader> headers, ImportEntryMap tokens, ImportJob job, long row);

    /**
     * Save and/or flush the current job.
     *
     * @param job the ImportJob to flush
     */
    void update(ImportJob job);

    /**
     * Store the errors found by the ImportJobProcessor.
     *
     * @param errors the list of errors to save
     */
    void saveErrors(final List<ImportError> errors);

    /**
     * Wrapper method for the processRow function
     *
     * @param importJobProcessor the ImportJobProcessor
     */
    void processRow(ImportJobProcessor importJobProcessor);

    /**
     * Wrapper method for processSupervisorRow
     *
     * @param importJobProcessor the ImportJobProcessor
     */
    void processSupervisorRow(ImportJobProcessor importJobProcessor);

    /**
     * Get userIds of users that were added or updated by the given importJob
     *
     * @param _jobId id of the job
     * @return Set of userIds that were added or updated by the job
     */
    public Set<String> getImportedUserIds(long _jobId);

    /**
     * Start the processing of an ImportJobProcessor
     *
     * @param importJobProcessor The ImportJobProcessor to start
     */
    void startProcessing(ImportJobProcessor importJobProcessor) throws IOException;

    /**
     * Find jobs belonging to organization
     *
     * @param orgId organization id
     */
    public List<ImportJob> getJobsByOrgId(long orgId);

    /**
     * Find jobs owned by a user
     *
     * @param userId user id
     */
    public List<ImportJob> getJobsByUserId(long userId);

    /**
     * Delete a job
     *
     * @param jobIds The job ids
     */
    public void deleteJobs(List<Long> jobIds, long userId);

    /**
     * Assign the supervisors for a user
     *
     * @param job              The parent job
     * @param row              The line from the file
     * @param validationResult The validation Result
     * @param updatedUsers     ids of the users updated by the job
     */
    ImmutablePair<Set<Person>, Boolean> processUserSupervisors(ImportJob job, FormatValidator.RowUserSupervisor row, FormatValidator.SupValidationResult validationResult, Set<Long> updatedUsers);

    /**
     * Delete a user
     *
     * @param job      parent ImportJob
     * @param org      parent organization
     * @param username username to delete
     * @throws com.mitebex.apex.exceptions.SubscriptionOwnerException if the user cannot be deleted as a subscription owner
     */
    void deleteUser(ImportJob job, Organization org, String username) throws SubscriptionOwnerException;

    /**
     * Retrieve the number of active persons
     *
     * @param org Target organization
     * @return person count
     */
    public int getActivePersonCount(Organization org);

    /**
     * Find a job processor for a job with a given id
     *
     * @param id job id
     * @return ImportJobProcessor
     */
    public ImportJobProcessor retrieveJobProcessor(long id);

    /**
     * Search for all jobs in a given state
     *
     * @param jobState Job state to search for
     * @return list of jobs in given state
     */
    List<ImportJob> getImportJobsByState(JobState jobState);

    /**
     * Seeds an ImportJob
     */
    void seedJob();
}
