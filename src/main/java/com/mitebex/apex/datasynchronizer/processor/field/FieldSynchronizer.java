package com.mitebex.apex.datasynchronizer.processor.field;

/**
 * Carries one staging field's value to its model property.
 */
public interface FieldSynchronizer
{
	String getStageFieldValue();

	/**
	 * Holds the value of the row being synchronized.
	 */
	void setStageFieldValue( String stageFieldValue );

	void setStageFieldName( String stageFieldName );

	/**
	 * @return the partner's property that takes the staged value; null for a field no property takes
	 */
	String getModelPropertyName();

	/**
	 * @return the strategy for a blank staged value; null when a blank value is applied
	 */
	StagingFieldStrategy getStagingFieldStrategy();

	/**
	 * Fills a blank staged value with the field's default.
	 */
	FieldDefaulter getFieldDefaulter();

	boolean isEnabled();

	/**
	 * A disabled field is left out of the row's update.
	 */
	void setEnabled( boolean enabled );
}
