package com.mitebex.apex.model.messaging;

/**
 * An organization's settings for voice calls.
 */
public interface OrgVoiceCallConfig {
}
