/*
 * Imports user rows from an import job's file into the database in two passes and then records the
 * job's final state. start() opens the file and validates its structure. processRow() is then
 * called repeatedly until isDone(); each call reads one entry, validates it, and removes, adds or
 * updates one user. processSupervisorRow() is then called until isDoneSupervisors(); it walks the
 * supervisor references gathered while rows were validated and assigns them. end() picks the final
 * job state from the failure and warning flags and closes the file. Both services are injected
 * through setters and must be set before start(), since validation failures are saved through
 * importJobService.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.exceptions.SubscriptionOwnerException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.userimport.FormatValidator;
import com.mitebex.apex.services.userimport.ImportEntryMap;
import com.mitebex.apex.services.userimport.ImportFileReader;
import com.mitebex.apex.services.userimport.ImportHeader;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.log.LogProxy;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Helper class to process import job rows and insert them in the db.
 */
public class ImportJobProcessor {

    private static final LogProxy LOGGER = new LogProxy(ImportJobProcessor.class);

    private final FormatValidator validator;
    private ImportJobService importJobService;
    private PersonService personService;
    private final ImportJob job;
    private final Organization org;
    /**
     * Maximum number of active persons for the creator's organization; Integer.MAX_VALUE when
     * there is no MAX_USERS quota or it is unlimited, so the check in processUser can never trip.
     */
    private final int quota;
    /**
     * done ends the row pass and doneSupervisors ends the supervisor pass; failed and hasWarnings
     * only matter in end(), where they choose the final job state.
     */
    private boolean done = false;
    private boolean doneSupervisors = false;
    private boolean failed = false;
    private boolean hasWarnings = false;

    private ImportFileReader file;
    private List<ImportHeader> headers;
    /**
     * usernames and definedUsers are passed to validateRow for every row and later to
     * validateSupervisorRow, so the supervisor pass sees what the row pass gathered.
     */
    private Set<String> usernames;
    Set<String> definedUsers = new TreeSet<>();
    /**
     * Computed lazily on the first supervisor-pass call, once all rows have been read.
     */
    Set<String> usedButNotFoundInDB = null;
    /**
     * Passed to validateRow during the row pass and iterated during the supervisor pass.
     */
    Set<FormatValidator.RowUserSupervisor> supervisorsUsed = new HashSet<>();
    /**
     * Ids of persons whose update reported a change; handed to processUserSupervisors.
     */
    Set<Long> updatedUsers = new TreeSet<>();
    /**
     * Created on the first supervisor-pass call; supervisorsUsed must not change after that, or
     * the HashSet iterator throws ConcurrentModificationException.
     */
    Iterator<FormatValidator.RowUserSupervisor> supervisorRowIter = null;
    /**
     * Target names of persons who had supervisor permission before a row update but lost it
     * through that update.
     */
    private final Set<String> usersWhoLostSupervisorRole;

    /**
     * Sole constructor of the job processor
     *
     * @param job       the ImportJob
     * @param validator new FormatValidator
     */
    ImportJobProcessor(final ImportJob job, final FormatValidator validator) {
        this.org = job.getCreator().getOrganization();
        this.usernames = new TreeSet<>();
        // The quota comes from the organization of the job's creator, the same organization used
        // for lookups and counts.
        final OrgQuota quota = job.getCreator().getOrganization().getQuota(QuotaType.MAX_USERS);
        if (quota != null && !quota.isUnlimited()) {
            this.quota = quota.getQuotaValue();
        } else {
            this.quota = Integer.MAX_VALUE;
        }
        this.job = job;
        this.validator = validator;
        this.usersWhoLostSupervisorRole = new HashSet<>();
    }

