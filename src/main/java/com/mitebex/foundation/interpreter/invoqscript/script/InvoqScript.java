/*
 * Contract of a script read from an <invoqscript> document: its identification, run level and
 * execution lines, plus block and jump tables made from them.
 */
package com.mitebex.foundation.interpreter.invoqscript.script;

import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptDocumentException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptDocumentException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptLinesForBlock;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptLinesForJump;

import java.io.FileReader;
import java.util.List;

/**
 * A script loaded from an &lt;invoqscript&gt; document and pre-parsed into its block and jump
 * tables.
 */
public interface InvoqScript {

	/**
	 * Reads XML text, as setScript reads a reader; an unreadable document, or one lacking content
	 * or loaded twice, raises the matching checked exception.
	 */
	void initialize(String xmlString) throws FailedToParseScriptDocumentException, InvalidScriptDocumentException;

	void setScript(FileReader fileReader) throws FailedToParseScriptDocumentException, InvalidScriptDocumentException;

	void setScriptId(String scriptId);

	String getScriptId();

	void setVersion(String version);

	String getVersion();

	void setCategory(String category);

	String getCategory();

	void setName(String name);

	String getName();

	void setDescription(String description);

	String getDescription();

	void setExecutionScript(List<String> executionScript);

	int getRunLevel();

	void setRunLevel(int runlevel);

	/**
	 * The block table maps each block statement's line to the line continuing its block; the jump
	 * table maps label names to lines.
	 */
	ScriptLinesForBlock getScriptLinesForBlock();

	ScriptLinesForJump getScriptLinesForJump();

	boolean isInitialized();

	String getPackage();
}
