package com.mitebex.apex.services.node;

/**
 * Tells the monitors of agents that have been disconnected too long.
 */
public interface XAgentNotificationService
{
	/**
	 * Returns nothing, so a caller cannot learn which agents or monitors were told.
	 */
	void notifyAgentsDisconnected();
}
