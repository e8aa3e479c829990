package com.mitebex.apex.datasynchronizer.processor;

/**
 * Synchronizes the rows of one staging table (e.g. "user") through its row synchronizer.
 */
public interface TableSynchronizer
{
	String getName();

	/**
	 * One instance serves every row of the table.
	 */
	EnterpriseRowSynchronizerImpl getRowSynchronizer();
}
