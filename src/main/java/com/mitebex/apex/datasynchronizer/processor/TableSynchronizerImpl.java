package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.datasynchronizer.DataSynchronizerLogManager;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.foundation.utility.StringUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Synchronizes the rows of one staging table: each row, its columns by lower-case name, goes through
 * the row synchronizer with the value of its key column as external key, in a transaction of its own
 * (a failed row leaves nothing behind). A row without a key, or one that fails, counts as failed; one
 * that is saved counts as synchronized, or as partly failed when warnings were logged on the way.
 */
public class TableSynchronizerImpl extends AlarmPointObject implements TableSynchronizer
{
	private String name;
	private String stagingTableName;
	private String keyFieldName;
	private EnterpriseRowSynchronizerImpl rowSynchronizer;
	private PlatformTransactionManager transactionManager;

	/**
	 * Synchronizes every row of the staging table read through the staging data source.
	 *
	 * @param report the counts of this table
	 * @param logManager where the run's audit events are logged
	 */
	public void process( AlarmPointDataSource stagingDataSource, ReportKeeper.SummaryReport report, DataSynchronizerLogManager logManager )
	{
		// Set before any row, so the row synchronizer reads the same staging area as this query.
		getRowSynchronizer().setStagingDataSource( stagingDataSource );
		TransactionTemplate rowTransaction = new TransactionTemplate( getTransactionManager() );
		// The whole table is read into memory before the first row is synchronized.
		List<Map<String, Object>> rows = new JdbcTemplate( stagingDataSource ).queryForList( "select * from " + getStagingTableName() );
		for( Map<String, Object> row : rows )
		{
			Map<String, String> stagedValues = new HashMap<String, String>();
			for( Map.Entry<String, Object> column : row.entrySet() )
				stagedValues.put( column.getKey().toLowerCase(), column.getValue()==null ? null : column.getValue().toString() );
			String externalKey = stagedValues.get( getKeyFieldName() );
			// Such a row is never passed to the row synchronizer.
			if( StringUtility.isEmptyString( externalKey ) )
			{
				// no object can be found for the row
				report.countFailure();
				logRowFailure( AlarmPointSyncAuditEventType.NO_EXTERNAL_KEY, "A " + getName() + " row has no " + getKeyFieldName(), logManager );
				continue;
			}
			// Events logged from here on belong to this row, whether it succeeds or fails.
			int eventsBefore = logManager.getEvents().size();
			try
			{
				// One transaction per row: a thrown row rolls back alone and the loop goes on with
				// the next row.
				rowTransaction.executeWithoutResult( status -> getRowSynchronizer().synchronizeRow( externalKey, stagedValues ) );
				// Any event logged during a saved row, not only a warning, counts it as partly
				// failed.
				if( logManager.getEvents().size() > eventsBefore )
					report.countPartialFailure();
				else
					report.countSuccess();
			}
			catch( RuntimeException ex )
			{
				// Logged with its stack trace; the audit event below carries only the message.
				getLogger().warn( "Row " + externalKey + " of " + getStagingTableName() + " failed", ex );
				report.countFailure();
				// the row synchronizer logs the failures it finds itself; any other is logged here
				if( logManager.getEvents().size()==eventsBefore )
					logRowFailure( AlarmPointSyncAuditEventType.SAVE_FAILED, "The " + getName() + " row " + externalKey + " failed: " + ex.getMessage(), logManager );
			}
		}
	}

	private static void logRowFailure( AlarmPointSyncAuditEventType type, String message, DataSynchronizerLogManager logManager )
	{
		// Row level, failure status, logged as an error.
		SynchronizerAuditEvent auditEvent = SynchronizerAuditEventFactory.getAuditEvent( AlarmPointSyncLevelType.ROW, type, AlarmPointSyncStatusType.FAILURE );
		auditEvent.setAuditMessage( message );
		logManager.logError( auditEvent );
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getStagingTableName()
	{
		return stagingTableName;
	}

	public void setStagingTableName( String stagingTableName )
	{
		this.stagingTableName = stagingTableName;
	}

	/**
	 * @return the staging column whose value is the row's external key
	 */
	public String getKeyFieldName()
	{
		return keyFieldName;
	}

	public void setKeyFieldName( String keyFieldName )
	{
		this.keyFieldName = keyFieldName;
	}

	@Override
	public EnterpriseRowSynchronizerImpl getRowSynchronizer()
	{
		return rowSynchronizer;
	}

	public void setRowSynchronizer( EnterpriseRowSynchronizerImpl rowSynchronizer )
	{
		this.rowSynchronizer = rowSynchronizer;
	}

	public PlatformTransactionManager getTransactionManager()
	{
		return transactionManager;
	}

	public void setTransactionManager( PlatformTransactionManager transactionManager )
	{
		this.transactionManager = transactionManager;
	}
}
