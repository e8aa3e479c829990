package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.DataSynchronizerLogManager;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;

import java.util.Map;
import java.util.Set;

/**
 * Synchronizes every company of the configuration from its staging area.
 */
public interface Synchronizer
{
	/**
	 * @return the company synchronizers by company name
	 */
	Map<String, CompanySynchronizer> getCompanySynchronizers();

	/**
	 * Filled by process, one per company processed; empty before it runs.
	 */
	Set<ReportKeeper> getReportKeepers();

	/**
	 * Set before process, which hands it to every company.
	 */
	void setDataSynchronizerLogManager( DataSynchronizerLogManager dataSynchronizerLogManager );

	void process() throws Exception;
}
