/*
 * Runs one data synchronization job from command-line style flags. doWork parses and checks the
 * flags, then opens the configuration through a StagingAreaInjector or as a local file. process
 * hands that configuration to the ConfigurationBeanFactory singleton and takes the synchronizer
 * bean from the resulting Spring context. Before running it, process drops table synchronizers
 * newer than the manifest's sync version and sets the user table's password reset option. Audit
 * events go to the log manager at start, on each failure path, once per table summary and at
 * completion. A SyncReturnValue carries the exit status, the exit message and the summed report.
 */
package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.DatasyncJobDetailsAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.audit.SynchronizerTableSummaryAuditEvent;
import com.mitebex.apex.datasynchronizer.configuration.ConfigurationBeanFactory;
import com.mitebex.apex.datasynchronizer.configuration.ConfigurationUtil;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointErrorLimitExceededException;
import com.mitebex.apex.datasynchronizer.processor.CompanySynchronizer;
import com.mitebex.apex.datasynchronizer.processor.Synchronizer;
import com.mitebex.apex.datasynchronizer.processor.TableSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.EnterprisePasswordFieldSynchronizerImpl;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.exceptions.AlarmPointUserDoesNotExistException;
import com.mitebex.apex.services.view.EpicJobService;
import com.mitebex.foundation.epic.SynchronizationJobStatus;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.epic.EpicJobMonitor;
import com.quabelor.reb.client.validation.ValidationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.ApplicationContext;

/**
 * Implementation of the <b>DataSynchronizer</b> interface.
 */
public class DataSynchronizerImpl extends AlarmPointObject implements DataSynchronizer
{
	/**
	 * Keys of NEW_SUPPORTED_SYNCHRONIZER_FROM_VERSIONS: the sync version from which the listed
	 * table synchronizers are kept.
	 */
	private static final Double VERSION_1_1 = 1.1;
	private static final Double VERSION_1_2 = 1.2;
	/**
	 * Maps a version to the table synchronizer names that are supported only from that version on;
	 * removeUnusedTableSynchronizers reads it.
	 */
	private static final Map<Double, Collection<String>> NEW_SUPPORTED_SYNCHRONIZER_FROM_VERSIONS = new HashMap<Double, Collection<String>>();

	/**
	 * Filled once at class load, so voice_ivr needs version 1.1 or later and fax needs 1.2 or
	 * later.
	 */
	static
	{
		NEW_SUPPORTED_SYNCHRONIZER_FROM_VERSIONS.put(VERSION_1_1, Arrays.asList("voice_ivr"));
		NEW_SUPPORTED_SYNCHRONIZER_FROM_VERSIONS.put(VERSION_1_2, Arrays.asList("fax"));
	}

	/**
	 * Set only by process from the "synchronizerImpl" bean, so it stays null until process has
	 * run.
	 */
	private Synchronizer synchronizer;
	/**
	 * Set at the start of doWork; every logging helper below calls getDSLogManager and depends on
	 * it being set first.
	 */
	private DataSynchronizerLogManager dsLogManager;
	/**
	 * Starts true and only setFailure changes it, so once false it stays false for this instance;
	 * it picks SUCCESS or FAILURE for the final completion event.
	 */
	private boolean successful = true;

	// flag groups for parsing
	public Vector<DataSynchronizerFlag> requiredFlags;
	/**
	 * When every staging flag is present, doWork reads the configuration through
	 * StagingAreaInjector instead of a local file.
	 */
	public Vector<DataSynchronizerFlag> stagingFlags;
	public Vector<DataSynchronizerFlag> optionalFlags;

	/**
	 * This method makes a call to process of the synchronizer and gathers the returned report.
	 *
	 * @return A report set containing details of errors and warning if any.
	 */
	@Override
	public Set<ReportKeeper> process( String synchronizationName ) throws Exception
	{
		// synchronizationName is not used; both nulls skip the configuration step, so the
		// application context already held by the ConfigurationBeanFactory singleton is used.
		return process( null, (Properties) null );
	}

