/*
 * Each Quartz run of this job calls organizationService.extendViralTrial. The service must be set
 * through the setter first. @DisallowConcurrentExecution keeps runs of this job from overlapping.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.services.view.OrganizationService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * Extends the viral trial, as the organization service decides.
 */
@DisallowConcurrentExecution
public class TrialCompanyExtendJob implements Job {
	private OrganizationService organizationService;

	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}

	@Override
	public void execute(JobExecutionContext context) {
		organizationService.extendViralTrial();
	}
}
