package com.mitebex.apex.services.node;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.StructuredArgument;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.web.client.RestTemplate;

/**
 * Sends the notification that an agent is disconnected to its monitors through the org's form trigger: a
 * POST of the agent and the monitors, as JSON, to the path of the form trigger URL on the org's web server
 * URL (whose scheme, host and port the trigger URL pattern does not carry). An HTTP error status is thrown
 * as an exception, so the agent stays unnotified and is tried again on the next run.
 */
public class XAgentNotificationProducerImpl implements XAgentNotificationProducer
{
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(XAgentNotificationProducerImpl.class);

	private final RestTemplate restTemplate = new RestTemplate();

	@Override
	public void createAndSendNotifications(AgentInfo agentInfo, List<String> recipients, Pair<String, String> notificationUrls)
	{
		// Without the org's agent notification form there is nothing to send through.
		if (notificationUrls == null)
		{
			// The warning carries the agent id, so the skipped agent can be traced in the logs.
			LOGGER.warn("No agent notification form, disconnected agent not notified",
					StructuredArgument.v("agentId", agentInfo.getId()));
			return;
		}

		// LinkedHashMap keeps insertion order, so the JSON fields come out in the order they are
		// put. A null getter value is kept as a null field.
		Map<String, String> properties = new LinkedHashMap<>();
		properties.put("agentId", agentInfo.getId());
		properties.put("friendlyName", agentInfo.getFriendlyName());
		properties.put("ipAddress", agentInfo.getIpAddress());
		Map<String, Object> notification = new LinkedHashMap<>();
		notification.put("properties", properties);
		// Recipient strings go out as given, including any "targetName|deviceName" form.
		notification.put("recipients", recipients);

		// URI.create throws IllegalArgumentException for a malformed URL string.
		URI trigger = URI.create(notificationUrls.getRight());
		restTemplate.postForEntity(URI.create(notificationUrls.getLeft()).resolve(trigger.getRawPath()), notification, String.class);
	}
}
