/*
 * Quartz job that works through queued user upload imports one after another. Unless the database
 * sequencer toggle is on, execute hands processAll to the locking service. processAll keeps asking
 * ImportJobService for the next processor, wires the import and person services into it, and runs
 * its data rows and then its supervisor rows. The first exception stops the whole loop: the job in
 * progress, if any, gets a general error row and moves to PROCESSED_WITH_ERROR, and the remaining
 * jobs wait for a later run.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.services.DbJobSequencerService;
import com.mitebex.apex.services.ImportJobProcessor;
import com.mitebex.apex.services.ImportJobService;
import com.mitebex.apex.services.LockingService;
import com.mitebex.apex.services.view.PersonService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

/**
 * Quartz never runs two executions of this job detail at once, and it stores the job data map back
 * after each run.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ProcessImportDataJob extends AlarmPointObject implements Job {

	private ImportJobService importJobService;
	private PersonService personService;
	private LockingService lockingService;
	private DbJobSequencerService dbJobSequencerService;
	
	/**
	 * All four setters must be called before execute, because the job uses each service without a
	 * null check.
	 */
	public void setImportJobService(ImportJobService importJobService) {
		this.importJobService = importJobService;
	} 
	
	public void setPersonService(PersonService personService) {
		this.personService = personService;
	}

	public void setLockingService(LockingService lockingService) {
		this.lockingService = lockingService;
	}

	public void setDbJobSequencerService(DbJobSequencerService dbJobSequencerService) {
		this.dbJobSequencerService = dbJobSequencerService;
	}

	public void execute(JobExecutionContext context) {
		// With the toggle on, the job returns before logging start or end, so a skipped run leaves
		// no log entry.
		if (dbJobSequencerService.isDbSequencerToggled()) {
			return;
		}
		logInfo(LogMessages.PROCESS_IMPORT_DATA_START, new Date());
		lockingService.runHeavyService(this::processAll);
		logInfo(LogMessages.PROCESS_IMPORT_DATA_END, new Date());
	}

	private void processAll() {
		ImportJobProcessor processor = null;
		try {
			do {
				// Cleared before each fetch, so that if retrieveNextJobProcessor throws, the catch
				// sees null and does not mark the previous, already finished job as failed.
				processor = null;
				processor = importJobService.retrieveNextJobProcessor();
				if (processor!=null) {
					processor.setImportJobService(importJobService);
					processor.setPersonService(personService);
					process(processor);
				}
			} while (processor != null);
		} catch (Exception e) {
			if (processor!=null) {
				// Record a general error on the failing job, tagged with a trace code for support
				UUID exceptionTrace = UUID.randomUUID();
			    ImportJob importJob = processor.getCurrentJob();
			    ImportError ie = new ImportError(importJob, new Long(0L), MessageFormat.format(LogMessages.PROCESS_IMPORT_GENERAL_ERROR.getLogMessage(), exceptionTrace.toString()), "--", JobState.PROCESSING);
			    ie.setClassification(ErrorClassification.ERROR);
			    importJobService.saveErrors(Arrays.asList(new ImportError[]{ie}));
				// The state is set both on the in-memory job and through the service by id.
				importJob.setState(JobState.PROCESSED_WITH_ERROR);
				importJobService.transitionState(importJob.getId(), JobState.PROCESSED_WITH_ERROR);
				// getRootCause returns null when e has no cause, and that selects the shorter
				// message below.
				Throwable rootCause = ExceptionUtils.getRootCause(e);
				if (rootCause!=null) {
					logError(LogMessages.PROCESS_IMPORT_DATA_ERROR, "'"+e.getMessage()+"' with root cause: '"+rootCause.getMessage()+"' trace: '" + exceptionTrace.toString()+"'");
				} else {
					logError(LogMessages.PROCESS_IMPORT_DATA_ERROR, "'"+e.getMessage()+"' trace: '" + exceptionTrace.toString()+"'");
				}
			} else {
				// No processor was obtained, so the failure came from fetching and there is no job
				// to mark.
				logError(LogMessages.PROCESS_IMPORT_DATA_ERROR, e.getMessage());
			}
		}
	}

	private void process(ImportJobProcessor processor) throws IOException {
		// Supervisor rows start only once isDone is true. end runs even when a row throws
		// IOException, which then reaches the catch in processAll.
		importJobService.startProcessing(processor);
		try {
			while (!processor.isDone()) {
				importJobService.processRow(processor);
			}
			while (!processor.isDoneSupervisors()) {
				importJobService.processSupervisorRow(processor);
			}
		} finally {
			processor.end();
		}
	}

}
