/*
 * Plain enum of rotation types, with NONE meaning no rotation.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum RotationType
{
    NONE,
    EVENT,
    SCHEDULE,
    SHIFT
}
