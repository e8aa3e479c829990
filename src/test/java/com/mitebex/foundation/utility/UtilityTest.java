/*
 * Checks LineTokenizer quoting, DateUtil whole-period counts and MRUTable eviction.
 */
package com.mitebex.foundation.utility;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class UtilityTest {

	@Test
	void lineTokenizerKeepsQuotedSeparatorsAndEmptyFields() {
		// The quoted comma stays in its field, doubled quotes become one, and the trailing comma
		// adds an empty field.
		assertArrayEquals(new String[] {"a", "b, c", "say \"hi\"", ""},
				new LineTokenizer().getTokens("a,\"b, c\",\"say \"\"hi\"\"\","));
	}

	@Test
	void periodsCountOnlyWholeDaysAndMonths() {
		TimeZone zone = TimeZone.getTimeZone("America/New_York");
		Calendar from = new GregorianCalendar(zone);
		from.set(2024, Calendar.JANUARY, 31, 10, 0, 0);
		Calendar to = new GregorianCalendar(zone);
		to.set(2024, Calendar.MARCH, 30, 9, 0, 0);
		// From Jan 31 10:00, Mar 30 09:00 is short of two whole months while Mar 31 10:00 reaches
		// them.
		assertEquals(1, DateUtil.getMonthPeriodDiff(from, to));
		to.set(2024, Calendar.MARCH, 31, 10, 0, 0);
		assertEquals(2, DateUtil.getMonthPeriodDiff(from, to));
		// across the daylight-saving change of 10 March
		to.set(2024, Calendar.MARCH, 11, 10, 0, 0);
		// 29 days to Feb 29 plus 11 gives 40, though the elapsed time is one hour less.
		assertEquals(40, DateUtil.getDayPeriodDiff(from, to));
	}

	@Test
	void mruTableForgetsTheLeastRecentlyUsedKey() {
		MRUTable table = new MRUTable(2);
		assertTrue(table.touch(1L));
		assertTrue(table.touch(2L));
		assertFalse(table.touch(1L));
		// touch returns true for a key not held; re-touching 1 left 2 least recent, so 3 evicts 2
		// and 2 is new again.
		assertTrue(table.touch(3L));
		assertTrue(table.touch(2L));
	}
}