	/**
	 * The configuration must reach the factory before getApplicationContext is called, so the
	 * context and the beans taken from it are built from this stream.
	 */
	public Set<ReportKeeper> process( InputStream configStream, Properties epicManifestEntries ) throws Exception
	{
		Set<ReportKeeper> reportKeepers = new HashSet<ReportKeeper>();
		// set-up Spring Application Context, built with the synchronizer configuration read here
		if ( configStream != null )
		{
			try
			{
				ConfigurationBeanFactory.getInstance().setConfiguration( ConfigurationUtil.bufferStream( configStream ) );
			}
			finally
			{
				// The stream is closed here whether or not setting the configuration throws, so
				// callers of process must not close or reuse it.
				configStream.close();
			}
		}
		ApplicationContext ctx = ConfigurationBeanFactory.getInstance().getApplicationContext();

		// set-up Synchronizer Object
		setSynchronizer( (Synchronizer) ctx.getBean( "synchronizerImpl" ) );
		// setEpicSerivce is a static call, so the job service bean becomes process-wide state for
		// EpicJobMonitor.
		EpicJobMonitor.setEpicSerivce((EpicJobService) ctx.getBean("transactionalEpicJobService"));

		getSynchronizer().setDataSynchronizerLogManager( DataSynchronizerLogContext.getDataSynchronizerLogManager() );

		// Without a manifest, null is passed for both the version and the password reset value.
		removeUnusedTableSynchronizers(epicManifestEntries == null ? null : epicManifestEntries.getProperty("autoDataSyncVersion"));
		setForcePasswordReset(epicManifestEntries == null ? null : epicManifestEntries.getProperty("forceNewPasswordReset"));

		try
		{
			// Any failure marks the run as failed before it is rethrown to the catch blocks in
			// doWork.
			getSynchronizer().process();
		}
		catch ( Exception e )
		{
			setFailure();
			throw e;
		}

		Synchronizer synchronizer = getSynchronizer();
		if ( synchronizer != null ) reportKeepers = synchronizer.getReportKeepers();
		return reportKeepers;
	}

	// - Helper methods for constructing messages seen by user -------------

	private static String initFailedMessage( final String message )
	{
		// For example, the message "x" yields "Initialization Failed:\n\t x\n\n" followed by the
		// usage text.
		return "Initialization Failed:\n\t " + message + "\n\n" + PromptErrorMessages.USAGE_MESSAGE.getMessage();
	}

	/**
	 * The version is compared with each map key. With "1.1", the 1.1 key compares equal (not
	 * greater), so voice_ivr stays, while 1.2 is greater, so fax is removed. An absent or
	 * non-decimal version stays at 1.0 and removes both. Names match case-sensitively.
	 */
	private void removeUnusedTableSynchronizers( String zipSyncVersion )
	{
		// Default used when the manifest gives no usable decimal version.
		Double versionNumber = Double.valueOf(1);
		try
		{
			if ( ValidationHelper.isDecimal(zipSyncVersion))
			{
				versionNumber = Double.parseDouble(zipSyncVersion);
			}
		}
		catch ( NumberFormatException nfe )
		{
			// keep the default version
		}

		for ( CompanySynchronizer companySynchronizer : getSynchronizer().getCompanySynchronizers().values() )
		{
			// Matches are gathered first and removed after the loop, because removing while
			// iterating the same collection would throw ConcurrentModificationException.
			Set<TableSynchronizer> synchronizersToRemove = new HashSet<TableSynchronizer>();
			for ( TableSynchronizer tableSynchronizer : companySynchronizer.getTableSynchronizers() )
			{
				for ( Map.Entry<Double, Collection<String>> entry : NEW_SUPPORTED_SYNCHRONIZER_FROM_VERSIONS.entrySet() )
				{
					if ( entry.getKey().compareTo(versionNumber) > 0 && entry.getValue().contains(tableSynchronizer.getName()) )
					{
						synchronizersToRemove.add( tableSynchronizer );
					}
				}
			}

			companySynchronizer.getTableSynchronizers().removeAll( synchronizersToRemove );
		}
	}

