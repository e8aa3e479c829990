/*
 * Checks that InvoqScriptImpl.initialize parses an XML script document: identification attributes,
 * trimmed description, imports, and a preparse that records labels for jumps and the matching end
 * line of each block. document wraps any attribute string and script body in a minimal document;
 * IDENT supplies every attribute the parser requires.
 */
package com.mitebex.foundation.interpreter.invoqscript.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptDocumentException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptDocumentException;

import java.util.List;

import org.junit.jupiter.api.Test;

class InvoqScriptImplTest {

	private static String document(String identification, String script) {
		return "<invoqscript><identification " + identification + "><description> A demo </description></identification>"
				+ "<script>\n" + script + "</script><imports><import>java.util.Date</import></imports></invoqscript>";
	}

	private static final String IDENT = "id=\"s1\" version=\"1.0\" category=\"test\" name=\"demo\" runlevel=\"2\"";

	@Test
	void preparseFindsBlockAndJump() throws Exception {
		InvoqScriptImpl script = new InvoqScriptImpl();
		script.initialize(document(IDENT, "x = 1\nlabel again\nif x &lt; 3\n  x = x + 1\nendif\n"));

		assertTrue(script.isInitialized());
		assertEquals("demo", script.getName());
		assertEquals(2, script.getRunLevel());
		assertEquals("A demo", script.getDescription());
		assertEquals(List.of("java.util.Date"), script.getImportedClasses());
		assertEquals(2, script.getScriptLinesForJump().getLabelLine("again"));
		assertEquals("if", script.getScriptLinesForBlock().getScriptFunction(3));
		assertEquals(5, script.getScriptLinesForBlock().getNextBlockLine(3));
	}

	@Test
	void invalidDocumentsAreRefused() throws Exception {
		assertThrows(FailedToParseScriptDocumentException.class, () -> new InvoqScriptImpl().initialize("<other/>"));
		assertThrows(InvalidScriptDocumentException.class,
				() -> new InvoqScriptImpl().initialize(document("id=\"s1\" version=\"1\" category=\"c\"", "x = 1\n")));
		assertThrows(InvalidScriptDocumentException.class,
				() -> new InvoqScriptImpl().initialize(document(IDENT.replace("\"2\"", "\"high\""), "x = 1\n")));

		InvoqScriptImpl script = new InvoqScriptImpl();
		script.initialize(document(IDENT, "x = 1\n"));
		// A second initialize on the same instance is refused.
		assertThrows(InvalidScriptDocumentException.class, () -> script.initialize(document(IDENT, "x = 1\n")));
	}

	@Test
	void unmatchedBlocksAndDuplicateLabelsAreRefused() {
		FailedToParseScriptException unmatched = assertThrows(FailedToParseScriptException.class,
				() -> new InvoqScriptImpl().initialize(document(IDENT, "while x\nendif\n")));
		// The error names the line of the mismatched endif, not the opening while.
		assertTrue(unmatched.getMessage().contains("line 2"), unmatched.getMessage());
		assertThrows(FailedToParseScriptException.class,
				() -> new InvoqScriptImpl().initialize(document(IDENT, "label a\nx = 1\nlabel A\n")));
	}
}
