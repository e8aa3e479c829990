/*
 * Modes for ending a recurrence: never, on a date, or after repetitions.
 */
package com.quabelor.messaging.schema.revisions.v1;

public enum RecurrenceEndBy {NEVER, DATE, REPETITIONS}