	/**
	 * Only tables whose name equals "user" in any letter case are touched. Their row
	 * synchronizer's "web_password" field synchronizer is cast to the enterprise password type and
	 * given the flag.
	 */
	private void setForcePasswordReset(String forcePasswordReset)
	{
		boolean fpr = false; //will become true if the forcePasswordReset parameter is empty or equals Y
		if( StringUtility.isEmptyString( forcePasswordReset ) || forcePasswordReset.equalsIgnoreCase( "Y" ) ) fpr = true;

		for ( CompanySynchronizer companySynchronizer : getSynchronizer().getCompanySynchronizers().values() )
		{
			for ( TableSynchronizer tableSynchronizer : companySynchronizer.getTableSynchronizers() )
			{
				if( tableSynchronizer.getName().equalsIgnoreCase( "user" ) )
				{
					//Grab the user row synchronizer's web_password FieldSynchronizer - which is really an EnterprisePasswordFieldSynchronizer
					EnterprisePasswordFieldSynchronizerImpl epfs = (EnterprisePasswordFieldSynchronizerImpl)tableSynchronizer.getRowSynchronizer().getFieldSynchronizers().get( "web_password" );
					epfs.setForcePasswordReset( fpr );
				}
			}
		}
	}

	/**
	 * Rebuilds all three flag vectors on each call; doWork and checkValidParams both call it, so
	 * checkValidParams also works when called on its own.
	 */
	protected void initFlagGroups()
	{
		requiredFlags = new Vector<DataSynchronizerFlag>();
		requiredFlags.add( DataSynchronizerFlag.CONFIG_FILE_FLAG );

		stagingFlags = new Vector<DataSynchronizerFlag>();
		stagingFlags.add( DataSynchronizerFlag.PROPERTIES_FILE );

		optionalFlags = new Vector<DataSynchronizerFlag>();
		optionalFlags.add( DataSynchronizerFlag.COMPANY_NAME_FLAG );
	}

	protected boolean containAllStagingFlags( Collection<DataSynchronizerFlag> flags )
	{
		// With PROPERTIES_FILE as the only staging flag, this is true exactly when that flag was
		// given.
		return flags.containsAll( stagingFlags );
	}

	/**
	 * The loop does not stop at a match, so if several flags accept the token, the last in
	 * values() order wins; no match gives INVALID_FLAG.
	 */
	protected DataSynchronizerFlag parseFlag( String token )
	{
		DataSynchronizerFlag parsedFlag = DataSynchronizerFlag.INVALID_FLAG;

		for ( DataSynchronizerFlag flag : DataSynchronizerFlag.values() )
		{
			if ( flag.isType( token ) ) parsedFlag = flag;
		}
		return parsedFlag;
	}

	protected Map<DataSynchronizerFlag, String> parseParameters( String[] args )
	{
		Map<DataSynchronizerFlag, String> params = new HashMap<DataSynchronizerFlag, String>();

		DataSynchronizerFlag flag = DataSynchronizerFlag.INVALID_FLAG;
		for ( String token : args )
		{
			// Each token starting with '-' selects the current flag, and the token itself is also
			// stored under it; a following value overwrites it, so "-x value" maps the flag to
			// "value". Tokens before any flag are stored under INVALID_FLAG, and an empty token
			// throws StringIndexOutOfBoundsException.
			if ( token.charAt( 0 ) == '-' )
				flag = parseFlag( token );
			params.put( flag, token );
		}

		return params;
	}

