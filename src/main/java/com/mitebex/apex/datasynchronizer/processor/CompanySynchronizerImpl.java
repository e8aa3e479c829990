package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.dao.DatabaseConnection;
import com.mitebex.apex.datasynchronizer.DataSynchronizerLogManager;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.OrganizationService;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.quabelor.epic.util.DataSourceCreator;
import com.quabelor.epic.util.PropertiesLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Synchronizes the staging tables of one company, the organization of the company's name, from the
 * staging database its staging area properties file names (keys JDBC_DRIVER_CLASS_NAME, JDBC_URL,
 * JDBC_USERNAME, JDBC_PASSWORD; plain or encrypted, as PropertiesLoader reads it).
 */
public class CompanySynchronizerImpl implements CompanySynchronizer
{
	private final String name;
	private final String stagingPropertiesFile;
	private final List<TableSynchronizer> tableSynchronizers;
	/**
	 * This is made once per instance and reused by every process call.
	 */
	private final ReportKeeper reportKeeper = new ReportKeeper();

	public CompanySynchronizerImpl( String name, String stagingPropertiesFile, List<TableSynchronizer> tableSynchronizers )
	{
		this.name = name;
		this.stagingPropertiesFile = stagingPropertiesFile;
		// The list is copied, so the caller's later changes do not alter the order.
		// getTableSynchronizers returns this copy itself.
		this.tableSynchronizers = new ArrayList<TableSynchronizer>( tableSynchronizers );
	}

	@Override
	public Collection<TableSynchronizer> getTableSynchronizers()
	{
		return tableSynchronizers;
	}

	/**
	 * Synchronizes the tables in order with the company's organization set for the run.
	 *
	 * @throws AlarmPointInvalidArgumentException when no organization has the company's name or the
	 *         company has no staging area
	 * @throws java.io.IOException when the staging properties cannot be read
	 */
	public void process( OrganizationService organizationService, DataSynchronizerLogManager logManager ) throws Exception
	{
		// Both checks run before the staging properties are read or any connection is opened.
		Organization organization = organizationService.getOrganizationByName( name );
		if ( organization == null )
			throw new AlarmPointInvalidArgumentException( "No organization is named " + name );
		if ( stagingPropertiesFile == null )
			throw new AlarmPointInvalidArgumentException( "The company " + name + " has no staging area" );
		// The org id is set before any table runs, so the audit events of this run carry this
		// organization.
		SynchronizerAuditEventFactory.setOrgId( organization.getId() );
		// The source is opened before the try, so if opening fails there is nothing to close.
		AlarmPointDataSource stagingDataSource = getStagingDataSource( PropertiesLoader.loadProperties( stagingPropertiesFile ) );
		try
		{
			// Each table synchronizer must be a TableSynchronizerImpl, or the cast throws
			// ClassCastException.
			for ( TableSynchronizer tableSynchronizer : tableSynchronizers )
			{
				((TableSynchronizerImpl) tableSynchronizer).process( stagingDataSource,
						reportKeeper.getTableSummaryReport( tableSynchronizer.getName() ), logManager );
			}
		}
		finally
		{
			// The pool is closed even when a table fails.
			stagingDataSource.close();
		}
	}

	private static AlarmPointDataSource getStagingDataSource( Properties properties ) throws Exception
	{
		AlarmPointDataSource dataSource = new AlarmPointDataSource();
		dataSource.setComboPooledDataSource( new ComboPooledDataSource() );
		// The password is read untrimmed, so surrounding spaces stay part of it; the URL, user and
		// driver are trimmed.
		dataSource.setConnectionInfo( new DatabaseConnection(
				PropertiesLoader.getTrimmedMandatoryProperty( properties, DataSourceCreator.URL ),
				PropertiesLoader.getTrimmedMandatoryProperty( properties, DataSourceCreator.USERNAME ),
				PropertiesLoader.getMandatoryProperty( properties, DataSourceCreator.PASSWORD ),
				PropertiesLoader.getTrimmedMandatoryProperty( properties, DataSourceCreator.DRIVER_CLASS_NAME ) ) );
		dataSource.initialize();
		return dataSource;
	}

	public String getName()
	{
		return name;
	}

	public ReportKeeper getReportKeeper()
	{
		return reportKeeper;
	}
}
