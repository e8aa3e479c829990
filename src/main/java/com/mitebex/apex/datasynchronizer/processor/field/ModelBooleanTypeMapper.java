package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Maps a staged flag ("Y"/"N", "YES"/"NO", "TRUE"/"FALSE", "1"/"0", any case) to a model Boolean.
 */
public class ModelBooleanTypeMapper
{
	/**
	 * @return Boolean.TRUE or Boolean.FALSE; null for a blank value
	 * @throws AlarmPointInvalidArgumentException for any other value
	 */
	public Object toModelObject( String stagingValue )
	{
		// A blank value gives null rather than FALSE, so the property is left without a value.
		if( StringUtility.isEmptyString( stagingValue ) )
			return null;
		// Trimmed, so " y " is accepted. None of the accepted words has an i, so the locale of
		// toUpperCase does not matter.
		String value = stagingValue.trim().toUpperCase();
		if( value.equals( "Y" ) || value.equals( "YES" ) || value.equals( "TRUE" ) || value.equals( "1" ) )
			return Boolean.TRUE;
		if( value.equals( "N" ) || value.equals( "NO" ) || value.equals( "FALSE" ) || value.equals( "0" ) )
			return Boolean.FALSE;
		// The message shows the value as staged, untrimmed.
		throw new AlarmPointInvalidArgumentException( "Not a Y/N value: " + stagingValue );
	}
}