	/**
	 * Checks run in this order: no null values, all required flags present, then each flag's own
	 * isValid on its stored value. A flag given without a value is checked against its own token,
	 * such as "-x".
	 */
	protected void checkValidParams( Map<DataSynchronizerFlag, String> params )
	throws AlarmPointInvalidArgumentException
	{
		initFlagGroups();
		for ( String param : params.values() )
		{
			if ( param == null )
			{
				// Only a caller-built map can reach this, because parseParameters never stores
				// null.
				throw new AlarmPointInvalidArgumentException( PromptErrorMessages.NULL_PARAM.getMessage() );
			}
		}

		if ( !params.keySet().containsAll( requiredFlags ) )
		{
			throw new AlarmPointInvalidArgumentException( PromptErrorMessages.INVALID_NUMBER_OF_PARAM.getMessage() );
		}

		for ( DataSynchronizerFlag flag : params.keySet() )
		{
			if ( !flag.isValid( params.get( flag ) ) )
				throw new AlarmPointInvalidArgumentException( "Parameter :: " + flag.getDescription() + " :: is invalid." );
		}
	}

	/**
	 * Process input arguments (using flags).
	 */
	public SyncReturnValue doWork( String[] args, final boolean isStandAlone, String synchronizationName ) throws Exception
	{
		return doWork(args, isStandAlone, synchronizationName, null);
	}

