package com.mitebex.apex.datasynchronizer;

/**
 * Holds the log manager shared by the parts of a synchronization run until its resources are released.
 */
public final class DataSynchronizerLogContext
{
	/**
	 * Guarded by the class lock and created on first use.
	 */
	private static DataSynchronizerLogManager logManager;

	private DataSynchronizerLogContext()
	{
	}

	public static synchronized DataSynchronizerLogManager getDataSynchronizerLogManager()
	{
		if ( logManager == null )
		{
			logManager = new DataSynchronizerLogManager();
		}
		return logManager;
	}

	/**
	 * Drops the log manager; the next run starts a new one.
	 */
	public static synchronized void releaseResources()
	{
		// Anyone still holding the old manager keeps its events; later callers get a new, empty
		// one.
		logManager = null;
	}
}
