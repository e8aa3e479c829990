/*
 * Holds the mode values stored in ShiftRecurrenceEnd.endBy and written through getGenericEnum.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum ShiftRecurrenceEndBy {
    NEVER,
    DATE,
    REPETITIONS
}
