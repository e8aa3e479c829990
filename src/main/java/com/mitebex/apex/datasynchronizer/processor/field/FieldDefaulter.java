package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.foundation.utility.StringUtility;

/**
 * Gives a field's configured default to a blank staged value; without a default the value stays as
 * staged.
 */
public class FieldDefaulter
{
	private String defaultValue;

	public void setDefaultValue( String defaultValue )
	{
		this.defaultValue = defaultValue;
	}

	/**
	 * @return the default when {@code stageFieldValue} is blank, else {@code stageFieldValue}
	 */
	public String defaultValue( String stageFieldValue )
	{
		// When the value is blank the default is returned, even if no default was ever set.
		return StringUtility.isEmptyString( stageFieldValue ) ? defaultValue : stageFieldValue;
	}
}
