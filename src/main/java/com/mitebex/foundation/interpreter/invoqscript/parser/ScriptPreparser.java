package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Looks at one script line ahead of execution: a line that starts with a block keyword (if,
 * elseif, else, endif, while, endwhile, for, endfor) or with <code>label NAME</code> yields that
 * keyword as its action, and a label its name as the evaluated variable. Any other line (a
 * statement, or a comment starting with # or //) has no action.
 */
public class ScriptPreparser {
	private static final List<String> BLOCK_KEYWORDS =
			Arrays.asList("if", "elseif", "else", "endif", "while", "endwhile", "for", "endfor");

	/**
	 * The setter keeps the list it is given, not a copy.
	 */
	private List<String> importedClasses = new ArrayList<>();
	private String resultAction;
	private String evalVariable;

	public void setImportedClasses(List<String> importedClasses) {
		this.importedClasses = importedClasses;
	}

	public List<String> getImportedClasses() {
		return importedClasses;
	}

	/**
	 * @throws FailedToParseScriptException for a label without a single name
	 */
	public void parseLine(String line) {
		// Reset first so that nothing from the previous line is left on a line without an action.
		resultAction = "";
		evalVariable = null;
		String trimmed = line.trim();
		// Checked before splitting, so "# if" is a comment and not an if.
		if (trimmed.startsWith("#") || trimmed.startsWith("//")) {
			return;
		}
		// At most two parts, split at whitespace or '(', so "if(x > 1)" yields "if" and the rest
		// stays whole.
		String[] words = trimmed.split("[\\s(]+", 2);
		// Keywords ignore case: "ENDIF" counts as "endif". A blank line yields "" and no action.
		String keyword = words[0].toLowerCase();
		if (keyword.equals("label")) {
			// "label a b" fails because the name part "a b" is not one word.
			if (words.length < 2 || !words[1].trim().matches("\\w+")) {
				throw new FailedToParseScriptException("A label needs one name");
			}
			resultAction = keyword;
			evalVariable = words[1].trim();
		} else if (BLOCK_KEYWORDS.contains(keyword)) {
			resultAction = keyword;
		}
	}

	/**
	 * @return the action of the last line parsed, empty if it has none
	 */
	public String getResultAction() {
		return resultAction;
	}

	/**
	 * @return the name of the label on the last line parsed
	 */
	public String getEvalVariable() {
		return evalVariable;
	}
}
