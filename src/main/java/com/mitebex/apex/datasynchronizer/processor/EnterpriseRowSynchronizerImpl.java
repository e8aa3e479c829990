package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.datasynchronizer.DataSynchronizerLogContext;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.ModelBooleanTypeMapper;
import com.mitebex.apex.datasynchronizer.services.AbstractRecipientDataSynchronizationService;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.foundation.attribute.Validatable;
import com.mitebex.foundation.utility.StringUtility;

import java.beans.PropertyEditorSupport;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeansException;
import org.springframework.beans.MethodInvocationException;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * Synchronizes one staging row with its partner object, field by field: the partner is the object
 * the row's external key names, or a new one; each enabled field gives its staged value to its
 * model property; the partner is saved when its validation allows.
 */
public class EnterpriseRowSynchronizerImpl extends AlarmPointObject
{
	/**
	 * A LinkedHashMap keeps the field order, so properties are set in the order the fields were
	 * added. setFieldSynchronizers replaces both the map and its order.
	 */
	private Map<String, FieldSynchronizer> fieldSynchronizers = new LinkedHashMap<String, FieldSynchronizer>();
	private AbstractRecipientDataSynchronizationService dataSynchronizationService;
	private AlarmPointDataSource stagingDataSource;
	/**
	 * The state of the row in progress. synchronizeRow overwrites it, so one instance handles one
	 * row at a time.
	 */
	private Object partner;
	private boolean newObject;
	private String externalKey;

	/**
	 * @return the field synchronizers by staging field name
	 */
	public Map<String, FieldSynchronizer> getFieldSynchronizers()
	{
		return fieldSynchronizers;
	}

	public void setFieldSynchronizers( Map<String, FieldSynchronizer> fieldSynchronizers )
	{
		this.fieldSynchronizers = fieldSynchronizers;
	}

	/**
	 * Synchronizes one staging row: finds the partner by the external key (a new object when none
	 * matches), takes the staged values by staging field name (a field the row lacks is blank),
	 * updates the partner's fields and commits it.
	 */
	public void synchronizeRow( String externalKey, Map<String, String> stagedValues )
	{
		this.externalKey = externalKey;
		partner = getDataSynchronizationService().getModelObjectByReferenceKey( externalKey );
		// Whether the row creates an object is fixed before the new object replaces the null,
		// because blank handling depends on it.
		newObject = ( partner == null );
		if( newObject )
			partner = getDataSynchronizationService().getNewModelObject();
		for( Map.Entry<String, FieldSynchronizer> field : fieldSynchronizers.entrySet() )
		{
			// Fields are re-enabled for every row, so a field turned off during an earlier row
			// takes part again.
			field.getValue().setEnabled( true );
			// A field the row lacks gets null.
			field.getValue().setStageFieldValue( stagedValues.get( field.getKey() ) );
		}
		// This is set before the fields are updated, so every audit event of this row names the
		// partner.
		SynchronizerAuditEventFactory.setPartnerDescription( getPartnerDescription() );
		updateFields();
		// This runs only after every field has been set. A failing field throws before this line,
		// so nothing is saved.
		commitResults();
	}

	/**
	 * Gives each enabled field's staged value to its model property. A blank value takes the
	 * field's default; a value still blank is left out where the field's strategy says so, else it
	 * clears the property. Y/N values set boolean properties.
	 *
	 * @throws AlarmPointInvalidArgumentException when a setter of the partner rejects its value
	 */
	protected void updateFields()
	{
		BeanWrapper partnerBean = PropertyAccessorFactory.forBeanPropertyAccess( partner );
		final ModelBooleanTypeMapper booleanMapper = new ModelBooleanTypeMapper();
		PropertyEditorSupport booleanEditor = new PropertyEditorSupport()
		{
			@Override
			public void setAsText( String text )
			{
				setValue( booleanMapper.toModelObject( text ) );
			}
		};
		// Both the wrapper type and the primitive are registered, so Boolean and boolean
		// properties both go through the Y/N mapper.
		partnerBean.registerCustomEditor( Boolean.class, booleanEditor );
		partnerBean.registerCustomEditor( boolean.class, booleanEditor );
		for( FieldSynchronizer field : fieldSynchronizers.values() )
		{
			if( !field.isEnabled() || field.getModelPropertyName()==null )
				continue;
			// The defaulter receives the raw staged value, which may be null.
			String value = field.getFieldDefaulter().defaultValue( field.getStageFieldValue() );
			if( StringUtility.isEmptyString( value ) )
			{
				// With no strategy, a blank value always clears the property. A strategy can keep
				// the current value, separately for new and existing objects.
				if( field.getStagingFieldStrategy()!=null && !field.getStagingFieldStrategy().isBlankApplied( newObject ) )
					continue;
				// A blank value becomes null, so the property is cleared rather than set to an
				// empty string.
				value = null;
			}
			try
			{
				partnerBean.setPropertyValue( field.getModelPropertyName(), value );
			}
			catch( MethodInvocationException ex )
			{
				// The setter's own invalid-argument exception passes through unchanged and is not
				// logged here.
				if( ex.getCause() instanceof AlarmPointInvalidArgumentException )
					throw (AlarmPointInvalidArgumentException) ex.getCause();
				throw logAndBuildInvalidValue( field.getModelPropertyName() + ": " + ex.getCause().getMessage() );
			}
			catch( BeansException ex )
			{
				throw logAndBuildInvalidValue( field.getModelPropertyName() + ": " + ex.getMessage() );
			}
		}
	}

