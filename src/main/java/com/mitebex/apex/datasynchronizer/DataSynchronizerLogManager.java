package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.SynchronizerAuditEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the audit events of a synchronization run: writes each to the log and keeps them for the
 * run's callers.
 */
public class DataSynchronizerLogManager extends AlarmPointObject
{
	/**
	 * Each add is synchronized, but iterating the list from getEvents still needs a lock on the
	 * list.
	 */
	private final List<SynchronizerAuditEvent> events = Collections.synchronizedList( new ArrayList<SynchronizerAuditEvent>() );

	public void logInfo( SynchronizerAuditEvent event )
	{
		getLogger().info( event );
		events.add( event );
	}

	public void logWarnAuditEvent( SynchronizerAuditEvent event )
	{
		getLogger().warn( event );
		events.add( event );
	}

	public void logError( SynchronizerAuditEvent event )
	{
		getLogger().error( event );
		events.add( event );
	}

	public List<SynchronizerAuditEvent> getEvents()
	{
		// This returns the live list, not a copy: later events appear in it, and callers can
		// change it.
		return events;
	}
}
