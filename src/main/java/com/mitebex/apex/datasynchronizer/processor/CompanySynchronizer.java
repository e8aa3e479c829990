package com.mitebex.apex.datasynchronizer.processor;

import java.util.Collection;

/**
 * Synchronizes the staging tables of one company.
 */
public interface CompanySynchronizer
{
	/**
	 * @return the table synchronizers, in processing order; removing one skips its table
	 */
	Collection<TableSynchronizer> getTableSynchronizers();
}