	/**
	 * Saves the partner when {@link #shouldPersistAfterValidation} allows it after its validation;
	 * otherwise the row fails with the validation's audit event logged.
	 */
	public void commitResults()
	{
		SynchronizerAuditEvent auditEvent = null;
		// A partner that is not Validatable is never checked.
		if( partner instanceof Validatable && !((Validatable) partner).isValid() )
		{
			auditEvent = SynchronizerAuditEventFactory.getAuditEvent( AlarmPointSyncLevelType.ROW,
					AlarmPointSyncAuditEventType.MISSING_REQUIRED, AlarmPointSyncStatusType.FAILURE );
			auditEvent.setAuditMessage( "The " + getPartnerType() + " " + getPartnerDescription()
					+ " lacks required values: " + ((Validatable) partner).registerRequired() );
		}
		// Overrides must return true for a null event, since this branch logs the event and reads
		// its message.
		if( !shouldPersistAfterValidation( auditEvent ) )
		{
			DataSynchronizerLogContext.getDataSynchronizerLogManager().logError( auditEvent );
			throw new AlarmPointRuntimeException( auditEvent.getAuditMessage() );
		}
		getDataSynchronizationService().saveOrUpdate( partner );
	}

	/**
	 * @param auditEvent the outcome of the partner's validation, null when it is valid
	 * @return true to save the partner: only a valid one or a successful outcome is saved
	 */
	protected boolean shouldPersistAfterValidation( SynchronizerAuditEvent auditEvent )
	{
		// The event commitResults builds always has status FAILURE, so an invalid partner is never
		// saved from there.
		return auditEvent==null || auditEvent.getStatus()==AlarmPointSyncStatusType.SUCCESS;
	}

	/**
	 * @return the staged value of the field whose model property is given, null when no field has it
	 */
	protected String getStageFieldValueForModelPropertyName( String modelPropertyName )
	{
		for( FieldSynchronizer field : fieldSynchronizers.values() )
		{
			// modelPropertyName must not be null. The first field whose model property matches
			// wins.
			if( modelPropertyName.equals( field.getModelPropertyName() ) )
				return field.getStageFieldValue();
		}
		return null;
	}

	/**
	 * @return the row's failure for a target name another recipient of the organization holds
	 */
	protected AlarmPointInvalidArgumentException buildTargetNameTakenException( String targetName )
	{
		// The message names the external key rather than getPartnerDescription.
		return new AlarmPointInvalidArgumentException( "The target name " + targetName + " of the "
				+ getPartnerType() + " with external key " + externalKey + " is already taken" );
	}

	/**
	 * Logs an invalid-value failure of the row.
	 *
	 * @return the exception to throw
	 */
	protected AlarmPointInvalidArgumentException logAndBuildInvalidValue( String message )
	{
		SynchronizerAuditEvent auditEvent = SynchronizerAuditEventFactory.getAuditEvent( AlarmPointSyncLevelType.ROW,
				AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE );
		auditEvent.setAuditMessage( "Invalid value for the " + getPartnerType() + " " + getPartnerDescription() + ": " + message );
		// The failure is already logged here, so callers throw the result without logging it
		// again.
		DataSynchronizerLogContext.getDataSynchronizerLogManager().logError( auditEvent );
		return new AlarmPointInvalidArgumentException( auditEvent.getAuditMessage() );
	}

	/**
	 * @return how audit messages name the partner; the external key unless a row type says otherwise
	 */
	protected String getPartnerDescription()
	{
		return externalKey;
	}

	/**
	 * @return the kind of partner in audit messages, e.g. "user"
	 */
	protected String getPartnerType()
	{
		// This default is used unless a row type overrides it.
		return "record";
	}

	protected Object getPartner()
	{
		return partner;
	}

	protected boolean isNewObject()
	{
		return newObject;
	}

	protected String getExternalKey()
	{
		return externalKey;
	}

	public AbstractRecipientDataSynchronizationService getDataSynchronizationService()
	{
		return dataSynchronizationService;
	}

	public void setDataSynchronizationService( AbstractRecipientDataSynchronizationService dataSynchronizationService )
	{
		this.dataSynchronizationService = dataSynchronizationService;
	}

	/**
	 * @return the staging database the rows come from
	 */
	protected AlarmPointDataSource getStagingDataSource()
	{
		return stagingDataSource;
	}

	public void setStagingDataSource( AlarmPointDataSource stagingDataSource )
	{
		this.stagingDataSource = stagingDataSource;
	}
}
