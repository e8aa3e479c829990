package com.mitebex.apex.datasynchronizer.processor.field;

/**
 * A staging field with its name, value and enabled state.
 */
public class EnterpriseFieldSynchronizerImpl implements FieldSynchronizer
{
	private String stageFieldName;
	private String stageFieldValue;
	private boolean enabled = true;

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

	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}
}
