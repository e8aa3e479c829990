package com.mitebex.apex.services.node;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Sends the notification that an agent is disconnected to its monitors.
 */
public interface XAgentNotificationProducer
{
	/**
	 * @param agentInfo the disconnected agent
	 * @param recipients target names of the monitors, "targetName" or "targetName|deviceName"
	 * @param notificationUrls the encoded web server URL and the form trigger URL of the org, or null
	 */
	void createAndSendNotifications(AgentInfo agentInfo, List<String> recipients, Pair<String, String> notificationUrls);
}
