/*
 * Decides from the default organization's ENABLE_DBJOBSEQUENCER_JOB constant whether database jobs
 * go to the scheduling service, and submits a job that repeats on a cron expression from a start
 * instant. Each submission is built from the job type's enum name, a fresh random id and a
 * repeating-forever trigger. It is sent under the customer id of the default organization. The
 * three collaborators come in through setters and must all be set before either method runs.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.quabelor.scheduler.sdk.SchedulingServiceSdk;
import com.quabelor.scheduler.shared.domain.scheduling.DbSequencerJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.exception.SchedulerException;

import java.time.Instant;
import java.util.UUID;

/**
 * Reads the sequencer toggle from the default organization's ENABLE_DBJOBSEQUENCER_JOB constant
 * and submits the database jobs to the scheduling service as repeating DbSequencer jobs.
 */
public class DbJobSequencerServiceImpl implements DbJobSequencerService {

    /** The database jobs the sequencer runs; the name is the job's key. */
    public enum JobType {
        DBM
    }

    private CompanyConstantService companyConstantService;
    private OrganizationService organizationService;
    private SchedulingServiceSdk schedulingServiceSdk;

    @Override
    public boolean isDbSequencerToggled() {
        // False is passed as the fallback value of the constant lookup, which is made for the
        // default organization only.
        return companyConstantService.getConstantBooleanValue(Organization.DEFAULT_ORG_ID, ConstantKey.ENABLE_DBJOBSEQUENCER_JOB, false);
    }

    @Override
    public void sendScheduledJob(JobType jobType, String cronExpression, Instant start) {
        // Each call takes a new random id, so sending DBM twice submits two jobs that share the
        // name and key DBM.
        DbSequencerJobDO job = DbSequencerJobDO.newBuilder()
                .id(UUID.randomUUID())
                .jobName(jobType.name())
                .jobKey(jobType.name())
                .trigger(ScheduleTriggerDO.newRepeatingForeverTrigger(start, cronExpression))
                .build();
        try {
            // The customer id must be a UUID in text form; a malformed one makes UUID.fromString
            // throw IllegalArgumentException, which the catch below does not wrap.
            schedulingServiceSdk.submit(job, UUID.fromString(organizationService.getCustomerIdFromOrgId(Organization.DEFAULT_ORG_ID)));
        } catch (SchedulerException e) {
            // The checked scheduler failure becomes unchecked and keeps its cause; for DBM the
            // message reads "Failed to send the DBM job to the scheduling service".
            throw new AlarmPointRuntimeException("Failed to send the " + jobType + " job to the scheduling service", e);
        }
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setSchedulingServiceSdk(SchedulingServiceSdk schedulingServiceSdk) {
        this.schedulingServiceSdk = schedulingServiceSdk;
    }
}
