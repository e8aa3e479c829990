/*
 * Reads, saves and bulk-deletes voice messages and their recording resources through the current
 * Hibernate session, mixing HQL queries with native SQL on the voice_msgs table. Each message
 * depends on a scenario, event, REB scenario or response choice, identified by a dependency type
 * plus an id or phrase. deleteExpired removes messages whose dependency is gone, then removes
 * recording details that no message refers to any more. Runtime messages of type EVENT can be
 * looked up by phrase and later bound to an event id in bulk.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.VoiceMessageDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.foundation.log.LogProxy;

import java.util.List;

import org.hibernate.Query;
import org.springframework.dao.DataAccessException;

public class VoiceMessageDAOImpl extends GenericDAOImpl implements VoiceMessageDAO
{
	/** Select all VoiceMessageImpl */
	private static final String QUERY_VOICE_MESSAGE								= "FROM com.mitebex.apex.model.messaging.VoiceMessageImpl as alias ";

	/** Select requested VoiceMessageImpl */
	private static final String QUERY_VOICE_MESSAGE_BY_ID						= QUERY_VOICE_MESSAGE + " WHERE alias.id = :id";

	/** query to test if we already have this phrase for this organization */
	private static final String COUNT_QUERY_VOICE_MESSAGE_BY_PHRASE_ORGID		= "select count(alias.id) " + QUERY_VOICE_MESSAGE + " WHERE alias.phrase = :phrase and alias.orgId = :orgId";
	/**
	 * Matches a recording detail to an active event when the event carries a "resourceid" field in
	 * the "voicerecordings" domain whose value equals the detail id as text.
	 */
	private static final String VOICE_RECORDING_EVENTS_BY_PHRASE = 
					"select itemDetail \n" +
					"from ResourceItemDetailImpl itemDetail, \n" +
					"  EventImpl event \n" +
					"    inner join event.domain domain \n" +
					"    inner join event.eventCommodity commodity \n" +
					"    inner join commodity.data field \n" +
					"    inner join field.values value \n" +
					"where cast(itemDetail.id as string) = value \n" +
					"  and itemDetail.recordingPhrase = :phrase \n" +
					"  and domain.name = 'voicerecordings' \n" +
					"  and field.name = 'resourceid' \n" +
					"  and event.status = :activeStatus ";
	
	/**
	 * Matches application-domain messages of dependency type REBSCENARIO or EVENT. Only EVENT rows
	 * are re-pointed by the update below.
	 */
	private static final String QUERY_REB_VOICE_MESSAGE_BY_PHRASE	=
		QUERY_VOICE_MESSAGE + 
		" WHERE alias.domain = 'applications' and " +
		" alias.phrase = :phrase and" +
		" (alias.dependencyType = 'REBSCENARIO' or alias.dependencyType = 'EVENT')";

	private static final String UPDATE_EVENT_ID_FOR_REB_VOICE_MESSAGE =
		"UPDATE com.mitebex.apex.model.messaging.VoiceMessageImpl as alias " +
		" SET alias.dependencyId = :eventId" +
		" WHERE alias.domain = 'applications' and " +
		" alias.phrase in (:phrases) and" +
		" alias.dependencyType = 'EVENT'";

	private LogProxy logProxy = new LogProxy( getClass() );

	@Override
	public VoiceMessage attachVoiceMessage( VoiceMessage voiceMessage )
	{
		if ( voiceMessage == null )
		{
			throw new AlarmPointCouldNotSaveOrUpdateException(
					getLogProxy().format( LogMessages.INVALID_VMSG_PERSIST ) );
		}
		try
		{
			// If saveOrUpdate fails with a data access error, merge is tried instead.
			saveOrUpdate( voiceMessage );
		}
		catch(DataAccessException dae)
		{
			// The merged instance is returned, so callers must use the return value rather than
			// the object they passed in.
			voiceMessage = merge( voiceMessage );
		}
		
		return voiceMessage;

	}

	@Override
	public void persistVoiceMessage( VoiceMessage voiceMessage )
	{
		if ( voiceMessage == null )
		{
			throw new AlarmPointCouldNotSaveOrUpdateException(
					getLogProxy().format( LogMessages.INVALID_VMSG_PERSIST ) );
		}

		// The message itself is only checked for null. Pending session changes are flushed and the
		// session is cleared, so the message must already have been attached, for example through
		// attachVoiceMessage.
		flush();
		clear();
	}

	@Override
	public void deleteVoiceMessage( VoiceMessage voiceMessage )
	{
		delete( voiceMessage );
	}

	@Override
	public VoiceMessage getVoiceMessage(Long id) {
		Query query = getSession().createQuery( QUERY_VOICE_MESSAGE_BY_ID );
		query.setParameter( "id", id );
		
		// Hibernate's uniqueResult gives null when no row matches the id.
		return (VoiceMessage)query.uniqueResult();
	}
	
	/**
	 * Delete VoiceMessages which have no parent messages in the database.
	 * They belong to scenario, and event that aren't there any more.
	 */
	@Override
	public void deleteExpired()
	{
		//Get rid of voice messages for deleted scenarios
		String queryString =
			"delete from voice_msgs vm \n" +
			"where vm.depend_type = 'SCENARIO' \n" +
			"  and not exists (select 1 from scens sc where sc.scen_id = vm.depend_id and sc.deleted_id = -1) \n" +
			"  and (vm.when_created is null or (current_timestamp - vm.when_created) > interval '30 minutes') ";
		getSession().createSQLQuery( queryString ).executeUpdate();

		//Get rid of voice messages for deleted events
		queryString =
			"delete from voice_msgs vm \n" +
			"where vm.depend_type = 'EVENT' \n" +
			"  and not exists (select 1 from evs ev where ev.ev_id = vm.depend_id) \n" +
			"  and not exists (select 1 from evs_arc where ev_id = vm.depend_id) \n" +
			"  and (vm.when_created is null or (current_timestamp - vm.when_created) > interval '30 minutes') ";
		getSession().createSQLQuery( queryString ).executeUpdate();

		queryString =
				"delete from voice_msgs vm \n" +
				"where vm.depend_type = 'REBSCENARIO' \n" +
				"  and not exists (select 1 from reb_scenario_property_value pv where pv.rec_phrase = vm.phrase) \n" +
				"  and (vm.when_created is null or (current_timestamp - vm.when_created) > interval '30 minutes') ";
		getSession().createSQLQuery( queryString ).executeUpdate();

		queryString =
				"delete from voice_msgs vm \n" +
				"where vm.depend_type = 'REB_RESPONSE_CHOICE' \n" +
				"  and not exists (select 1 from response_choices rc where rc.rec_phrase = vm.phrase) \n" +
				"  and (vm.when_created is null or (current_timestamp - vm.when_created) > interval '30 minutes') ";
		getSession().createSQLQuery( queryString ).executeUpdate();
		
		// This runs after the message deletes above, so recordings whose last message was just
		// removed are caught in the same call. Only MESSAGE details and transient PHRASE details
		// are removed, matched by phrase and organization.
		String deleteOrphanRecs =
			"delete "
				+ "from ResourceItemDetailImpl detail "
				+ "where (detail.resourceItemType = 'MESSAGE' "
					+ "or (detail.resourceItemType = 'PHRASE' and detail.transient = 'Y')) "
				+ "  and not exists ("
				+ "     from VoiceMessageImpl message"
				+ "      where message.phrase = detail.recordingPhrase"
				+ "        and message.orgId = detail.orgId"
				+ "   ) ";
		getSession().createQuery( deleteOrphanRecs ).executeUpdate();
	}

	private LogProxy getLogProxy() {
		return logProxy;
	}

	@Override
	public long countVoiceMessagesForPhrase( String phrase, long orgId )
	{
		Query query = getSession().createQuery( COUNT_QUERY_VOICE_MESSAGE_BY_PHRASE_ORGID );
		query.setParameter( "phrase", phrase );
		query.setParameter( "orgId", orgId );
		Long result = (Long)query.uniqueResult();
		if ( result == null )
		{
			// A missing count is reported as 0 rather than null.
			return 0;
		}
		else
		{
			return result;
		}
	}
	
	@Override
	public boolean existsVoiceRecordingEvent( String phrase )
	{
		Query query = getSession().createQuery( VOICE_RECORDING_EVENTS_BY_PHRASE );
		query.setParameter( "phrase", phrase );
		query.setParameter( "activeStatus", EventStatus.ACTIVE );
		// Only the first row is needed, so the existence check stops at the first active event it
		// finds.
		return query.iterate().hasNext();
	}
	
	@Override
	public void deleteVoiceMessages( Scenario scenario )
	{
		// As a bulk HQL delete, this runs directly in the database rather than loading and
		// removing each entity through the session.
		getSession().createQuery( "delete from VoiceMessageImpl where dependencyType = 'SCENARIO' and dependencyId = :id" ).
			setParameter( "id", scenario.getId() ).
			executeUpdate();
	}

	@Override
	public VoiceMessage findRebScenarioOrRuntimeVoiceMessageByPhrase(String phrase)
	{
		// The query fetches at most one row, so when several messages share the phrase, which one
		// is returned is not defined by this query.
		Query query = getSession().createQuery( QUERY_REB_VOICE_MESSAGE_BY_PHRASE ).
				setParameter( "phrase", phrase ).
				setFetchSize( 1 ).
				setMaxResults( 1 );

		return HibernateCastUtil.listFirst( query, null );
	}

	@Override
	public void updateEventIdForRuntimeVoiceMessages( long eventId, List<String> phrases )
	{
		Query query = getSession().createQuery( UPDATE_EVENT_ID_FOR_REB_VOICE_MESSAGE );
		query.setParameter( "eventId", eventId );
		// Only EVENT-type application messages whose phrase is in the list get the new dependency
		// id. Their REBSCENARIO counterparts keep theirs.
		query.setParameterList( "phrases", phrases );
		query.executeUpdate();
	}

}