    /**
     * Start the processing for an ImportJob
     * Open the file
     * Validate the file structure
     *
     * @throws java.io.IOException for errors reading the file
     */
    public void start() throws IOException {
        final List<ImportError> errors = new ArrayList<>();

        // A null reader means the file could not be opened.
        this.file = this.validator.openFile(this.job, errors);

        if (this.file == null) {
            // Setting both done flags makes both processing loops stop at once; failed makes end()
            // record PROCESSED_WITH_ERROR.
            done = true;
            doneSupervisors = true;
            failed = true;
            if (job.getName() != null && !job.getName().isEmpty()) {
                LOGGER.warn(LogMessages.JOB_FILE_NULL, job.getName());
            } else {
                LOGGER.warn(LogMessages.JOB_FILE_NULL, "null");
            }
            return;
        }

        // The boolean result is ignored because prepareHeaders sets done itself.
        prepareHeaders();
    }

    /**
     * If the input file has a valid structure, set the corresponding ImportHeaders
     */
    private boolean prepareHeaders() throws IOException {
        final List<ImportError> errors = new ArrayList<>();
        this.headers = this.validator.validateFileStructure(this.file, errors, job);

        // Null headers mean the structure is invalid, and the row pass ends before any row is
        // read. failed stays false, so end() does not record an error state for this case.
        done = headers == null;

        if (done && errors.size() > 0) {
            importJobService.saveErrors(errors);
        }
        return done;
    }

    /**
     * Process a single line of input
     * The line is added to errors if it is invalid or added to the db if valid.
     */
    public void processRow() throws IOException, ImportFileReader.InvalidColumnCountException {
        final List<ImportError> errors = new ArrayList<>();

        // A null entry means the end of the file, and the else branch ends the row pass.
        final ImportEntryMap tokens = this.file.readNextEntry();

        if (tokens != null) {
            validator.validateRow(
                    file.getVersionNumber(),
                    headers,
                    tokens,
                    file.getCurrentLineNumber(),
                    usernames,
                    definedUsers,
                    supervisorsUsed,
                    job,
                    errors
            );

            // Only rows that passed validation reach the database.
            if (errors.isEmpty()) {

                // The operation is compared case-insensitively; "Remove" or "REMOVE" also deletes,
                // and any other operation creates or updates the user.
                if (tokens.get(ImportHeader.HeaderType.OPERATION).equalsIgnoreCase("remove")) {
                    try {
                        this.deleteUser(this.job, tokens.get(ImportHeader.HeaderType.USER_ID));
                    } catch (final SubscriptionOwnerException e) {
                        // A refusal to delete a subscription owner becomes an error on this row,
                        // and the job carries on with the next row.
                        errors.add(getDeleteUserError(e));
                    }
                } else {
                    processUser(tokens);
                }
            }

            // This covers both validation errors and the delete error added above.
            if (!errors.isEmpty()) {
                LOGGER.debug(LogMessages.IMPORT_JOB_PROCESSING_ERR, this.file.getCurrentLineNumber(), job.getName(), job.getId());
                importJobService.saveErrors(errors);
            }
        } else {
            done = true;
        }
    }

    private ImportError getDeleteUserError(final SubscriptionOwnerException ex) {
        String errorMessage = ex.getUserMessageKey();
        final List<String> params = ex.getMessageParameters();

        // Parameters are indexed by ParameterKey ordinals. With N keys, N or more parameters
        // select the message that includes the remaining-subscription count. Exactly N-1 selects
        // the shorter message. Fewer leave the exception's raw user message key as the text.
        if (params.size() >= SubscriptionOwnerException.ParameterKey.values().length) {
            errorMessage = LOGGER.format(
                    LogMessages.IMPORT_JOB_DELETE_SUBSCRIPTION_OWNER_MORE,
                    (Object[]) new String[]{
                            params.get(SubscriptionOwnerException.ParameterKey.PARAM_PERSON_NAME.ordinal()),
                            params.get(SubscriptionOwnerException.ParameterKey.PARAM_SUB_NAMES.ordinal()),
                            params.get(SubscriptionOwnerException.ParameterKey.PARAM_REMAINING_SUBS_COUNT.ordinal())
                    }
            );
        } else if (params.size() >= SubscriptionOwnerException.ParameterKey.values().length - 1) {
            errorMessage = LOGGER.format(
                    LogMessages.IMPORT_JOB_DELETE_SUBSCRIPTION_OWNER,
                    (Object[]) new String[]{
                            params.get(SubscriptionOwnerException.ParameterKey.PARAM_PERSON_NAME.ordinal()),
                            params.get(SubscriptionOwnerException.ParameterKey.PARAM_SUB_NAMES.ordinal())
                    }
            );
        }

        final ImportError error = new ImportError();

        // The reader's current line is the entry that processRow just read.
        error.setRow((long) file.getCurrentLineNumber());

        error.setError(errorMessage);

        error.setParent(this.job);

        error.setState(this.job.getState());

        error.setClassification(ErrorClassification.ERROR);

        return error;
    }


