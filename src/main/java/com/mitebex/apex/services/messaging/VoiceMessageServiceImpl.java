/*
 * Implements the voice message service by passing every call, with its arguments and result
 * unchanged, to an injected VoiceMessageDAO. The service adds no checks, copying or logic of its
 * own. The DAO must be set through setVoiceMessageDAO before any method runs, because each method
 * dereferences it.
 */
package com.mitebex.apex.services.messaging;

import com.mitebex.apex.dao.VoiceMessageDAO;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.VoiceMessage;

import java.util.List;

public class VoiceMessageServiceImpl implements VoiceMessageService
{
	/**
	 * Set only through setVoiceMessageDAO and null until then, so every delegating method fails
	 * with a NullPointerException before injection.
	 */
	private VoiceMessageDAO voiceMessageDAO;

	@Override
	public VoiceMessage attachVoiceMessage(VoiceMessage vm)
	{
		// Returns exactly what the DAO returns, with no handling of a null or unknown message at
		// this layer.
		return getVoiceMessageDAO().attachVoiceMessage(vm);
	}

	@Override
	public void persistVoiceMessage(VoiceMessage vm)
	{
		getVoiceMessageDAO().persistVoiceMessage(vm);
	}

	@Override
	public void deleteVoiceMessage(VoiceMessage vm)
	{
		getVoiceMessageDAO().deleteVoiceMessage(vm);
	}

	@Override
	public void deleteVoiceMessages(Scenario scenario)
	{
		getVoiceMessageDAO().deleteVoiceMessages(scenario);
	}

	@Override
	public VoiceMessage getVoiceMessage(Long voiceMessageId)
	{
		return getVoiceMessageDAO().getVoiceMessage(voiceMessageId);
	}

	public VoiceMessageDAO getVoiceMessageDAO()
	{
		return voiceMessageDAO;
	}

	public void setVoiceMessageDAO(VoiceMessageDAO voiceMessageDAO)
	{
		this.voiceMessageDAO = voiceMessageDAO;
	}

	@Override
	public long countVoiceMessagesForPhrase(String uuid, long orgId)
	{
		return getVoiceMessageDAO().countVoiceMessagesForPhrase(uuid, orgId);
	}

	@Override
	public boolean existsVoiceRecordingEvent(String uuid)
	{
		return getVoiceMessageDAO().existsVoiceRecordingEvent(uuid);
	}

	@Override
	public VoiceMessage findRebScenarioOrRuntimeVoiceMessageByPhrase(String phraseUuid)
	{
		return getVoiceMessageDAO().findRebScenarioOrRuntimeVoiceMessageByPhrase(phraseUuid);
	}

	@Override
	public void updateEventIdForRuntimeVoiceMessages(long eventId, List<String> runtimeVoiceMessageIds)
	{
		// The id list goes to the DAO as given, so empty or duplicate ids are the DAO's concern.
		getVoiceMessageDAO().updateEventIdForRuntimeVoiceMessages(eventId, runtimeVoiceMessageIds);
	}

	@Override
	public void deleteExpired()
	{
		// Reads the field directly instead of calling getVoiceMessageDAO, so a subclass that
		// overrides that getter does not change this call.
		voiceMessageDAO.deleteExpired();
	}
}
