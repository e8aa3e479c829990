/*
 * Unchecked; thrown for a label without one name, a block statement fitting no open block, or a
 * duplicate label.
 */
package com.mitebex.foundation.interpreter.invoqscript.exceptions;

import com.mitebex.foundation.exceptions.FoundationRuntimeException;

/**
 * A script line cannot be parsed.
 */
public class FailedToParseScriptException extends FoundationRuntimeException {
	private static final long serialVersionUID = 1L;

	public FailedToParseScriptException(String message) {
		super(message);
	}
}
