package com.mitebex.apex.datasynchronizer.processor.field;

/**
 * An optional field: a blank staged value never changes the model property.
 */
public class OptionalStagingFieldStrategy implements StagingFieldStrategy
{
	@Override
	public boolean isBlankApplied( boolean newObject )
	{
		// Only a non-blank value changes the property, even for an existing object.
		return false;
	}
}
