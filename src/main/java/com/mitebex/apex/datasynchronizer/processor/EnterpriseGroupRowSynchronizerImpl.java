/*
 * Synchronizes one staged group row into a Group partner, building on the generic enterprise row
 * synchronizer. Before the inherited field update runs, updateFields rejects a group name already
 * used as a target name in the group's organization. It then reconciles the observed_by_all and
 * observer_list staging values, so the parent sees the adjusted values. Invalid-argument failures
 * from the parent are rethrown through logAndBuildInvalidValue, and a missing-supervisor warning
 * still lets the row persist.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.datasynchronizer.processor.field.EnterpriseFieldSynchronizerImpl;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.ModelBooleanTypeMapper;
import com.mitebex.apex.datasynchronizer.services.DataSyncGroupServiceImpl;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.time.Group;
import com.mitebex.foundation.utility.StringUtility;

public class EnterpriseGroupRowSynchronizerImpl extends EnterpriseRowSynchronizerImpl
{

	private static final String OBSERVED_BY_ALL_FIELD = "observed_by_all";
	private static final String OBSERVER_LIST_FIELD = "observer_list";
	
	public EnterpriseGroupRowSynchronizerImpl()
	{
		super();
	}

	/**
	 * @see com.mitebex.apex.datasynchronizer.processor.EnterpriseRowSynchronizerImpl#updateFields()
	 */
	@Override
	protected void updateFields()
	{
		// The partner must be a Group and the service a DataSyncGroupServiceImpl, or these casts
		// fail.
		Group group = (Group) getPartner();
		FieldSynchronizer groupNameSync = getFieldSynchronizers().get("group_name");
		DataSyncGroupServiceImpl synchronizationService = (DataSyncGroupServiceImpl) getDataSynchronizationService();
		String groupName = groupNameSync.getStageFieldValue();
		long orgId = group.getOrganization().getId();
		long groupId = group.getId();
		// The name check runs first, so a taken name aborts the row before any observer or field
		// value is touched.
		if( synchronizationService.checkIfTargetNameExistsForOrg(groupName, orgId, groupId) )
			throw buildTargetNameTakenException(groupName);
		// Observer values are adjusted before super.updateFields, so the parent works from the
		// reconciled staging values.
		handleObservers();
		try
		{
			super.updateFields();
		}
		catch (AlarmPointInvalidArgumentException ex)
		{
			throw logAndBuildInvalidValue(ex.getMessage());
		}
	}
	
	/**
	 * @see com.mitebex.apex.datasynchronizer.processor.EnterpriseRowSynchronizerImpl#shouldPersistAfterValidation(com.mitebex.apex.audit.SynchronizerAuditEvent)
	 */
	@Override
	protected boolean shouldPersistAfterValidation(SynchronizerAuditEvent auditEvent)
	{
		// Only a WARNING whose event type is MISSING_SUPERVISOR forces persistence; a null event
		// or any other status or type defers to the parent rule.
		if( auditEvent!=null && auditEvent.getStatus()==AlarmPointSyncStatusType.WARNING
				&& auditEvent.getSyncAuditEventType()==AlarmPointSyncAuditEventType.MISSING_SUPERVISOR )
			return true;
		else
			return super.shouldPersistAfterValidation(auditEvent);
	}
	
	/**
	 * A true observed_by_all disables the observer list; otherwise a non-empty list other than
	 * <<<NONE>>> keeps or sets N. For example, blank observed_by_all with list <<<NONE>>> ends as
	 * Y.
	 */
	protected void handleObservers()
	{
		FieldSynchronizer observedByAllField = getFieldSynchronizers().get(OBSERVED_BY_ALL_FIELD);
		FieldSynchronizer observerListField = getFieldSynchronizers().get(OBSERVER_LIST_FIELD);
		ModelBooleanTypeMapper booleanMapper = new ModelBooleanTypeMapper();
		boolean hasValueObservedByAll = ( observedByAllField!=null
				&& !StringUtility.isEmptyString(observedByAllField.getStageFieldValue()) );
		boolean isObservedByAll = false;
		boolean hasObserverRoles = false;
		// The substitute synchronizer exists only for this call and is not put into
		// getFieldSynchronizers().
		if( observedByAllField==null )
		{
			// provide a synchronizer when none is passed in from the staging system
			// so we don't have to keep checking for null.
			observedByAllField = new EnterpriseFieldSynchronizerImpl();
			observedByAllField.setStageFieldName(OBSERVED_BY_ALL_FIELD);
			observedByAllField.setStageFieldValue("N");
		}
		if( hasValueObservedByAll )
		{
			String stagingValue = observedByAllField.getStageFieldValue();
			// The mapper's result is cast to Boolean, so it must map the staged text to that type.
			isObservedByAll = ((Boolean)booleanMapper.toModelObject(stagingValue)).booleanValue();
		}
		if( isObservedByAll )
		{
			if( observerListField!=null )
				observerListField.setEnabled(false);
		}
		else if( observerListField!=null )
		{
			String observerRoles = observerListField.getStageFieldValue();
			hasObserverRoles = ( !StringUtility.isEmptyString(observerRoles)
					&& !observerRoles.equals("<<<NONE>>>") );
			if( hasObserverRoles )
				observedByAllField.setStageFieldValue("N");
		}
		// Reached with neither an explicit value nor real roles, such as blank observed_by_all and
		// an empty list, so the group defaults to observed by all.
		if( !hasValueObservedByAll && !hasObserverRoles )
			observedByAllField.setStageFieldValue("Y");
	}
	
	@Override
	protected String getPartnerDescription() {
		
		String description = null;
		// A new group has no stored name yet, so the description comes from the staged value
		// mapped to targetName.
		if(isNewObject()) {
			description = getStageFieldValueForModelPropertyName("targetName");
		}
		else {
			description = ((Group) getPartner()).getTargetName();
		}
		return description;
	}
	@Override
	protected String getPartnerType() {
		return "group";
	}
}