    /**
     * Process a single line of input supervisors
     * The line is added to errors if it is invalid or added to the db if valid.
     */
    public void processSupervisorRow() {
        if (supervisorRowIter == null) {
            supervisorRowIter = this.supervisorsUsed.iterator();
        }

        // The organization lookup for unknown supervisors runs only once per job, not once per
        // record.
        if (usedButNotFoundInDB == null) {
            final Organization org = this.job.getCreator().getOrganization();
            usedButNotFoundInDB = this.validator.findSupervisorsNotInOrganization(org, supervisorsUsed);
        }

        final List<ImportError> errors = new ArrayList<>();

        // Each call handles exactly one supervisor record. The call after the last record sets
        // doneSupervisors.
        if (supervisorRowIter.hasNext()) {
            final FormatValidator.RowUserSupervisor record = supervisorRowIter.next();
            final long currentSupervisorLine = record.getRowNumber();
            final FormatValidator.SupValidationResult validation = validator.validateSupervisorRow(this.job, record, errors, definedUsers, this.usernames, usedButNotFoundInDB);
            if (!errors.isEmpty()) {
                LOGGER.debug(LogMessages.IMPORT_JOB_PROCESSING_ERR_SUP, currentSupervisorLine, this.job.getName(), this.job.getId());
                importJobService.saveErrors(errors);
            }
            if (validation.isValid()) {
                LOGGER.debug(LogMessages.IMPORT_JOB_PROCESSING_ROW_SUP, currentSupervisorLine, this.job.getName(), this.job.getId(), record);
                final ImmutablePair<Set<Person>, Boolean> newSupervisors = importJobService.processUserSupervisors(this.job, record, validation, this.updatedUsers);
                // The warning flag is sticky across calls. A null Boolean in the pair counts as
                // false.
                this.hasWarnings = this.hasWarnings || newSupervisors.getRight() != null && newSupervisors.getRight();
                this.checkForLostSupervisorPermissionsWarning(record, newSupervisors);
            }
        } else {
            doneSupervisors = true;
        }
    }

    private void checkForLostSupervisorPermissionsWarning(final FormatValidator.RowUserSupervisor record, final ImmutablePair<Set<Person>, Boolean> newSupervisors) {
        // When an updated user lost supervisor permission earlier in this job and is now assigned
        // as someone's supervisor, a "Role" warning is recorded. The name is then removed, so only
        // the first such assignment warns.
        if (!this.usersWhoLostSupervisorRole.isEmpty()) {
            newSupervisors.getLeft().stream().forEach(sup -> {
                if (this.usersWhoLostSupervisorRole.contains(sup.getTargetName())) {
                    this.hasWarnings = true;
                    importJobService.addError(
                            this.job,
                            record.getRowNumber(),
                            MessageFormat.format(LogMessages.IMPORT_JOB_SUPERVISOR_MISSING_PERMISSIONS.getLogMessage(), sup.getTargetName()),
                            "Role"
                    );
                    this.usersWhoLostSupervisorRole.remove(sup.getTargetName());
                }
            });
        }
    }

    private void deleteUser(final ImportJob job, final String username) throws SubscriptionOwnerException {
        importJobService.deleteUser(job, job.getCreator().getOrganization(), username);
    }

