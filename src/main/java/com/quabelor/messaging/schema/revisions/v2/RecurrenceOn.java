/*
 * Two constants, DATE_OF_MONTH and DAY_OF_WEEK, with no behaviour of their own.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum RecurrenceOn {
	DATE_OF_MONTH,
	DAY_OF_WEEK
}
