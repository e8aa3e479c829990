package com.mitebex.apex.datasynchronizer.processor.field;

/**
 * A field optional when the row creates its object: a blank staged value is left out for a new
 * object and clears the property of an existing one.
 */
public class NewOptionalStagingFieldStrategy implements StagingFieldStrategy
{
	@Override
	public boolean isBlankApplied( boolean newObject )
	{
		// A blank value is skipped when the row creates the object and clears the property when it
		// updates one.
		return !newObject;
	}
}
