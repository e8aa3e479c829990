package com.mitebex.apex.model.messaging;

/**
 * A recorded voice message of a scenario or an event (persisted as VoiceMessageImpl).
 */
public interface VoiceMessage {
}
