package com.quabelor.messaging.schema.revisions.v3;

/**
 * The format of an EventMessage
 */
public enum MessageType {
    /**
     * Names must match the Avro enum symbols if converted by name.
     */
    SUBJECT_AND_BODY, TEXT, VOICE
}
