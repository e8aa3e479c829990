package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.datasynchronizer.DataSynchronizerLogContext;
import com.mitebex.apex.datasynchronizer.DataSynchronizerLogManager;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.util.Collection;

/**
 * Base of the synchronizer adapters: finds, makes, saves and removes the recipients (users, groups,
 * teams) of the organization being synchronized for the row synchronizers.
 */
public abstract class AbstractRecipientDataSynchronizationService
{
	private GenericDAOImpl genericDAO;

	/**
	 * @return a new model object of the organization being synchronized
	 */
	public abstract Object getNewModelObject();

	public abstract void removeModelObject( Object modelObject );

	public abstract void saveOrUpdate( Object modelObject );

	/**
	 * @return the model object the staging row's reference key names, or null
	 */
	public abstract Object getModelObjectByReferenceKey( String referenceKey );

	public abstract Class<?> getModelObjectClass();

	/**
	 * Returns ids only, not the objects.
	 */
	public abstract Collection<Long> getAllModelObjectIDsInOrg( long orgId );

	public abstract Object getModelObjectByID( long id );

	/**
	 * Attaches a model object loaded in an earlier session to the current one.
	 */
	public abstract void attachObject( Object modelObject );

	/**
	 * Empties the session between rows so it does not grow over the run.
	 */
	public void cleanSession()
	{
		// Objects loaded before this are detached afterwards; one used again in a later row must
		// go through attachObject.
		getGenericDAO().clear();
	}

	/**
	 * @return the organization being synchronized
	 */
	protected long getOrgId()
	{
		// The organization is the one held by the audit event factory, not a field of this
		// adapter.
		return SynchronizerAuditEventFactory.getOrgId();
	}

	protected GenericDAOImpl getGenericDAO()
	{
		return genericDAO;
	}

	public void setGenericDAO( GenericDAOImpl genericDAO )
	{
		this.genericDAO = genericDAO;
	}

	/**
	 * @return the log manager of the synchronization run, which records its audit events
	 */
	protected DataSynchronizerLogManager getAuditSyncService()
	{
		// Looked up on every call rather than held, so the current run's manager is used.
		return DataSynchronizerLogContext.getDataSynchronizerLogManager();
	}

	/**
	 * Logs a row failure for an object of a class this adapter does not handle.
	 *
	 * @return the exception to throw
	 */
	protected AlarmPointInvalidArgumentException logWrongClass( Class<?> wrongClass )
	{
		// The same message goes into the audit event and the exception.
		String message = "Expected a " + getModelObjectClass().getName() + " but got a " + wrongClass.getName();
		SynchronizerAuditEvent event = SynchronizerAuditEventFactory.getAuditEvent( AlarmPointSyncLevelType.ROW,
				AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE, AlarmPointSyncStatusType.FAILURE );
		event.setAuditMessage( message );
		// Logged before throwing, so the table synchronizer sees a new event and does not log a
		// second failure for the row.
		getAuditSyncService().logError( event );
		return new AlarmPointInvalidArgumentException( message );
	}
}
