package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

/**
 * Stops a synchronization whose failed rows exceed the allowed number; carries the report so far.
 */
public class AlarmPointErrorLimitExceededException extends AlarmPointRuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: the report is not serialized, so it is null in a deserialized copy.
	 */
	private final transient ReportKeeper reportKeeper;

	public AlarmPointErrorLimitExceededException( String message, ReportKeeper reportKeeper )
	{
		super( message );
		this.reportKeeper = reportKeeper;
	}

	public ReportKeeper getReportKeeper()
	{
		return reportKeeper;
	}
}
