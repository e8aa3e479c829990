/*
 * Finds xagents that have stayed disconnected past a threshold and have not yet been notified, and
 * sends one notification per agent to its monitoring recipients. One query loads the agents. A
 * second query builds, per organization, a pair of instance and trigger URLs from the message
 * panel of that org's system notification application. Each agent then has its monitor recipients
 * loaded, handed to the producer, and is stamped as notified. Every query uses the session
 * factory's current session, so callers need a Hibernate session bound to the running context.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.StructuredArgument;
import com.mitebex.foundation.utility.URLUtility;
import com.quabelor.reb.services.deploy.ApplicationDeployConstants;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.SessionFactory;

public class XAgentNotificationServiceImpl implements XAgentNotificationService
{
	static final String API_KEY = "<API_KEY>";
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(XAgentNotificationServiceImpl.class);

	private SessionFactory sessionFactory;
	private XAgentNotificationProducer xAgentNotificationProducer;
	private CompanyConstantService companyConstantService;
	/**
	 * Defaults to 5 * 60 * 1000 = 300000 ms, which is five minutes; the setter can replace it.
	 */
	private long agentDisconnectThresholdMS = 5 * 60 * 1000;

	@Override
	public void notifyAgentsDisconnected()
	{
		// With now = T and the default threshold, only agents disconnected before T - 300000 ms
		// qualify, so a short drop that recovers within five minutes is not reported.
		Date disconnectTime = new Date(System.currentTimeMillis() - agentDisconnectThresholdMS);

		//Fetch not-yet-notified, disconnected agents
		List<Object[]> results = sessionFactory
				.getCurrentSession()
				.createSQLQuery(
						"SELECT TEXT(uuid), friendly_name, ipaddress, org_id FROM xagents" +
								" WHERE disconnected_notification_time IS NULL AND disconnected_time < :disconnectTime")
				.setParameter("disconnectTime", disconnectTime)
				.list();

		// Returning here skips the org lookup, which would otherwise run with an empty org id
		// list.
		if (results.isEmpty())
		{
			return;
		}

		// Built once for the whole batch, so each org's URLs are resolved a single time no matter
		// how many of its agents dropped.
		Map<Long, Pair<String, String>> eventUrlsByOrgs = getNotificationUrlsByOrgs(results);

		// Agents are handled one by one, so a failure for one agent is logged inside
		// notifyRecipients and does not stop the others.
		results.forEach(r -> processDisconnectedAgent(r, eventUrlsByOrgs));
	}

	private Map<Long, Pair<String, String>> getNotificationUrlsByOrgs(List<Object[]> disconnectedAgents)
	{
		// Column 3 of each agent row is its org id, and several agents may share one org, so the
		// IN list can hold duplicates.
		List<Object[]> list = sessionFactory
				.getCurrentSession()
				.createSQLQuery(
						"SELECT mp.uuid, app.org_id FROM message_panel mp " +
								"INNER JOIN application app ON mp.application_id = app.application_id " +
								"WHERE app.name = 'quabeLor Agent Notifications' AND app.type = 'SYSTEM' AND app.org_id in (:orgIds)")
				.setParameterList("orgIds", disconnectedAgents.stream().map(a -> new Long(a[3].toString())).toArray())
				.list();


		return mapResultToMap(list);
	}

	private Map<Long, Pair<String, String>> mapResultToMap(List<Object[]> list)
	{
		// HashMap keeps the null URLs of orgs whose trigger URL could not be built
		Map<Long, Pair<String, String>> urlsByOrg = new HashMap<>();
		// If an org has several matching panels, each put overwrites the last, so the final row
		// wins.
		list.forEach(r -> urlsByOrg.put(
				new Long(r[1].toString()),
				createTriggerUrl(new Long(r[1].toString()), r[0].toString())));
		return urlsByOrg;
	}

	private Pair<String, String> createTriggerUrl(Long orgId, String panelUuid)
	{
		// The org's web server URL constant is the base for both URLs in the pair.
		String webServerUrl = companyConstantService.getConstantValue(orgId.longValue(), ConstantKey.WEBSERVERURL);

		try
		{
			String instance = URLUtility.encodePath(webServerUrl);
			// The trigger is the deployed-form URL pattern filled with the host part of the web
			// server URL and the panel uuid, then path-encoded as UTF-8.
			String trigger = URLUtility.encodePath(
					String.format(
							ApplicationDeployConstants.DEFAULT_REST_DEPLOYED_FORM_URL_PATTERN,
							new URI(webServerUrl).getHost(),
							panelUuid),
					"UTF-8"
			);
			return ImmutablePair.of(instance, trigger);
		}
		catch (URISyntaxException | RuntimeException e)
		{
			// Any failure, including a missing web server URL that makes the URI constructor
			// throw, is logged, and null is stored for that org.
			LOGGER.warn(e);
			return null;
		}
	}

	private void processDisconnectedAgent(Object[] agentResult, Map<Long, Pair<String, String>> notificationUrlsByOrgs)
	{

		// Columns are the uuid as text, the friendly name, which becomes "" when null, and the IP
		// address.
		AgentInfo agentInfo = new AgentInfo(
				agentResult[0].toString(),
				agentResult[1] == null ? "" : agentResult[1].toString(),
				agentResult[2].toString());

		//Fetch notifiable monitors
		List<Object[]> monitorResults = sessionFactory
				.getCurrentSession()
				.createSQLQuery("SELECT r.target_name, odn.name AS device_name" +
						" FROM xagents_monitors m" +
						" JOIN recipients r ON m.recipient_id = r.recipient_id" +
						" LEFT JOIN org_dvc_names odn ON r.org_dvc_name_id = odn.org_dvc_name_id" +
						" WHERE m.xagent_uuid = UUID(:agentId) AND r.deleted_id = -1")
				.setParameter("agentId", agentInfo.getId())
				.list();

		// Column 3 is cast to BigInteger here. Map.get gives null both for an org without a panel
		// and for one whose URLs failed, so the producer can receive null URLs.
		notifyRecipients(agentInfo, monitorResults, notificationUrlsByOrgs.get(((BigInteger) agentResult[3]).longValue()));
	}

	private void updateAgent(String agentId)
	{
		Date notificationTime = new Date(System.currentTimeMillis());

		// Setting disconnected_notification_time removes the agent from the query in
		// notifyAgentsDisconnected, so it is notified only once per disconnection.
		sessionFactory
				.getCurrentSession()
				.createSQLQuery(
						"UPDATE xagents SET disconnected_notification_time = :notificationTime" +
								" WHERE uuid = UUID(:agentId)")
				.setParameter("notificationTime", notificationTime)
				.setParameter("agentId", agentId)
				.executeUpdate();
	}


	private void notifyRecipients(AgentInfo agentInfo, List<Object[]> monitorResults, Pair<String, String> notificationUrls)
	{
		try
		{
			xAgentNotificationProducer.createAndSendNotifications(
					agentInfo,
					monitorResults.stream().map(this::getMonitorTargetName).collect(Collectors.toList()),
					notificationUrls
			);
			// Runs only after the producer returns, so a failed send leaves the agent unstamped
			// and it is picked up again on the next run.
			updateAgent(agentInfo.getId());
		}
		catch (RuntimeException e)
		{
			LOGGER.warn(
					"Failed reset disconnected agent last disconnected time",
					StructuredArgument.v("agentId", agentInfo.getId()),
					e
			);
		}
	}

	private String getMonitorTargetName(Object[] arrs)
	{
		// A recipient "ops" with device name "Email" gives "ops|Email", while a recipient with no
		// device from the left join gives just "ops".
		return arrs[1] == null ? arrs[0].toString() : arrs[0].toString() + "|" + arrs[1].toString();
	}

	public void setSessionFactory(SessionFactory sessionFactory)
	{
		this.sessionFactory = sessionFactory;
	}

	public void setAgentDisconnectThresholdMS(long agentDisconnectThresholdMS)
	{
		this.agentDisconnectThresholdMS = agentDisconnectThresholdMS;
	}

	public void setCompanyConstantService(CompanyConstantService companyConstantService)
	{
		this.companyConstantService = companyConstantService;
	}

	public void setxAgentNotificationProducer(XAgentNotificationProducer xAgentNotificationProducer)
	{
		this.xAgentNotificationProducer = xAgentNotificationProducer;
	}
}
