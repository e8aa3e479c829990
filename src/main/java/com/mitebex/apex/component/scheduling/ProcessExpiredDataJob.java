/*
 * Reads the retention periods from the merged job data, then runs a fixed sequence of archive and
 * purge calls on the database management service. Each call is wrapped in step, which raises a
 * JobMXHolder flag and logs start and end times around it. The steps run one after another on the
 * job thread. A RuntimeException from any step but the deleted-data one ends the run after that
 * step's flag is cleared and its end is logged, so the later steps do not run that time.
 * @DisallowConcurrentExecution stops Quartz from overlapping runs of this job.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.view.DatabaseManagementService;

import java.util.Date;
import java.util.function.Consumer;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;

/**
 * Archives and purges the data older than the retention periods of the job data (see
 * {@link JobParameter}), one step after another; {@link JobMXHolder} shows the step that runs.
 */
@DisallowConcurrentExecution
public class ProcessExpiredDataJob extends AlarmPointObject implements Job {
	/**
	 * Must be set through the setter before execute runs; execute uses it without a null check.
	 */
	private DatabaseManagementService databaseManagementService;

	public void setDatabaseManagementService(DatabaseManagementService databaseManagementService) {
		this.databaseManagementService = databaseManagementService;
	}

	@Override
	public void execute(JobExecutionContext context) {
		// In the merged map, a value in the trigger's data wins over one under the same key in the
		// job detail's data.
		JobDataMap data = context.getMergedJobDataMap();
		// With no ARCHIVE_RUNTIME_DATA_PERIOD entry, this is 30 days, or 2,592,000,000 ms.
		long archive = period(data, JobParameter.ARCHIVE_RUNTIME_DATA_PERIOD);
		long purge = period(data, JobParameter.PURGE_ARCHIVE_DATA_PERIOD);
		long coverages = period(data, JobParameter.EXPIRED_COVERAGES_RETENTION_PERIOD);
		long revisions = period(data, JobParameter.REVISION_DATA_RETENTION_PERIOD);
		long performance = period(data, JobParameter.RECIPIENT_PERFORMANCE_RETENTION_PERIOD);
		long audits = period(data, JobParameter.EXPIRED_SECURITY_WEBSERVICE_AUDIT_RETENTION_PERIOD);
		JobMXHolder mx = JobMXHolder.instance;

		step(mx::setPurgingExpired, LogMessages.PROCESS_EXPIRED_DATA_START, LogMessages.PROCESS_EXPIRED_DATA_END,
				() -> databaseManagementService.processExpiredData(archive, purge, false));
		step(mx::setPurgingCoverages, LogMessages.PROCESS_EXPIRED_COVERAGES_START, LogMessages.PROCESS_EXPIRED_COVERAGES_END,
				() -> databaseManagementService.processExpiredCoverages(coverages));
		step(mx::setPurgingRevision, LogMessages.PURGE_EXPIRED_REVISION_DATA_START, LogMessages.PURGE_EXPIRED_REVISION_DATA_END,
				() -> databaseManagementService.purgeExpiredRevisionData(revisions));
		step(mx::setPurgingPerformance, LogMessages.PURGE_EXPIRED_RECIPIENT_PERFORMANCE_DATA_START,
				LogMessages.PURGE_EXPIRED_RECIPIENT_PERFORMANCE_DATA_END, () -> databaseManagementService.purgeExpiredPerformanceData(performance));
		// Both audit purges use the same period and the same setPurgingSecurityAudit flag. The
		// flag therefore drops to false between the two steps and rises again.
		step(mx::setPurgingSecurityAudit, LogMessages.PURGE_EXPIRED_SECURITY_AUDIT_DATA_START,
				LogMessages.PURGE_EXPIRED_SECURITY_AUDIT_DATA_END, () -> databaseManagementService.purgeExpiredSecurityAuditData(audits));
		step(mx::setPurgingSecurityAudit, LogMessages.PURGE_EXPIRED_WEBSERVICE_AUDIT_DATA_START,
				LogMessages.PURGE_EXPIRED_WEBSERVICE_AUDIT_DATA_END, () -> databaseManagementService.purgeExpiredWebServiceAuditData(audits));
		step(mx::setPurgingDeleted, LogMessages.PURGE_DELETED_DATA_START, LogMessages.PURGE_DELETED_DATA_END, () -> {
			// The catch lets the later steps run when this purge fails. If purgeDeletedEntities
			// throws, purgeDeletedCoverageEntities is skipped for this run.
			try {
				databaseManagementService.purgeDeletedEntities(purge);
				databaseManagementService.purgeDeletedCoverageEntities(purge);
			} catch (RuntimeException e) {
				logError(LogMessages.PURGE_DELETED_DATA_FAILED, e.getMessage());
			}
		});
		step(mx::setPurgingDeletedCompany, LogMessages.PURGE_DELETED_COMPANIES_START, LogMessages.PURGE_DELETED_COMPANIES_END,
				() -> databaseManagementService.purgeMarkedOrganizations());
		step(mx::setPurgingPasswordReset, LogMessages.PURGE_EXPIRED_PASSOWRD_RESET_DATA_START,
				LogMessages.PURGE_EXPIRED_PASSOWRD_RESET_DATA_END, () -> databaseManagementService.purgeExpiredPasswordResetRequests());
		// These last four purges use the archive period, not the purge period.
		step(mx::setPurgingExternalPropertySetResponses, LogMessages.PURGE_EXTERNAL_PROPERTY_SET_RESPONSES_START,
				LogMessages.PURGE_EXTERNAL_PROPERTY_SET_RESPONSES_END, () -> databaseManagementService.purgeExternalPropertySetResponses(archive));
		step(mx::setPurgingExpiredIntegrationTickets, LogMessages.PURGE_EXPIRED_INTEGRATION_TICKETS_START,
				LogMessages.PURGE_EXPIRED_INTEGRATION_TICKETS_END, () -> databaseManagementService.purgeExpiredIntegrationTickets(archive));
		step(mx::setPurgingExpiredIntegrationLogs, LogMessages.PURGE_EXPIRED_INTEGRATION_LOGS_START,
				LogMessages.PURGE_EXPIRED_INTEGRATION_LOGS_END, () -> databaseManagementService.purgeExpiredIntegrationLogs(archive));
		step(mx::setPurgingExpiredSignals, LogMessages.PURGE_EXPIRED_SIGNAL_START, LogMessages.PURGE_EXPIRED_SIGNAL_END,
				() -> databaseManagementService.purgeExpiredSignals(archive));
	}

	/**
	 * A period the job data holds as a Long, else the parameter's default.
	 */
	private static long period(JobDataMap data, JobParameter parameter) {
		// The key is the enum constant's name, such as "PURGE_ARCHIVE_DATA_PERIOD". A value stored
		// as an Integer or a String is not a Long, so it falls back to the default.
		Object value = data.get(parameter.toString());
		return value instanceof Long ? (Long) value : parameter.defaultLongValue();
	}

	/**
	 * The finally block clears the flag and logs the end even when the work throws. The exception
	 * then passes on to execute.
	 */
	private void step(Consumer<Boolean> running, LogMessages start, LogMessages end, Runnable work) {
		running.accept(true);
		logInfo(start, new Date());
		try {
			work.run();
		} finally {
			running.accept(false);
			logInfo(end, new Date());
		}
	}
}
