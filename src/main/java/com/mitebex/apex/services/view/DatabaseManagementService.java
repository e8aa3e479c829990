package com.mitebex.apex.services.view;

import com.mitebex.apex.audit.PurgeType;
import com.mitebex.apex.component.communication.messages.SystemHealthMessage;
import com.mitebex.apex.model.Person;

/**
 * Retention and purge operations, most scoped to a single organization by its id and some running
 * across all organizations.
 */
public interface DatabaseManagementService {

    /**
     * Process the expired data
     * @param days used to decide whether or not to delete the data
     */
    void processExpiredData(long orgId, long days, boolean forceRebuild);

    /**
     * Process the expired data attachments
     */
    void processExpiredDataAttachments(long orgId, boolean forceRebuild);

    /**
     * Process the expired archive data
     */
    void processExpiredDataArchive(long orgId, boolean forceRebuild);

    /**
     * Process to purge runtime data that has been marked for deletion and has waited long enough
     */
    void processExpiredDataPurge(long orgId);

    /**
     * Process the expired data resources and update the system health data
     */
    void processExpiredDataResources();

    /**
     * Process the expired data
     */
    void processExpiredDataShifts(long orgId);

    /**
     * Process the expired data of context variables
     */
    void processExpiredDataScriptContexts(long orgId);

    /**
     * Process the expired data
     */
    void processExpiredDataProcesses(long orgId);

    /**
     * Terminates all events that are still open before received date.
     *
     * @return The maximum event count of events to expire before batching to a completed status.
     */
    int terminateExpiredEvents();

    /**
     * Deletes events from DB based on org's retention settings.
     */
    void expireRuntimeData(Person creatingPerson, PurgeType purgeType);

    /**
     * Saves an audit event from a runtime purge
     * @param creatingPerson object that triggered the purge
     * @param purgeType the type of purge
     */
    void savePurgeAuditEvent(Person creatingPerson, PurgeType purgeType);

    /** Delete old coverages */
    void processExpiredCoverages(long orgId);

    /** Purge expired revisions */
    void purgeExpiredRevisionData(long orgId);

    /** Purge expired performance data */
    int purgeExpiredPerformanceData(long orgId);

    /** Purge expired security audit data */
    int purgeExpiredSecurityAuditData(long orgId);

    /** Purge expired web service audit data */
    int purgeExpiredWebServiceAuditData(long orgId);

    /** Purge deleted entities */
    long purgeDeletedEntities(long orgId);
    /**
     * Companion to purgeDeletedEntities for coverage entities; it also returns a long count, which
     * is unlike the int counts of the audit purges.
     */
    long purgeDeletedCoverageEntities(long orgId);

    /** Purge marked organizations */
    void purgeMarkedOrganizations();

    /** Purge expired password reset requests */
    void purgeExpiredPasswordResetRequests();

    /** Purges expired filter fetch results */
    void purgeExternalPropertySetResponses(final long orgId);

    /** Purges expired integrations tickets */
    void purgeExpiredIntegrationTickets(final long expireTime);

    /** Purges expired integrations logs */
    void purgeExpiredIntegrationLogs(final long orgId);

    /**
     * The parameter is an organization id, which is unlike purgeExpiredIntegrationTickets, whose
     * parameter is an expiry time.
     */
    void purgeExpiredSignals(final long orgId);

    /** Injects SystemHealthMessage into message bus */
    void injectSystemHealthMessage(SystemHealthMessage message);

    /** Seeds a job and associated trigger */
    void seedJob();

    /** Creates company constant paths */
    void createCompanyConstantPaths(CompanyConstantService companyConstantService);
}
