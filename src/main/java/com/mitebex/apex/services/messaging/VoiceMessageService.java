/*
 * Declares the voice message operations: attaching, persisting and deleting one message or all of
 * a scenario's, lookups by id, phrase or event, setting an event id on runtime messages, and
 * removing expired ones.
 */
package com.mitebex.apex.services.messaging;

import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.VoiceMessage;

import java.util.List;

public interface VoiceMessageService
{
	public VoiceMessage attachVoiceMessage(VoiceMessage vm);

	public void persistVoiceMessage(VoiceMessage vm);

	public void deleteVoiceMessage(VoiceMessage vm);

	public void deleteVoiceMessages(Scenario scenario);

	public VoiceMessage getVoiceMessage(Long voiceMessageId);

	public long countVoiceMessagesForPhrase(String uuid, long orgId);

	public boolean existsVoiceRecordingEvent(String eventUuid);

	public VoiceMessage findRebScenarioOrRuntimeVoiceMessageByPhrase(String phraseUuid);

	public void updateEventIdForRuntimeVoiceMessages(long eventId, List<String> runtimeVoiceMessageIds);

    void deleteExpired();
}
