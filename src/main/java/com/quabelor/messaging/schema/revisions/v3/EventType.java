package com.quabelor.messaging.schema.revisions.v3;

/**
 * The type of an Event.
 */
public enum EventType {
    /**
     * Order and names matter if values are mapped by name or ordinal to an Avro enum.
     */
    USER, SYSTEM
}
