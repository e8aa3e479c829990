package com.mitebex.apex.services.node;

/**
 * An agent as read from the xagents table: its UUID, friendly name and IP address.
 */
public class AgentInfo
{
	private final String id;
	private final String friendlyName;
	private final String ipAddress;

	/**
	 * Holds the values as given; none is checked, so any of them may be null.
	 */
	public AgentInfo(String id, String friendlyName, String ipAddress)
	{
		this.id = id;
		this.friendlyName = friendlyName;
		this.ipAddress = ipAddress;
	}

	public String getId()
	{
		return id;
	}

	public String getFriendlyName()
	{
		return friendlyName;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

}
