package com.mitebex.foundation.interpreter.invoqscript.exceptions;

/**
 * The script document cannot be read or parsed.
 */
public class FailedToParseScriptDocumentException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, unlike the foundation's runtime exceptions.
	 */
	public FailedToParseScriptDocumentException(String message) {
		super(message);
	}
}
