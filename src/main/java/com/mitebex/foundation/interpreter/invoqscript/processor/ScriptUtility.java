package com.mitebex.foundation.interpreter.invoqscript.processor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Script text helpers.
 */
public class ScriptUtility {

	/**
	 * @return the script's lines, in order; line n of the script is at index n - 1. Leading and
	 *         trailing blank lines (around the text of the script element) are dropped.
	 */
	public ArrayList<String> scriptStringToArray(String script) {
		// Example: "\n  a\n b\n  " gives "  a\n b"; the first line keeps its indentation.
		String text = script.replaceAll("^\\s*\\R", "").replaceAll("\\R\\s*$", "");
		// Whitespace-only text gives no lines.
		if (text.trim().isEmpty()) {
			return new ArrayList<String>();
		}
		// Limit -1 keeps the empty lines inside, so later lines keep their numbers.
		return new ArrayList<String>(Arrays.asList(text.split("\\R", -1)));
	}
}
