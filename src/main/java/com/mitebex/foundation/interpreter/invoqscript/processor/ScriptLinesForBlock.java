package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The block table of a script: the line of each block statement (if, elseif, else, endif, while,
 * endwhile, for, endfor), and for each one the line of the statement that follows it in its block
 * (if to elseif/else/endif, else to endif, while to endwhile ...).
 */
public class ScriptLinesForBlock {
	private final Map<Integer, String> functions = new HashMap<>();
	private final Map<Integer, Integer> next = new HashMap<>();
	/**
	 * The lines of the open blocks, innermost on top. Lines must be added in script order.
	 */
	private final Deque<Integer> open = new ArrayDeque<>();

	/**
	 * Records the block statement at the line.
	 *
	 * @throws FailedToParseScriptException if it does not fit the blocks open at that line
	 */
	public void addScriptFunction(int lineNumber, String function) {
		// Stored lower-cased, so getScriptFunction returns "if" for "IF".
		String action = function.toLowerCase();
		functions.put(lineNumber, action);
		if (action.equals("if") || action.equals("while") || action.equals("for")) {
			open.push(lineNumber);
			return;
		}
		boolean closes = action.startsWith("end");
		// An end statement closes its own keyword; else and elseif continue an if.
		String opener = closes ? action.substring(3) : "if";
		// The top may be the opener itself, or, for an if, one of its else or elseif branches.
		if (open.isEmpty() || !functions.get(open.peek()).equals(opener) && !isBranchOf(open.peek(), opener)) {
			throw new FailedToParseScriptException(action + " without " + opener + " at line " + lineNumber);
		}
		// Example: if at 3, else at 7, endif at 9 links 3 to 7 and 7 to 9.
		int previous = open.pop();
		next.put(previous, lineNumber);
		if (!closes) {
			// A branch stays open so that the next statement of its block is linked to it.
			open.push(lineNumber);
		}
	}

	private boolean isBranchOf(int line, String opener) {
		return opener.equals("if") && (functions.get(line).equals("else") || functions.get(line).equals("elseif"));
	}

	/**
	 * @return the block statement at the line, or null
	 */
	public String getScriptFunction(int lineNumber) {
		return functions.get(lineNumber);
	}

	/**
	 * @return the line of the statement that continues the block of the statement at the line, or
	 *         -1 if there is none (yet)
	 */
	public int getNextBlockLine(int lineNumber) {
		Integer line = next.get(lineNumber);
		// -1 also for a line holding no block statement.
		return line == null ? -1 : line;
	}
}
