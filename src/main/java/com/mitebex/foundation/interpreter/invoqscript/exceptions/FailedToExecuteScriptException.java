/*
 * Unchecked exception for a script that cannot run; its one message-only constructor makes
 * isConsumptionThrowable return false.
 */
package com.mitebex.foundation.interpreter.invoqscript.exceptions;

import com.mitebex.foundation.exceptions.FoundationRuntimeException;

/**
 * A script cannot be executed.
 */
public class FailedToExecuteScriptException extends FoundationRuntimeException {
	private static final long serialVersionUID = 1L;

	public FailedToExecuteScriptException(String message) {
		super(message);
	}
}
