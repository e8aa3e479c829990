/*
 * Kinds of conference that a ConferenceReference can point to.
 */
package com.quabelor.messaging.schema.revisions.v1;

public enum ConferenceType {
    BRIDGE,
    EXTERNAL
}
