package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

/**
 * Refuses the removal of a row's object; the message is that of the audit event telling why.
 */
public class DataSyncRemoveObjectException extends AlarmPointRuntimeException
{
	private static final long serialVersionUID = 1L;

	public DataSyncRemoveObjectException( SynchronizerAuditEvent auditEvent )
	{
		// Only the event's message is kept. A null event throws NullPointerException.
		super( auditEvent.getAuditMessage() );
	}
}
