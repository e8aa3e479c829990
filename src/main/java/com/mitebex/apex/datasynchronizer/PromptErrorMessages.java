/*
 * Holds the data synchronizer's messages for its user; the usage text is built from
 * DataSynchronizerFlag tokens, so renaming a flag token changes the printed usage too.
 */
package com.mitebex.apex.datasynchronizer;

/**
 * Messages the data synchronizer prints for its user.
 */
public enum PromptErrorMessages
{
	/**
	 * The nested brackets show that a company name may be given only after a staging properties
	 * file.
	 */
	USAGE_MESSAGE( "Usage: DataSynchronizerImpl " + DataSynchronizerFlag.CONFIG_FILE_FLAG.getToken() + " CONFIG_FILE ["
			+ DataSynchronizerFlag.PROPERTIES_FILE.getToken() + " STAGING_PROPERTIES_FILE ["
			+ DataSynchronizerFlag.COMPANY_NAME_FLAG.getToken() + " COMPANY_NAME]]\n" ),
	NULL_PARAM( "A parameter has no value." ),
	INVALID_NUMBER_OF_PARAM( "Missing parameter: the configuration file is required." ),
	FAILED_TO_CONVERT_CONFIG( "Failed to convert the configuration file." ),
	FAILED_TO_PROCESS_CONFIG( "Failed to process the configuration file." );

	private final String message;

	PromptErrorMessages( String message )
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
