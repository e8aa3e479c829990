package com.mitebex.apex.datasynchronizer.processor.field;

/**
 * Carries one staging field's value to its model property.
 */
public interface FieldSynchronizer
{
	String getStageFieldValue();

	void setStageFieldValue( String stageFieldValue );

	void setStageFieldName( String stageFieldName );

	/**
	 * A disabled field is left out of the row's update.
	 */
	void setEnabled( boolean enabled );
}
