package com.mitebex.foundation.interpreter.invoqscript.exceptions;

/**
 * The script document lacks required content or is loaded twice.
 */
public class InvalidScriptDocumentException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so a caller must handle it.
	 */
	public InvalidScriptDocumentException(String message) {
		super(message);
	}
}
