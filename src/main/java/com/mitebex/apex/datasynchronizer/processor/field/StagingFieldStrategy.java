package com.mitebex.apex.datasynchronizer.processor.field;

/**
 * Decides whether a blank staged value is applied to the model property of its field.
 */
public interface StagingFieldStrategy
{
	/**
	 * @param newObject whether the row creates its partner object
	 * @return true to apply the blank value (clearing the property), false to leave the property as it is
	 */
	boolean isBlankApplied( boolean newObject );
}
