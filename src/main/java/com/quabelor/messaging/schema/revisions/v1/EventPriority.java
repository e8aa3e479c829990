/*
 * Three priority levels for an event, declared from LOW to HIGH.
 */
package com.quabelor.messaging.schema.revisions.v1;

public enum EventPriority {

    LOW,
    MEDIUM,
    HIGH
}
