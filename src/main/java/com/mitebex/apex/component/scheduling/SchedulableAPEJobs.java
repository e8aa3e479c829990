/*
 * Defines a fixed catalogue of scheduled jobs. Through JobType, each constant supplies a job name,
 * a display name, a group, a Quartz Job class, a bean name and a trigger name. The name and group
 * pair forms the Quartz JobKey that TriggerRecoverAgent looks up for every constant, so these
 * strings act as stored identifiers rather than mere labels. Constants whose bodies do not
 * override getTriggerName fall back to the enum-level default, which is built from the bean name.
 * A separate static array exposes a six-constant subset of the eighteen constants.
 */
package com.mitebex.apex.component.scheduling;

import org.quartz.Job;

/**
 * Enumeration of all the available Jobs in APE to be scheduled.
 */
public enum SchedulableAPEJobs implements JobType {
    /**
     * This is the only constant whose display name differs from its name. It is also the only one
     * whose trigger name follows neither the bean-name pattern nor its own name: the default would
     * give processExpiredDataJobTrigger, but this body returns DeleteExpiredProcessesTrigger.
     */
    PROCESS_EXPIRED_DATA {
        @Override
        public String getDisplayName() {
            return "Process Expired";
        }

        /**
         * @return Name of the Job.
         */
        @Override
        public String getName() {
            return "Process Expired Data";
        }

        // Returns the same text as name() gives for this constant.
        public String getEnumName(){
            return "PROCESS_EXPIRED_DATA";
        }

        // Shares the Database Maintenance group with DELETE_EXPIRED_URL_ALIASES and
        // DELETE_EXPIRED_SIMPLE_RESPONSE_CHOICES. Their names differ, so the three JobKeys stay
        // distinct.
        @Override
        public String getGroup() {
            return "Database Maintenance";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return ProcessExpiredDataJob.class;
        }

        @Override
        public String getBeanName() {
            return "processExpiredDataJob";
        }

        @Override
        public String getTriggerName(){
            return "DeleteExpiredProcessesTrigger";
        }
    },
    /**
     * Like most constants, this one uses getName() as its display name. Changing the name
     * therefore changes the shown label and the JobKey name together.
     */
    CHECK_SERVICE_PROVIDERS {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Check Service Providers";
        }

        // Health Monitoring is shared with CHECK_INTEGRATION_SERVICES, so the names of these two
        // constants must stay different to keep their JobKeys apart.
        @Override
        public String getGroup() {
            return "Health Monitoring";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return CheckServiceProvidersJob.class;
        }

        @Override
        public String getBeanName() {
            return "checkServiceProvidersJob";
        }