	public SyncReturnValue doWork( String[] args, final boolean isStandAlone, String synchronizationName, final Properties epicManifestEntries ) throws Exception
	{
		// Stays -1 when one of the inner catches handles a failure; it becomes 0 after process
		// returns, or -2 in the outer catch for stand-alone runs.
		int exitStatus = -1;
		String exitMessage = null;
		// init flag groups
		initFlagGroups();

		ReportKeeper.SummaryReport rep = null;
		Set<ReportKeeper> reportKeepers = null;
		// The monitor is started before any logging, so it covers the whole run, failed starts
		// included.
		EpicJobMonitor.initMonitor(synchronizationName);
		try
		{
			// Must come before the first logInfo call below and before any helper that logs.
			setDSLogManager( DataSynchronizerLogContext.getDataSynchronizerLogManager() );

			SynchronizerAuditEventFactory.setSynchronizationName( synchronizationName );
			getDSLogManager().logInfo( SynchronizerAuditEventFactory.getAuditEvent( AlarmPointSyncLevelType.SYNCHRONIZER, AlarmPointSyncAuditEventType.SYSTEM_START ) );

			DatasyncJobDetailsAuditEvent event = SynchronizerAuditEventFactory.getDatasyncJobDetailsAuditEvent(SynchronizationJobStatus.DATA_SYNC_PROCESSING);
			event.setSyncAuditEventType(AlarmPointSyncAuditEventType.SYSTEM_START);
			event.setAuditMessage(SynchronizationJobStatus.Messages.DATA_SYNC_STARTED.getDbValue());
			getDSLogManager().logInfo(event);

			// The same org id is attached to every audit event of this run.
			Long orgId = SynchronizerAuditEventFactory.getOrgId();

			// Only the success path uses the summary-based completion below; each failure catch
			// logs its own completion event.
			boolean successfulRun = false;

			try
			{
				Map<DataSynchronizerFlag, String> parameters = parseParameters( args );
				checkValidParams( parameters );

				InputStream configStream;

				// check initializing params
				if ( containAllStagingFlags( parameters.keySet() ) )
				{
					// check incoming params for staging area
					StagingAreaInjector injector = new StagingAreaInjector(parameters.get( DataSynchronizerFlag.CONFIG_FILE_FLAG),parameters.get( DataSynchronizerFlag.PROPERTIES_FILE ),parameters.get(	DataSynchronizerFlag.COMPANY_NAME_FLAG ));
					configStream = injector.inject();
				}
				else
				{
					// lookup config file locally
					configStream = new FileInputStream( new File( parameters.get( DataSynchronizerFlag.CONFIG_FILE_FLAG ) ) );
				}

				// The FILE event names the configured path and is logged before the null check, so
				// it is recorded even when the injector returns no stream.
				getDSLogManager().logInfo( new SynchronizerAuditEvent ( synchronizationName, AlarmPointSyncAuditEventType.FILE, parameters.get( DataSynchronizerFlag.CONFIG_FILE_FLAG ), orgId ));

				if ( configStream == null )
					throw new Exception(PromptErrorMessages.FAILED_TO_CONVERT_CONFIG.getMessage() );

				// process closes configStream, so there is no close here.
				reportKeepers = process( configStream, epicManifestEntries );

				exitStatus = 0;
				successfulRun = true;
			}
			catch ( AlarmPointRuntimeException e )
			{
				getLogger().error( "Failed synchronization", e );
				setFailure();
				SynchronizerAuditEvent sae = new SynchronizerAuditEvent ( synchronizationName, AlarmPointSyncAuditEventType.INVALID_CONFIG, AlarmPointSyncStatusType.FAILURE, orgId );
				sae.setAuditMessage(e.getRawMessage());
				getDSLogManager().logError( sae );
				exitMessage = prepareExitMessage(e);

				if(e instanceof AlarmPointErrorLimitExceededException) {
					reportKeepers = new HashSet<ReportKeeper>();
					ReportKeeper rk = ((AlarmPointErrorLimitExceededException)e).getReportKeeper();
					reportKeepers.add(rk);
					logJobComplete(rk.getSummaryReport(), synchronizationName,orgId, AlarmPointSyncStatusType.MAX_FAILURES_EXCEEDED);
				} else {
					logJobComplete(SynchronizationJobStatus.DATA_SYNC_FAILED, SynchronizationJobStatus.Messages.DATA_SYNC_FAILED.getDbValue(), e.getMessage());
				}
			}
			catch ( BeanCreationException e )
			{
				getLogger().error( "Failed synchronization", e );
				// Only a missing-user root cause is rethrown, and the outer catch passes it on
				// unchanged; any other bean creation failure fails the run as one that could not
				// start.
				if(e.getRootCause() instanceof AlarmPointUserDoesNotExistException) {
					throw new AlarmPointUserDoesNotExistException(e.getRootCause().getMessage());
				}
				exitMessage = failToStart( synchronizationName, orgId, e );
			}
			catch ( IOException e )
			{
				getLogger().error( "Failed synchronization", e );
				setFailure();
				getDSLogManager().logError( new SynchronizerAuditEvent ( synchronizationName, AlarmPointSyncAuditEventType.FAILED_TO_LOAD_CONFIG_FILE, AlarmPointSyncStatusType.FAILURE, orgId ) );
				exitMessage = prepareExitMessage(e);

				logJobComplete(SynchronizationJobStatus.DATA_SYNC_FAILED, SynchronizationJobStatus.Messages.DATA_SYNC_FAILED.getDbValue(), e.getMessage());
			}
			catch ( Exception e )
			{
				getLogger().error( "Could not initialize DataSync", e );
				exitMessage = failToStart( synchronizationName, orgId, e );
			}

			// Stays null on every failure path except the error-limit case above.
			if ( reportKeepers != null )
			{
				for ( ReportKeeper rk : reportKeepers )
				{
					// With several report keepers, the completion event and return value get the
					// sum of their summaries.
					rep = ( rep == null ) ? rk.getSummaryReport() : rep.add( rk.getSummaryReport() );

					// Table summaries are logged per keeper, not merged, so a table named in two
					// keepers produces two events.
					Map<String, ReportKeeper.SummaryReport> results =  rk.getTableSummaryReports();

					logSyncTableSummaryAuditEvent(results);
				}

				System.out.flush();
			}

			if ( successfulRun )
			{
				// successful is false here if setFailure was called on this instance during the
				// run, even though process returned.
				logJobComplete(rep, synchronizationName,orgId, successful ? AlarmPointSyncStatusType.SUCCESS : AlarmPointSyncStatusType.FAILURE);
			}

		}
		catch ( AlarmPointUserDoesNotExistException e )
		{
			throw e;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.print( initFailedMessage( "" ) );
			if ( !isStandAlone )
			{
				throw e;
			}
			exitStatus = -2;
		}
		finally
		{
			// The log context is released only for stand-alone runs; embedded callers keep it.
			if ( isStandAlone )
			{
				DataSynchronizerLogContext.releaseResources();
			}

			// Printed in finally, so a prepared exit message also appears when an exception is
			// rethrown.
			if ( exitMessage != null )
			{
				System.out.print( exitMessage );
			}
		}
		// rep is null whenever no report keepers were collected.
		return new SyncReturnValue( exitMessage, exitStatus, synchronizationName, rep );
	}

