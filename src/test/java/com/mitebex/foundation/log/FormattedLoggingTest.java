/*
 * Checks FormattedLogging.format placeholder filling and structured arguments, and that logging
 * exceptions whose text contains braces does not fail.
 */
package com.mitebex.foundation.log;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormattedLoggingTest {

	@Test
	void argumentsFillPlaceholdersAndStructuredOnesAreAppended() {
		assertEquals("Adopt 3 orphaned events.", FormattedLogging.format("Adopt {0} orphaned events.", 3));
		// Braces with no arguments leave the text unchanged.
		assertEquals("{\"json\": 1}", FormattedLogging.format("{\"json\": 1}"));
		// With no placeholder a structured argument is appended as " key=value"; with one, v fills
		// it with the bare value.
		assertEquals("Deleted t numberRecords=5", FormattedLogging.format("Deleted t", StructuredArgument.keyValue("numberRecords", 5)));
		assertEquals("agent 9", FormattedLogging.format("agent {0}", StructuredArgument.v("agentId", 9)));
	}

	@Test
	void anExceptionWhoseTextHasABraceIsLoggedAsText() {
		FormattedLogging log = FormattedLogging.getLogger(FormattedLoggingTest.class);
		assertDoesNotThrow(() -> log.error(new IllegalStateException("bad { brace")));
		assertDoesNotThrow(() -> log.warn(new IllegalStateException("bad { brace")));
	}
}