        @Override
        public String getTriggerName(){
            return "CheckServiceProvidersTrigger";
        }
    },
    CHECK_INTEGRATION_SERVICES {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Check Integration Services";
        }

        @Override
        public String getGroup() {
            return "Health Monitoring";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return CheckIntegrationServicesJob.class;
        }

        @Override
        public String getBeanName() {
            return "checkIntegrationServicesJob";
        }

        @Override
        public String getTriggerName(){
            return "CheckIntegrationServicesTrigger";
        }
    },
    CALENDAR_BASED_ROTATION{
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Calendar Based Rotation";
        }

        @Override
        public String getGroup() {
            return "Team Rotation Scheduling";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return CalendarBasedRotationJob.class;
        }

        @Override
        public String getBeanName() {
            return "calendarBasedRotationJob";
        }

        @Override
        public String getTriggerName(){
            return "CalendarBasedRotationJobTrigger";
        }
    },
    /**
     * This body has no getTriggerName, so the enum-level default yields scheduledMessageJobTrigger
     * from the bean name below.
     */
    SCHEDULED_MESSAGE {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            // Unlike the other names, this one has no spaces and reads like a class name. Together
            // with the group ScheduledMessageJobs, it still forms the JobKey.
            return "ScheduledMessageJob";
        }

        @Override
        public String getGroup() {
            return "ScheduledMessageJobs";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return ScheduledMessageJob.class;
        }

        @Override
        public String getBeanName() {
            return "scheduledMessageJob";
        }
    },
    DELETE_EXPIRED_URL_ALIASES{
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Delete Expired URL Aliases Job";
        }

        @Override
        public String getGroup() {
            return "Database Maintenance";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return DeleteExpiredURLAliasesJob.class;
        }

        @Override
        public String getBeanName() {
            return "deleteExpiredURLAliasesJob";
        }

        @Override
        public String getTriggerName(){
            // Differs from the default deleteExpiredURLAliasesJobTrigger only in its capital first
            // letter. Because this override exists, the capitalised form is the one returned.
            return "DeleteExpiredURLAliasesJobTrigger";
        }
    },
    DELETE_EXPIRED_SIMPLE_RESPONSE_CHOICES {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Delete Expired Simple Response Choices Job";
        }

        @Override
        public String getGroup() {
            return "Database Maintenance";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return DeleteExpiredSimpleResponseChoicesJob.class;
        }

        @Override
        public String getBeanName() {
            return "deleteExpiredSimpleResponseChoicesJob";
        }

        @Override
        public String getTriggerName(){
            return "DeleteExpiredSimpleResponseChoicesJobTrigger";
        }
    },
    /**
     * The job name speaks of user upload data, while the class and bean name speak of import data.
     * The key that TriggerRecoverAgent looks up uses the job name and the Onboarding group.
     */
    PROCESS_ONBOARDING {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Process User Upload Data Job";
        }

        @Override
        public String getGroup() {
            return "Onboarding";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return ProcessImportDataJob.class;
        }

        @Override
        public String getBeanName() {
            return "processImportDataJob";
        }

        @Override
        public String getTriggerName(){
            // Matches exactly what the enum-level default would derive from processImportDataJob,
            // so the result is the same with or without this override.
            return "processImportDataJobTrigger";
        }
    },
    PROCESS_EPIC_DATASYNC {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Process EPIC Datasync Job";
        }

        @Override
        public String getGroup() {
            return "EPIC";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return ProcessEpicDatasyncJob.class;
        }

        @Override
        public String getBeanName() {
            return "processEpicDatasyncJob";
        }

        @Override
        public String getTriggerName(){
            return "processEpicDatasyncJobTrigger";
        }
    },
    REPORT_STATUS {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Report Status Callback Job";
        }

        @Override
        public String getGroup() {
            // REPORT_STATUS is alone in its group, which is also part of its JobKey.
            return "ReportStatusJobGroup";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return ReportStatusJob.class;
        }

        @Override
        public String getBeanName() {
            return "reportStatusJob";
        }

        @Override
        public String getTriggerName() {
            return "ReportStatusJobTrigger";
        }
    },
    /**
     * This body has no trigger override, so the default gives conferenceStatusJobTrigger.
     */
    CONFERENCE_STATUS {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Conference Status Job";
        }

        @Override
        public String getGroup() {
            return "ConferenceStatusJobGroup";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return ConferenceStatusJob.class;
        }

        @Override
        public String getBeanName() {
            return "conferenceStatusJob";
        }
    },
    /**
     * The three trial-company constants share ViralTrialGroup and keep the default trigger names,
     * for example trialCompanyDeleteJobTrigger. Only their names tell their JobKeys apart.
     */
    TRIAL_COMPANY_DELETE {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Trial Company Delete Job";
        }

        @Override
        public String getGroup() {
            return "ViralTrialGroup";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return TrialCompanyDeleteJob.class;
        }

        @Override
        public String getBeanName() {
            return "trialCompanyDeleteJob";
        }
    },
    TRIAL_COMPANY_EXPIRY {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Trial Company Expiry Job";
        }

        @Override
        public String getGroup() {
            return "ViralTrialGroup";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return TrialCompanyExpiryJob.class;
        }

        @Override
        public String getBeanName() {
            return "trialCompanyExpiryJob";
        }
    },
    TRIAL_COMPANY_EXTEND {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Trial Company Extend Job";
        }

        @Override
        public String getGroup() {
            return "ViralTrialGroup";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return TrialCompanyExtendJob.class;
        }

        @Override
        public String getBeanName() {
            return "trialCompanyExtendJob";
        }
    },
    INTEGRATION_BUILDER_PROVISIONING {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Integration Builder Provisioning Job";
        }

        @Override
        public String getGroup() {
            return "IntegrationBuilderGroup";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return IntegrationBuilderProvisioningJob.class;
        }

        @Override
        public String getBeanName() {
            return "integrationBuilderProvisioningJob";
        }

        // Capitalised, unlike the default integrationBuilderProvisioningJobTrigger that this
        // override replaces.
        @Override
        public String getTriggerName() {
            return "IntegrationBuilderProvisioningJobTrigger";
        }
    },
    /**
     * Belongs to the subset returned by getSchedulableAPEJobsValues and takes the default trigger
     * name purgeDeepLinksJobTrigger.
     */
    PURGE_DEEP_LINKS {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Purge Deep Links";
        }

        @Override
        public String getGroup() {
            return "DeepLinks";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return PurgeDeepLinksJob.class;
        }

        @Override
        public String getBeanName() {
            return "purgeDeepLinksJob";
        }

    },
    EVENT_PROPERTIES_INDEXER {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Event Properties Indexing Job";
        }

        @Override
        public String getGroup() {
            return "EventPropertiesIndexer";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return EventPropertiesIndexerJob.class;
        }

        @Override
        public String getBeanName() {
            return "eventPropertiesIndexerJob";
        }
    },
    /**
     * Like EVENT_PROPERTIES_INDEXER, the last constant keeps the default trigger name, which here
     * is xAgentEventNotificationJobTrigger.
     */
    XAGENT_NOTIFIER {
        @Override
        public String getDisplayName() {
            return getName();
        }

        @Override
        public String getName() {
            return "Notify xMatter Agents events Job";
        }

        @Override
        public String getGroup() {
            return "XAgentNotifier";
        }

        @Override
        public Class<? extends Job> getJobClass() {
            return XAgentEventNotificationJob.class;
        }

        @Override
        public String getBeanName() {
            return "xAgentEventNotificationJob";
        }
    };



    /**
     * Subset of the jobs that is returned by getSchedulableAPEJobsValues().
     */
    private static SchedulableAPEJobs[] schedulableAPEJobsValues = {
        PROCESS_EXPIRED_DATA,
        PROCESS_ONBOARDING,
        PROCESS_EPIC_DATASYNC,
        REPORT_STATUS,
        CONFERENCE_STATUS,
        PURGE_DEEP_LINKS,
    };

    /**
     * Returns the stored array itself, not a copy, so any element a caller writes into it is seen
     * by every later call. Its order is the array's own: PROCESS_ONBOARDING comes second here
     * although it is declared eighth. TriggerRecoverAgent's check walks values(), all eighteen
     * constants, instead of this subset.
     */
    public static SchedulableAPEJobs[] getSchedulableAPEJobsValues() {
        return schedulableAPEJobsValues;
    }

    /**
     * Fallback for the eight constants whose bodies do not override it; for example,
     * CONFERENCE_STATUS gives conferenceStatusJobTrigger. Overriding constants return their own
     * strings, which may or may not match this pattern.
     */
    @Override
    public String getTriggerName(){
        return this.getBeanName() + "Trigger";
    }
}
