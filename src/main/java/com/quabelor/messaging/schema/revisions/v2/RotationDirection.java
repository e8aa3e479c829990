/*
 * Plain enum of the two rotation directions this schema can hold.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum RotationDirection
{
    SECOND_TO_FIRST,
    LAST_TO_FIRST
}
