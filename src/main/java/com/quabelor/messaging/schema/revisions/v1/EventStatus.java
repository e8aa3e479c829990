/*
 * Four status values for an event: ACTIVE, CREATE, SUSPENDED and TERMINATED.
 */
package com.quabelor.messaging.schema.revisions.v1;

public enum EventStatus
{
    ACTIVE,
    CREATE,
    SUSPENDED,
    TERMINATED
}
