package com.mitebex.apex.model.messaging;

/**
 * A recorded voice message, such as a recorded phrase of a scenario or an event's runtime recording.
 */
public interface VoiceMessage {
}
