/*
 * Enumerates nine response action constants; their declaration order fixes each constant's
 * ordinal.
 */
package com.quabelor.messaging.schema.revisions.v1;

public enum ResponseAction {
    RECORD_RESPONSE,
    ASSIGN_TO_USER,
    STOP_NOTIFYING_USER,
    ESCALATE,
    END,
    INVALID_RESPONSE,
    STOP_NOTIFYING_TARGET,
    COUNT_RESPONSE,
    OMIT_RESPONSE_COUNT
}
