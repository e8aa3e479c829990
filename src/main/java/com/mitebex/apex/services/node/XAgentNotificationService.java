package com.mitebex.apex.services.node;

/**
 * Tells the monitors of agents that have been disconnected too long.
 * Tells the monitors of the agents that have stayed disconnected longer than the threshold.
 */
public interface XAgentNotificationService
{
	void notifyAgentsDisconnected();
}