	/**
	 * Fails a run that could not start: its failed-to-start audit event and job-complete event.
	 *
	 * @return the exit message
	 */
	private String failToStart( String synchronizationName, Long orgId, Exception e )
	{
		// A null exception message becomes the text "null" in the exit message.
		setFailure();
		String exitMessage = initFailedMessage( e.getMessage() );
		getDSLogManager().logError( new SynchronizerAuditEvent ( synchronizationName, AlarmPointSyncAuditEventType.SYSTEM_FAILED_TO_START, AlarmPointSyncStatusType.FAILURE, orgId ) );

		logJobComplete(SynchronizationJobStatus.DATA_SYNC_FAILED, SynchronizationJobStatus.Messages.DATA_SYNC_FAILED.getDbValue(), e.getMessage());
		return exitMessage;
	}

	/**
	 * Each table's event parameters are, in order, its success, failure and partial-failure
	 * counts.
	 */
	private void logSyncTableSummaryAuditEvent(Map<String, ReportKeeper.SummaryReport> results) {
		for(String tbl : results.keySet()) {
			SynchronizerTableSummaryAuditEvent event = SynchronizerAuditEventFactory.getSyncTableSummaryEvent( tbl );

			ReportKeeper.SummaryReport summaryReport = results.get(tbl);

			event.setParamList( Arrays.asList(summaryReport.getSuccessCount(), summaryReport.getFailureCount(), summaryReport.getPartiallyFailureCount()) );

			getDSLogManager().logInfo( event );
		}
	}

	/**
	 * The varargs values become the event's parameter list in the order given.
	 */
	private void logJobComplete(SynchronizationJobStatus jobStatus, String messageKey, String... params) {
		DatasyncJobDetailsAuditEvent event = SynchronizerAuditEventFactory.getDatasyncJobDetailsAuditEvent( jobStatus );
		event.setAuditMessage( messageKey);
		event.setParamList(Arrays.asList(params));
		event.setSyncAuditEventType( AlarmPointSyncAuditEventType.SYSTEM_COMPLETE );
		getDSLogManager().logInfo(event);
	}

	/**
	 * For example, 8 successes, 2 failures and 1 partial failure give failureCount 3 and
	 * totalCount 11. That logs COMPLETED_WITH_ERRORS with "11" and "3", or DATA_SYNC_FAILED under
	 * MAX_FAILURES_EXCEEDED. With no failures it logs JOB_SUCCESS with the total only. The status
	 * argument then goes into a separate SYSTEM_COMPLETE event.
	 */
	private void logJobComplete(ReportKeeper.SummaryReport rep, String synchronizationName, Long orgId , AlarmPointSyncStatusType status) {
		int failureCount = rep.getFailureCount() + rep.getPartiallyFailureCount();
		int totalCount = rep.getSuccessCount() + failureCount;
		if(failureCount > 0) {
			String message;
			SynchronizationJobStatus syncStatus;
			if(status.equals( AlarmPointSyncStatusType.MAX_FAILURES_EXCEEDED) ) {
				message = SynchronizationJobStatus.Messages.DATA_SYNC_FAILED.getDbValue();
				syncStatus = SynchronizationJobStatus.DATA_SYNC_FAILED;
			} else {
				message = SynchronizationJobStatus.Messages.COMPLETED_WITH_ERRORS.getDbValue();
				syncStatus = SynchronizationJobStatus.COMPLETED_WITH_ERRORS;
			}
			logJobComplete(syncStatus, message, String.valueOf( totalCount ), String.valueOf( failureCount ));
		} else {
			String message = SynchronizationJobStatus.Messages.COMPLETED_SUCCESSFULLY.getDbValue();
			logJobComplete(SynchronizationJobStatus.JOB_SUCCESS, message, String.valueOf( totalCount ));
		}
		getDSLogManager().logInfo( new SynchronizerAuditEvent ( synchronizationName, AlarmPointSyncAuditEventType.SYSTEM_COMPLETE, status, orgId ) );
	}

