package com.mitebex.apex.model.messaging;

/** A recorded voice message that an event plays to its recipients. */
public interface VoiceMessage {

    long getId();
}
