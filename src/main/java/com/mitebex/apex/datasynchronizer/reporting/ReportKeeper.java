package com.mitebex.apex.datasynchronizer.reporting;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts the rows of one synchronization by table and outcome.
 */
public class ReportKeeper
{
	private final Map<String, SummaryReport> tableSummaryReports = new LinkedHashMap<String, SummaryReport>();

	/**
	 * @return the report of the table, made when first asked for
	 */
	public SummaryReport getTableSummaryReport( String table )
	{
		return tableSummaryReports.computeIfAbsent( table, t -> new SummaryReport() );
	}

	public Map<String, SummaryReport> getTableSummaryReports()
	{
		return tableSummaryReports;
	}

	/**
	 * @return the sum of the table reports
	 */
	public SummaryReport getSummaryReport()
	{
		SummaryReport summary = new SummaryReport();
		for ( SummaryReport table : tableSummaryReports.values() )
		{
			summary.add( table );
		}
		return summary;
	}

	/**
	 * Row counts: synchronized, failed, and synchronized with some fields failed.
	 */
	public static class SummaryReport
	{
		private int successCount;
		private int failureCount;
		private int partiallyFailureCount;

		public void countSuccess()
		{
			successCount++;
		}

		public void countFailure()
		{
			failureCount++;
		}

		public void countPartialFailure()
		{
			partiallyFailureCount++;
		}

		/**
		 * Adds the counts of another report to this one.
		 *
		 * @return this report
		 */
		public SummaryReport add( SummaryReport other )
		{
			successCount += other.successCount;
			failureCount += other.failureCount;
			partiallyFailureCount += other.partiallyFailureCount;
			return this;
		}

		public int getSuccessCount()
		{
			return successCount;
		}

		public int getFailureCount()
		{
			return failureCount;
		}

		public int getPartiallyFailureCount()
		{
			return partiallyFailureCount;
		}
	}
}
