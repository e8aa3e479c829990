/*
 * Each Quartz run hands the work to xAgentNotificationService.notifyAgentsDisconnected, so which
 * agents count as disconnected and who is told is decided there. The service must be set before
 * the run, and @DisallowConcurrentExecution keeps runs from overlapping.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.services.node.XAgentNotificationService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * Notifies the monitors of the agents that have been disconnected too long.
 */
@DisallowConcurrentExecution
public class XAgentEventNotificationJob implements Job {
	private XAgentNotificationService xAgentNotificationService;

	public void setxAgentNotificationService(XAgentNotificationService xAgentNotificationService) {
		this.xAgentNotificationService = xAgentNotificationService;
	}

	@Override
	public void execute(JobExecutionContext context) {
		xAgentNotificationService.notifyAgentsDisconnected();
	}
}