    /**
     * Create or update PersonUser from ImportEntryMap
     *
     * @param tokens ImportEntryMap
     */
    private void processUser(final ImportEntryMap tokens) {
        final String targetName = tokens.get(ImportHeader.HeaderType.USER_ID);
        // Whether a person with this target name already exists in the organization decides
        // between create and update.
        final Person person = this.personService.getPersonByTargetName(this.org, targetName);
        long currentRow = this.file.getCurrentLineNumber();
        if (person == null) {
            // The count is read again for each new user, because earlier rows in the same job add
            // persons.
            final int activePersonCount = importJobService.getActivePersonCount(this.org);

            // Example: with a quota of 100 and 100 active persons, the row gets a quota error and
            // done becomes true. The remaining rows are never read, but the supervisor pass still
            // runs.
            if (activePersonCount >= quota) {
                LOGGER.info(LogMessages.PROCESS_IMPORT_DATA_ERROR_USER_QUOTA_EXCEEDED);
                importJobService.addError(this.job, this.file.getCurrentLineNumber(), LogMessages.PROCESS_IMPORT_DATA_ERROR_USER_QUOTA_EXCEEDED.getLogMessage(), null);
                this.done = true;
            } else {
                LOGGER.debug(LogMessages.IMPORT_JOB_PROCESSING_ROW, currentRow, job.getName(), job.getId());
                importJobService.addUser(headers, tokens, this.job, currentRow);
            }
        } else {
            // Captured before updateUser, which may change the person's permissions.
            final boolean wasSupervisor = person.hasSupervisorPermission();
            if (importJobService.updateUser(person, headers, tokens, job, currentRow)) {
                // Only users actually modified are recorded, and only they can be added to the
                // lost-supervisor set.
                updatedUsers.add(person.getId());
                if (wasSupervisor && !person.hasSupervisorPermission()) {
                    usersWhoLostSupervisorRole.add(person.getTargetName());
                }
            }
        }
    }

    /**
     * Getter for done
     */
    public boolean isDone() {
        return done;
    }

    /**
     * Getter for done supervisors
     */
    public boolean isDoneSupervisors() {
        return doneSupervisors;
    }

    /**
     * Called at EOJ.  Mark the job as done and close the file.
     */
    public void end() {
        // Precedence is error, then warning, then plain PROCESSED.
        if (this.failed) {
            this.importJobService.transitionState(this.job.getId(), JobState.PROCESSED_WITH_ERROR);
        } else if (this.hasWarnings) {
            this.importJobService.transitionState(this.job.getId(), JobState.PROCESSED_WITH_WARNING);
        } else {
            this.importJobService.transitionState(this.job.getId(), JobState.PROCESSED);
        }

        // The file is null when it could not be opened in start().
        if (file != null) {
            file.close();
        }
        LOGGER.info(LogMessages.IMPORT_JOB_PROCESSED, job.getName(), job.getId());
    }

    /**
     * Error occurred, end processing.
     */
    public void fail() {
        // Setting all three flags stops both passes and makes end() record PROCESSED_WITH_ERROR.
        this.done = true;
        this.doneSupervisors = true;
        this.failed = true;
        final String msg = com.mitebex.apex.component.scheduling.LogMessages.PROCESS_IMPORT_DATA_ROW_ERROR.getLogMessage();
        importJobService.addError(job, file.getCurrentLineNumber(), msg, null);
    }

    /**
     * Getter for the current import job
     *
     * @return current job
     */
    public ImportJob getCurrentJob() {
        return this.job;
    }

    /**
     * Setter for done
     *
     * @param done boolean value
     */
    public void setDone(final boolean done) {
        this.done = done;
    }

    /**
     * Setter for done supervisors
     *
     * @param done boolean value
     */
    public void setDoneSupervisors(final boolean done) {
        this.doneSupervisors = done;
    }

    /**
     * Set the importJobService
     *
     * @param importJobService ImportJobService bean
     */
    public void setImportJobService(final ImportJobService importJobService) {
        // Must be set before start(), because prepareHeaders and processRow save errors through
        // this service.
        this.importJobService = importJobService;
    }

    /**
     * Set the personService
     *
     * @param personService PersonService bean
     */
    public void setPersonService(final PersonService personService) {
        // Must be set before processRow(), because processUser looks up persons through it.
        this.personService = personService;
    }
}
