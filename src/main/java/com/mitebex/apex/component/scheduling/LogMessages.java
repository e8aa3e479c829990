/*
 * Catalogue of log message templates for scheduled jobs: purges of expired and deleted data,
 * integration callback migration, user upload imports, EPIC data sync, report status callbacks and
 * trigger checks. Each constant carries one fixed text, returned through getLogMessage from the
 * shared log message interface it implements. Numbered placeholders such as {0} and {1} follow
 * java.text.MessageFormat syntax, which ProcessImportDataJob applies directly to
 * PROCESS_IMPORT_GENERAL_ERROR. Callers must supply arguments in the order of the numbers.
 */
package com.mitebex.apex.component.scheduling;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	/**
	 * START and END texts without placeholders take no arguments; MessageFormat ignores any extra
	 * arguments it is given.
	 */
	PROCESS_EXPIRED_DATA_START("Starting processing expired data"),
	PROCESS_EXPIRED_DATA_END("Completed processing expired data"),
	PROCESS_EXPIRED_COVERAGES_START("Starting processing expired coverages"),
	PROCESS_EXPIRED_COVERAGES_END("Completed processing expired coverages"),
	/**
	 * Batch texts take the current batch and then the total: arguments 3 and 10 give "Processing
	 * expired coverages - batch 3 out of 10 - started". Under MessageFormat a number argument gets
	 * the locale's grouping, so 1500 appears as 1,500 in an English locale.
	 */
	PROCESS_EXPIRED_COVERAGES_START_BATCH("Processing expired coverages - batch {0} out of {1} - started"),
	PROCESS_EXPIRED_COVERAGES_END_BATCH("Processing expired coverages - batch {0} out of {1} - finished"),
	DELETE_STALE_SCRIPT_CONTEXT_START("Starting processing stale script contexts"),
	DELETE_STALE_SCRIPT_CONTEXT_END("Completed processing stale script contexts"),
	DELETE_STALE_PROCESS_START("Starting processing stale processes"),
	DELETE_STALE_PROCESS_END("Completed processing stale processes"),
	DELETE_STALE_SHIFTS_START("Starting processing stale shifts"),
	DELETE_STALE_SHIFTS_END("Completed processing stale shifts"),
	PURGE_EXPIRED_REVISION_DATA_START("Starting purging expired revision data"),
	PURGE_EXPIRED_REVISION_DATA_END("Completed purging expired revision data"),
	PURGE_EXPIRED_RECIPIENT_PERFORMANCE_DATA_START("Starting purge of expired recipient performance data"),
	PURGE_EXPIRED_RECIPIENT_PERFORMANCE_DATA_END("Completed purge of expired recipient performance data"),
	PURGE_EXPIRED_STATISTICS_DATA_START("Starting purge of expired statistics data"),
	PURGE_EXPIRED_STATISTICS_DATA_END("Completed purge of expired statistics data"),
	PURGE_EXPIRED_SECURITY_AUDIT_DATA_START("Starting purge of expired security audit data"),
	PURGE_EXPIRED_SECURITY_AUDIT_DATA_END("Completed purge of expired security audit data"),
	PURGE_EXPIRED_WEBSERVICE_AUDIT_DATA_START("Starting purge of expired web service audit data"),
	PURGE_EXPIRED_WEBSERVICE_AUDIT_DATA_END("Completed purge of expired web service audit data"),
	DELETE_EXPIRED_RESOURCES_START("Starting removal of expired Recordings"),
	DELETE_EXPIRED_RESOURCES_END("Completed removal of expired Recordings"),
	
	INTEGRATION_BUILDER_CALLBACK_MIGRATION_SKIPPED("Legacy Callback migration skipped: {0}"),
	/**
	 * {0} is the organization and {1} is free text, appended after a single space.
	 */
	INTEGRATION_BUILDER_CALLBACK_MIGRATION_ERROR("organization={0} {1}"),
	INTEGRATION_BUILDER_TICKET_PROVISIONING_ERROR("organization={0}, url={1}, user={2}. {3}"),
	INTEGRATION_BUILDER_CALLBACK_MIGRATION_FOR_ORG("organization={0}: Beginning callback migration for {1} forms"),
	/**
	 * The escaped double quotes pass through MessageFormat unchanged. Only a single quote is
	 * special there, and it would have to be written twice to appear in the output.
	 */
	INTEGRATION_BUILDER_CALLBACK_MIGRATION_FOR_FORM("organization={0}, commPlan=\"{1}\", form=\"{2}\": Beginning callback migration for form"),
	INTEGRATION_BUILDER_CALLBACK_MIGRATION_INTEGRATION_SAVED("organization={0}, commPlan=\"{1}\", form=\"{2}\": Created or updated integration \"{3}\""),
	INTEGRATION_BUILDER_CALLBACK_MIGRATION_VALIDATION_ERROR("organization={0}: Validation error while attempting to migrate a form callback. Form will be skipped and migration will continue."),
	/**
	 * {0} is the number of forms and {1} the number of integrations, in that order.
	 */
	INTEGRATION_BUILDER_CALLBACK_MIGRATION_COMPLETE("Migration complete. Callbacks migrated for {0} forms, causing {1} integrations to be created or updated."),

	PURGE_DELETED_DATA_START("Starting purge of deleted data"),
	PURGE_DELETED_DATA_END("Completed purge of deleted data"),
	PURGE_DELETED_DATA_FAILED("Failed to purge of deleted data: {0}."),
	PURGE_DELETED_DEVICES_START("Purging DEVICES starts."),
	PURGE_DELETED_PERSONS_START("Purging PERSONS starts."),
	PURGE_DELETED_TEAMS_START("Purging TEAMS starts."),
	/**
	 * Each count text takes one argument, the number of records of that kind that were purged.
	 */
	PURGE_DELETED_DEVICES_COUNT("Purged {0} DEVICES."),
	PURGE_DELETED_PERSONS_COUNT("Purged {0} PERSONS."),
	PURGE_DELETED_TEAMS_COUNT("Purged {0} TEAMS."),
	PURGE_DELETED_GROUPS_COUNT("Purged {0} GROUPS."),
	PURGE_DELETED_COVERAGES_COUNT("Purged {0} Coverages."),
	PURGE_DELETED_COMPANIES_START("Starting purge of deleted companies"),
	PURGE_DELETED_COMPANIES_END("Completed purge of deleted companies"),
	PURGE_MESSAGE_BUS_MESSAGE_START("Starting purge of message bus messages."),
	PURGE_MESSAGE_BUS_MESSAGE_END("Completed purge of message bus messages."),
	PURGE_INTEGRATION_AGENT_START("Starting purge of integration agents."),
	PURGE_INTEGRATION_AGENT_END("Completed purge of integration agents."),
	PURGE_EPIC_JOB_START("Starting purge of epic jobs."),
	PURGE_EPIC_JOB_END("Completed purge of epic jobs."),
	TRIGGER_MISFIRED("Handle misfired trigger. Stop scheduled job at this time? ({0})"),
	INVALID_ICAL("Could not validate iCalendar"),

	PROCESS_IMPORT_DATA_SKIPPED("Processing of user upload job skipped as the File Storage Location is not set."),
	PROCESS_IMPORT_DATA_ERROR("Processing of user upload data failed with exception: {0}"),
	PROCESS_IMPORT_DATA_ROW_ERROR("Processing of user upload data stopped due to an exception. No further data will be processed."),
	/**
	 * ProcessImportDataJob passes new Date() as {0}. A bare {0} under MessageFormat renders a Date
	 * in the locale's short date and time style.
	 */
	PROCESS_IMPORT_DATA_START("Started processing of user upload job at {0}"),
	PROCESS_IMPORT_DATA_END("Ended processing of user upload job at {0}"),
	PROCESS_IMPORT_DATA_JOB("Started processing of a new user upload job {0}({1}) at {2}"),
	/**
	 * {0} receives a random UUID string from ProcessImportDataJob, the same trace value that job
	 * writes into its error log entry, so an error shown on an import can be matched to the log.
	 */
	PROCESS_IMPORT_GENERAL_ERROR("Process stopped. For help, quote code {0} when contacting Invoq Client Assistance."),
	
    PROCESS_EPIC_DATASYNC_ERROR("Processing of EPIC Datasync job failed with exception"),
    PROCESS_EPIC_DATASYNC_START("Started processing of EPIC Datasync job at {0}"),
    PROCESS_EPIC_DATASYNC_END("Ended processing of EPIC Datasync job at {0}"),
    PROCESS_EPIC_DATASYNC_TIMEOUT("EPIC Datasync job timed out, reporting and continuing to process it"),
    PROCESS_EPIC_DATASYNC_LAUNCH_PROCESS("EPIC Datasync launching java process: {0}"),
    PROCESS_EPIC_DATASYNC_NOTIFICATION("Created event {0} for EPIC Datasync job {1}"),
    PROCESS_EPIC_DATASYNC_NOTIFICATION_NOT_FOUND("Could not find System Communication Plan and Form with name \"{0}\"."),
    PROCESS_EPIC_DATASYNC_NOTIFICATION_UNEXPECTED_PROPERTY("Ignoring unexpected property with name \"{0}\"."),
    PROCESS_EPIC_DATASYNC_UNLICENSED("EPIC Datasync not running due to missing license for EPIC features."),
    PROCESS_EPIC_DATASYNC_DISABLED("A requested EPIC job was not run; EPIC is disabled because the installation folder was not present when the server was started."),

    PROCESS_EPIC_ALREADY_RUNNING_ERROR("EPIC datasync was already running, so it will not be started again.  Current pids are: {0}"),
    
    /**
     * Four arguments in order: the number of records read, the elapsed milliseconds, the insert
     * order id the read started from, and the current maximum insert order.
     */
    REPORTSTATUS_RETRIEVE_DATA_TIMING_LOG("ReportStatusJob: Retrieved {0} report status records from database in {1}ms for currentInsertOrderID: [{2}], with current max insert_order: [{3}]"),
    REPORTSTATUS_EXCEPTION("ReportStatusJob: Exception caught [{0}]"),
    REPORTSTATUS_SAVE_SENT_COUNT_TIMING_LOG("ReportStatusJob: Persisted to {0} different events in {1}ms"),
    REPORTSTATUS_SENT_ALL_CALLBACKS_TIMING_LOG("ReportStatusJob: Sent {0} callbacks in {1}ms for currentInsertOrderID: [{2}]"),
    REPORTSTATUS_SENT_SINGLE_CALLBACK_TIMING_LOG("ReportStatusJob: For audit event id [{0}], sent callback to [{1}] in {2}ms"),
	REPORTSTATUS_JOB_START_LOG("Started processing of ReportStatusJob."),
    REPORTSTATUS_JOB_DONE_LOG("Ended processing of ReportStatusJob."),

	/**
	 * Each START and END text for integration tickets, integration logs, password reset data,
	 * property set responses and signals takes exactly one argument, supplied by the caller.
	 */
	PURGE_EXPIRED_INTEGRATION_TICKETS_START("Started processing expired integration tickets: {0}"),
	PURGE_EXPIRED_INTEGRATION_TICKETS_END("Completed purging expired integration tickets: {0}"),
	PURGE_EXPIRED_INTEGRATION_LOGS_START("Started processing expired integration logs: {0}"),
	PURGE_EXPIRED_INTEGRATION_LOGS_END("Completed purging expired integration logs: {0}"),
	PURGE_EXPIRED_PASSOWRD_RESET_DATA_START("Started processing expired password reset data: {0}"),
	PURGE_EXPIRED_PASSOWRD_RESET_DATA_END("Completed purging expired password reset data: {0}"),

	PURGE_EXTERNAL_PROPERTY_SET_RESPONSES_START("Started processing expired external property set responses: {0}"),
	PURGE_EXTERNAL_PROPERTY_SET_RESPONSES_END("Completed purging expired external property set responses: {0}"),

	PURGE_EXPIRED_SIGNAL_START("Started processing expired signals: {0}"),
	PURGE_EXPIRED_SIGNAL_END("Completed purging expired signals: {0}"),
	
	METHOD_NOT_EXISTS("Class [{0}] does have [{1}] [{2}]"),
	/**
	 * The name placeholder is written as "[{1}]", matching the group placeholder.
	 */
	CHECK_TRIGGERS_TRIGGER_STUCK("Trigger with group [{0}] and name [{1}] may have been stuck. Will recreate."),
	CHECK_TRIGGERS_UNEXPECTED_EXCEPTION("Encountered an unexpected exception while checking triggers: [{0}]"),
	CHECK_TRIGGERS_RESET_TRIGGER("Resetting trigger for scheduler [{0}], job [{1}] and group [{2}]"),
	CHECK_TRIGGERS_NON_PERSISTENT_STORE("Skip checking triggers because the triggers are not persistent"),
	SEND_STATUS_CALLBACK_ERROR("Failed to send status to callback url."),
	SEND_STATUS_CALLBACK_EXCEPTION("Failed to send status to callback url. Error: {0}"),
	
	QUARTZ_IS_DISABLED("No scheduled jobs for the API server");

	/**
	 * Fixed at construction. getLogMessage returns it unformatted, so the placeholders stay in the
	 * string until a caller formats it.
	 */
	private final String logMessage;

	LogMessages(String logMessage) {
		this.logMessage = logMessage;
	}

	@Override
	public String getLogMessage() {
		return logMessage;
	}
}
