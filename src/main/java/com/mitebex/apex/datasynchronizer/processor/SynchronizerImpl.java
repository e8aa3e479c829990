package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.DataSynchronizerLogManager;
import com.mitebex.apex.datasynchronizer.StagingAreaInjector;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.services.view.OrganizationService;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * Synchronizes the companies of the synchronizer configuration (root alarmpoint-synchronizer, one
 * company element each, names matched ignoring case): a company synchronizer per company, named by
 * its name attribute, from the properties file of its staging_area element, with one table
 * synchronizer of each of the named prototype beans, in their order.
 */
public class SynchronizerImpl implements Synchronizer, BeanFactoryAware
{
	private String configuration;
	private List<String> tableSynchronizerNames;
	private OrganizationService organizationService;
	private BeanFactory beanFactory;
	private DataSynchronizerLogManager dataSynchronizerLogManager;
	/**
	 * Insertion order is configuration order, which process follows. A second company with the
	 * same name replaces the first's synchronizer but keeps the first one's place.
	 */
	private final Map<String, CompanySynchronizer> companySynchronizers = new LinkedHashMap<String, CompanySynchronizer>();
	/**
	 * Unordered; one entry per processed company.
	 */
	private final Set<ReportKeeper> reportKeepers = new HashSet<ReportKeeper>();

	/**
	 * Makes the company synchronizers of the configuration.
	 */
	@SuppressWarnings( "unchecked" )
	public void initialize() throws Exception
	{
		// The configuration must be set before this runs; XML that does not parse throws here and
		// no company is made.
		Element root = new SAXBuilder().build( new StringReader( configuration ) ).getRootElement();
		List<Element> companies = root.getChildren();
		for ( Element company : companies )
		{
			// Children other than company elements are ignored.
			if ( !company.getName().equalsIgnoreCase( StagingAreaInjector.COMPANY_ELEMENT ) )
				continue;
			String stagingPropertiesFile = null;
			List<Element> children = company.getChildren();
			for ( Element child : children )
			{
				// With several staging_area elements the last one wins; with none the properties
				// file stays null.
				if ( child.getName().equalsIgnoreCase( StagingAreaInjector.STAGING_ELEMENT ) )
					stagingPropertiesFile = child.getAttributeValue( StagingAreaInjector.PROPERTIES_FILE_NAME );
			}
			List<TableSynchronizer> tableSynchronizers = new ArrayList<TableSynchronizer>();
			// A bean is fetched per company, so prototype beans give each company its own table
			// synchronizers; a singleton would be shared by all companies.
			for ( String tableSynchronizerName : tableSynchronizerNames )
				tableSynchronizers.add( beanFactory.getBean( tableSynchronizerName, TableSynchronizer.class ) );
			// Without a name attribute the company is kept under a null key.
			String name = company.getAttributeValue( StagingAreaInjector.COMPANY_NAME_ATTRIBUTE );
			companySynchronizers.put( name, new CompanySynchronizerImpl( name, stagingPropertiesFile, tableSynchronizers ) );
		}
	}

	@Override
	public Map<String, CompanySynchronizer> getCompanySynchronizers()
	{
		// The live map, not a copy.
		return companySynchronizers;
	}

	/**
	 * @return the report of each company processed
	 */
	@Override
	public Set<ReportKeeper> getReportKeepers()
	{
		return reportKeepers;
	}

	@Override
	public void setDataSynchronizerLogManager( DataSynchronizerLogManager dataSynchronizerLogManager )
	{
		this.dataSynchronizerLogManager = dataSynchronizerLogManager;
	}

	/**
	 * Synchronizes the companies in the order of the configuration.
	 */
	@Override
	public void process() throws Exception
	{
		for ( CompanySynchronizer companySynchronizer : companySynchronizers.values() )
		{
			// Only CompanySynchronizerImpl is handled; any other entry put into the map fails this
			// cast.
			CompanySynchronizerImpl company = (CompanySynchronizerImpl) companySynchronizer;
			// An exception here ends the run: later companies are not processed and this company's
			// report is not added.
			company.process( organizationService, dataSynchronizerLogManager );
			reportKeepers.add( company.getReportKeeper() );
		}
	}

	public void setConfiguration( String configuration )
	{
		this.configuration = configuration;
	}

	/**
	 * @param tableSynchronizerNames the names of the table synchronizer beans (prototypes), in
	 *        processing order
	 */
	public void setTableSynchronizerNames( List<String> tableSynchronizerNames )
	{
		this.tableSynchronizerNames = tableSynchronizerNames;
	}

	public void setOrganizationService( OrganizationService organizationService )
	{
		this.organizationService = organizationService;
	}

	@Override
	public void setBeanFactory( BeanFactory beanFactory )
	{
		this.beanFactory = beanFactory;
	}
}
