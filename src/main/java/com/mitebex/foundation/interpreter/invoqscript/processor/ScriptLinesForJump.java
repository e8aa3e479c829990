package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;

import java.util.HashMap;
import java.util.Map;

/**
 * The jump table of a script: the line of each label, by name (ignoring case).
 */
public class ScriptLinesForJump {
	private final Map<String, Integer> labels = new HashMap<>();
	/**
	 * Null until setBlockLines is called.
	 */
	private ScriptLinesForBlock blockLines;

	public void setBlockLines(ScriptLinesForBlock blockLines) {
		this.blockLines = blockLines;
	}

	/**
	 * @return the block table of the same script
	 */
	public ScriptLinesForBlock getBlockLines() {
		return blockLines;
	}

	/**
	 * @throws FailedToParseScriptException if the script already has a label of that name
	 */
	public void addLabel(int lineNumber, String label) {
		// putIfAbsent keeps the first line; names ignore case, so "Start" and "START" clash.
		if (labels.putIfAbsent(label.toLowerCase(), lineNumber) != null) {
			throw new FailedToParseScriptException("Duplicate label " + label + " at line " + lineNumber);
		}
	}

	/**
	 * @return the line of the label, or -1 if the script has no such label
	 */
	public int getLabelLine(String label) {
		// Lookup ignores case, as addLabel does.
		Integer line = labels.get(label.toLowerCase());
		return line == null ? -1 : line;
	}
}