	// - Main method -------------------------------------------------------

	public static void main( String[] args ) throws Exception
	{
		// Each command-line run gets a fresh random synchronization name.
		String synchronizationName = UUID.randomUUID().toString();

		try
		{
			DataSynchronizerImpl ds = new DataSynchronizerImpl();
			SyncReturnValue syncReturnValue = ds.doWork( args, true, synchronizationName );

			// The process exit code is the run's status: 0 on success, -1 after a handled failure,
			// -2 after an initialization failure.
			System.exit( syncReturnValue.exitValue );
		}
		catch ( RuntimeException e )
		{
			// Runtime exceptions end the process with -1; checked exceptions propagate out of
			// main.
			e.printStackTrace();
			System.exit( -1 );
		}
	}

	/**
	 * The cause's message is used when the cause exists and its message is not empty; otherwise
	 * the exception's own message is used. Either way it sits between the failure text and the
	 * usage text.
	 */
	protected String prepareExitMessage(final Exception e)
	{
		final StringBuilder exitMessage = new StringBuilder();
		exitMessage.append( PromptErrorMessages.FAILED_TO_PROCESS_CONFIG.getMessage() );
		exitMessage.append( "\n" );
		if(e.getCause() != null && !StringUtility.isEmptyString( e.getCause().getMessage() ) ) {
			exitMessage.append( e.getCause().getMessage() );
		} else {
			exitMessage.append( e.getMessage() );
		}
		exitMessage.append( "\n" );
		exitMessage.append( PromptErrorMessages.USAGE_MESSAGE.getMessage() );
		return exitMessage.toString();
	}

	public Synchronizer getSynchronizer()
	{
		return synchronizer;
	}

	protected void setSynchronizer( Synchronizer synchromizer )
	{
		this.synchronizer = synchromizer;
	}

	/**
	 * One-way: nothing in this class sets successful back to true.
	 */
	public void setFailure()
	{
		successful = false;
	}

	public DataSynchronizerLogManager getDSLogManager()
	{
		return dsLogManager;
	}

	public void setDSLogManager( final DataSynchronizerLogManager dsLogManager )
	{
		this.dsLogManager = dsLogManager;
	}

	/**
	 * Result of a synchronization run: the exit message, the exit status, the synchronization name
	 * and the summary report.
	 */
	public static class SyncReturnValue
	{
		private int exitValue;
		private String exitMessage;
		private String synchronizerName;
		private ReportKeeper.SummaryReport report;

		public SyncReturnValue( String exitMessage, int exitValue, String synchronizerName, ReportKeeper.SummaryReport report )
		{
			this.exitMessage = exitMessage;
			this.exitValue = exitValue;
			this.synchronizerName = synchronizerName;
			this.report = report;

		}

		public String getExitMessage()
		{
			return exitMessage;
		}

		public int getExitValue()
		{
			return exitValue;
		}

		public String getSynchronizerName()
		{
			return synchronizerName;
		}

		public ReportKeeper.SummaryReport getReport()
		{
			return report;
		}

		public void setReport( ReportKeeper.SummaryReport report )
		{
			this.report = report;
		}
	}
}
