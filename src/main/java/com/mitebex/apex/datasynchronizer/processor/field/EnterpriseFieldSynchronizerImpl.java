/*
 * Holds one staging field's configuration and its current staged value: the staging column name,
 * the value, whether the field takes part, which model property receives it, how a blank value is
 * treated and what default fills a blank. It keeps no logic of its own; callers read and write
 * these values through the accessors.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

/**
 * A staging field with its name, value and enabled state.
 */
public class EnterpriseFieldSynchronizerImpl implements FieldSynchronizer
{
	private String stageFieldName;
	private String stageFieldValue;
	/**
	 * Fields start enabled, so a field takes part in the row's update unless configuration turns
	 * it off.
	 */
	private boolean enabled = true;
	private String modelPropertyName;
	private StagingFieldStrategy stagingFieldStrategy;
	/**
	 * Each field starts with its own defaulter that has no default value, so a blank staged value
	 * stays as staged until a default is configured.
	 */
	private FieldDefaulter fieldDefaulter = new FieldDefaulter();

	public String getStageFieldName()
	{
		return stageFieldName;
	}

	@Override
	public void setStageFieldName( String stageFieldName )
	{
		this.stageFieldName = stageFieldName;
	}

	@Override
	public String getStageFieldValue()
	{
		return stageFieldValue;
	}

	@Override
	public void setStageFieldValue( String stageFieldValue )
	{
		this.stageFieldValue = stageFieldValue;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	@Override
	public String getModelPropertyName()
	{
		return modelPropertyName;
	}

	public void setModelPropertyName( String modelPropertyName )
	{
		this.modelPropertyName = modelPropertyName;
	}

	@Override
	public StagingFieldStrategy getStagingFieldStrategy()
	{
		return stagingFieldStrategy;
	}

	public void setStagingFieldStrategy( StagingFieldStrategy stagingFieldStrategy )
	{
		this.stagingFieldStrategy = stagingFieldStrategy;
	}

	@Override
	public FieldDefaulter getFieldDefaulter()
	{
		return fieldDefaulter;
	}

	public void setFieldDefaulter( FieldDefaulter fieldDefaulter )
	{
		this.fieldDefaulter = fieldDefaulter;
	}
}
