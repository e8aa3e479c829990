package com.mitebex.apex.datasynchronizer;

/**
 * The command-line flags of the data synchronizer; each is followed by its value.
 */
public enum DataSynchronizerFlag
{
	CONFIG_FILE_FLAG( "-c", "configuration file" ),
	PROPERTIES_FILE( "-p", "staging area properties file" ),
	COMPANY_NAME_FLAG( "-n", "company name" ),
	/** Any token that names no flag; never valid. */
	INVALID_FLAG( null, "unknown flag" );

	private final String token;
	private final String description;

	DataSynchronizerFlag( String token, String description )
	{
		this.token = token;
		this.description = description;
	}

	public boolean isType( String token )
	{
		// The match is case-insensitive, so -C matches as well. INVALID_FLAG's null token matches
		// nothing.
		return this.token != null && this.token.equalsIgnoreCase( token );
	}

	/**
	 * A value is valid when it is given and is not itself a flag (a flag with no value is stored
	 * with its own token as value).
	 */
	public boolean isValid( String value )
	{
		// A value beginning with '-' is taken for a flag, so values starting with a dash are
		// rejected. INVALID_FLAG rejects every value.
		return this != INVALID_FLAG && value != null && !value.isEmpty() && value.charAt( 0 ) != '-';
	}

	public String getToken()
	{
		return token;
	}

	public String getDescription()
	{
		return description;
	}
}
