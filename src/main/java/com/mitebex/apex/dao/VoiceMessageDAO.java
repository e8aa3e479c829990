/*
 * Declares the data-access contract for VoiceMessage records: fetch by a Long id, attach, persist
 * and delete, counts and existence checks by phrase, bulk delete by Scenario, event id updates for
 * a list of phrases, and a no-argument deleteExpired.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.VoiceMessage;

import java.util.List;

public interface VoiceMessageDAO {


    public VoiceMessage attachVoiceMessage(VoiceMessage voiceMessage);

    public void persistVoiceMessage(VoiceMessage vm);

    public void deleteVoiceMessage(VoiceMessage voiceMessage);

    /**
     * The id is a boxed Long, so a null id compiles.
     */
    public VoiceMessage getVoiceMessage(Long onCallMessagingScenarioId);

    public long countVoiceMessagesForPhrase(String phrase, long phraseCompanyId);

    public boolean existsVoiceRecordingEvent(String voicePhrase);

    public void deleteVoiceMessages(Scenario scenario);

    public VoiceMessage findRebScenarioOrRuntimeVoiceMessageByPhrase(String phrase);

    void updateEventIdForRuntimeVoiceMessages(long eventId, List<String> vmPhrases);

    public void deleteExpired();
}
