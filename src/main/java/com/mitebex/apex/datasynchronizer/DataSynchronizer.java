package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;

import java.util.Set;

/**
 * Loads the users, groups and teams of a staging area into the server.
 */
public interface DataSynchronizer
{
	/**
	 * Runs one synchronization and returns the reports of its companies.
	 */
	Set<ReportKeeper> process( String synchronizationName ) throws Exception;
}
