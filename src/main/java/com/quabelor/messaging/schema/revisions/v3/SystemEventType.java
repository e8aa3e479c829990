/*
 * Named kinds of system-triggered events, for use as a fixed set of type values.
 */
package com.quabelor.messaging.schema.revisions.v3;

/**
 * System Event Types
 */
public enum SystemEventType {
    DEVICE_VALIDATION,
    FORGOT_MY_PASSWORD,
    EPIC_NOTIFICATION,
    ON_CALL_START_SHIFT,
    SUPERVISOR_RESET,
    TEMP_REPLACEMENT,
    TEMP_REPLACEMENT_SUP,
    SYSTEM_MESSAGE
}
