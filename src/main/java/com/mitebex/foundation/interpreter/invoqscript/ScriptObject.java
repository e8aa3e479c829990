package com.mitebex.foundation.interpreter.invoqscript;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** The named variables (numbers and strings) a script works with. */
public class ScriptObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A later create with the same name replaces the value, even across number and string.
	 */
	private final Map<String, Object> variables = new HashMap<String, Object>();

	public void createVariable(String name, long value) {
		variables.put(name, value);
	}

	public void createStrVariable(String name, String value) {
		// A null value still makes variableExists true, while getStringValue returns null.
		variables.put(name, value);
	}

	public boolean variableExists(String name) {
		return variables.containsKey(name);
	}

	/** The variable's value as text, or null when there is no such variable. */
	public String getStringValue(String name) {
		Object value = variables.get(name);
		// Numbers come back as decimal text, so 42 gives "42".
		return value == null ? null : value.toString();
	}
}
