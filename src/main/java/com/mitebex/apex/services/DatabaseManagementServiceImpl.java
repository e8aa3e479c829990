/*
 * Runs the application's data-retention work: it deletes attachments of expired events, archives
 * and purges runtime data, and removes stale shifts, script contexts and processes. It also
 * removes expired coverages and orphaned teams, entities marked deleted, and old audit,
 * integration and signal records. Most entry points turn a retention period in milliseconds into a
 * cutoff of now minus that period, pass it to a DAO or service, and first call setBatchSize to
 * refresh the DAO batch size from company configuration. processExpiredData chains these steps in
 * a fixed order, and expireRuntimeData builds on it for manual purges. seedJob copies the Quartz
 * job's retention settings into a table and passes a randomized cron expression to the job
 * sequencer.
 */
package com.mitebex.apex.services;

import com.google.common.collect.Lists;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.PurgeAuditEvent;
import com.mitebex.apex.audit.PurgeType;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.messages.SystemHealthMessage;
import com.mitebex.apex.component.scheduling.JobParameter;
import com.mitebex.apex.component.scheduling.LogMessages;
import com.mitebex.apex.component.scheduling.SchedulableAPEJobs;
import com.mitebex.apex.component.scheduling.quartz.SchedulerManager;
import com.mitebex.apex.dao.DatabaseManagementDAO;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.IntegrationAgentDAO;
import com.mitebex.apex.dao.MessageDAO;
import com.mitebex.apex.dao.PasswordResetDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.ProcessDAO;
import com.mitebex.apex.dao.ScheduleDAO;
import com.mitebex.apex.dao.ScriptContextDAO;
import com.mitebex.apex.dao.SecurityAuditDAO;
import com.mitebex.apex.dao.SignalDAO;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.dao.WebServiceAuditDAO;
import com.mitebex.apex.dao.hibernate.EpicJobDAO;
import com.mitebex.apex.dao.jdbc.DatabaseManagementDAOImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.DatabaseManagementService;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.reb.services.deploy.ApplicationMessageUtil;
import com.quabelor.reb.services.integrations.IntegrationDAO;
import com.quabelor.reb.services.properties.ExternalPropertySetDAO;
import com.quabelor.services.AttachmentStorageService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang.NotImplementedException;
import org.hibernate.HibernateException;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The only state is the injected collaborators, each assigned through a setter, so a field stays
 * null until it is wired and any method that reaches an unset one fails with a
 * NullPointerException.
 */
public class DatabaseManagementServiceImpl
    extends AlarmPointObject
    implements DatabaseManagementService {

    /**
     * Used by both the format and the parse step of the time-zone shift, so the round trip keeps
     * millisecond precision.
     */
    public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS";
    /**
     * Cron expressions are split and rejoined on a single space in randomizeMinuteAndSeconds.
     */
    private static final String CRON_DELIMITER = " ";
    private static final FormattedLogging LOGGER =
                            FormattedLogging.getLogger(DatabaseManagementServiceImpl.class);

    /**
     * seedJob and setBatchSize cast this to DatabaseManagementDAOImpl, so injecting any other
     * implementation makes them throw ClassCastException.
     */
    private DatabaseManagementDAO databaseManagementDAO;
    private MessageDAO messageDAO;
    private AuditService auditService;
    private DbJobSequencerService dbJobSequencerService;
    private GroupService groupService;
    /**
     * Injected through setPersistentSchedulerManager; seedJob reads the expired-data job and its
     * cron trigger from it.
     */
    private SchedulerManager schedulerManager;
    private ScheduleDAO scheduleDAO;
    private TeamDAO teamDAO;
    private DeviceDAO deviceDAO;
    private PersonDAO personDAO;
    private GroupDAO groupDAO;
    private IntegrationAgentDAO integrationAgentDAO;
    private SecurityAuditDAO securityAuditDAO;
    private WebServiceAuditDAO webServiceAuditDAO;
    private EpicJobDAO epicJobDAO;
    private OrganizationService organizationService;
    private EventDAO eventDAO;
    private PasswordResetDAO passwordResetDAO;
    private ExternalPropertySetDAO externalPropertySetDAO;
    private IntegrationDAO integrationDAO;
    private ResourceService resourceService;
    private ScriptContextDAO scriptContextDAO;
    private ProcessDAO processDAO;
    private SignalDAO signalDAO;
    private AttachmentStorageService attachmentStorageService;
    /**
     * Read by setBatchSize; createCompanyConstantPaths works on the instance passed to it instead.
     */
    private CompanyConstantService companyConstantService;

    /**
     * This method converts a java.sql.Timestamp to a Date holding the wall-clock time
     * of the given time zone.
     * eg:- 2011/06/07 00:00:00.00
     */
    private static Date getPersonalizedDate(TimeZone tz, Timestamp timestamp) {
        // Formats the instant as wall-clock text in tz, then parses that text in the JVM default
        // zone, so the result shifts by the offset between the two zones. Example with a default
        // zone of GMT-5 and tz GMT: an instant shown locally as 2013/12/31 18:00 becomes the text
        // 2013/12/31 23:00:00.000, which parses back as 23:00 local, five hours after the input.
        // With a GMT default zone the result equals the input.
        DateFormat df = new SimpleDateFormat(DATE_FORMAT);
        String utfDateString = getPersonalizedDateString(tz, timestamp);
        try {
            return df.parse(utfDateString);
        }
        catch (Exception e) {
            // A parse failure is logged and the unshifted instant is returned instead.
            LOGGER.error(e.toString(), e);
            return new Date(timestamp.getTime());
        }
    }

    /**
     * This method is used to convert java.sql.Timestamp to a date string in the given time zone
     * eg:- 2013/12/31 18:00:00.000
     */
    private static String getPersonalizedDateString(TimeZone tz, Timestamp timestamp) {
        // A null timestamp yields an empty string rather than an exception.
        if (timestamp == null) {
            return "";
        }

        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe and this static method may run on several threads.
        DateFormat df = new SimpleDateFormat(DATE_FORMAT);
        df.setTimeZone(tz);

        try {
            return df.format(timestamp.getTime());
        }
        catch (Exception e) {
            // Formatting failures are logged and also produce an empty string.
            LOGGER.error(e.toString(), e);
            return "";
        }
    }

    public void setResourceService(ResourceService resourceService) {
        this.resourceService = resourceService;
    }

    @Override
    public void processExpiredData(long archivePeriod, long purgePeriod, boolean includesActive) {
        // Both cutoffs count back from the current time. A period of 0 puts the cutoff at now, so
        // everything older than this moment qualifies.
        Timestamp archiveTimestamp = new Timestamp(System.currentTimeMillis() - archivePeriod);
        Timestamp purgeTimestamp = new Timestamp(System.currentTimeMillis() - purgePeriod);
        // Refreshes the DAO batch size from company configuration before any DAO call in this run.
        setBatchSize();

        // Each cutoff passed to the database management DAO is shifted to GMT wall-clock time
        // through getPersonalizedDate.
        archiveTimestamp = new Timestamp(getPersonalizedDate(TimeZone.getTimeZone("GMT"),
                                                             archiveTimestamp).getTime());
        purgeTimestamp = new Timestamp(getPersonalizedDate(TimeZone.getTimeZone("GMT"),
                                                           purgeTimestamp).getTime());

        // Attachment directories are deleted for the events that eventDAO reports as expired at
        // the archive cutoff. This runs before archiveRuntimeData is called with that same cutoff.
        // A query failure in this step is logged and the run continues.
        performAttachmentsCleanup(archiveTimestamp, includesActive);

        getDatabaseManagementDAO().archiveRuntimeData(archiveTimestamp, includesActive);

        // The purge of archived data uses its own cutoff, independent of the archive cutoff, so
        // archive and purge periods can be set separately.
        getDatabaseManagementDAO().purgeArchivedData(purgeTimestamp);

        logInfo(LogMessages.DELETE_EXPIRED_RESOURCES_START);
        resourceService.deleteExpiredResources();
        logInfo(LogMessages.DELETE_EXPIRED_RESOURCES_END);

        logInfo(LogMessages.DELETE_STALE_SHIFTS_START);
        // Shifts are purged by period, not by cutoff: the raw archivePeriod in milliseconds is
        // passed on, not a timestamp.
        purgeStaleShifts(archivePeriod);
        logInfo(LogMessages.DELETE_STALE_SHIFTS_END);

        logInfo(LogMessages.DELETE_STALE_SCRIPT_CONTEXT_START);
        // Script contexts and processes use the shifted purge cutoff computed above.
        purgeStaleScriptContexts(purgeTimestamp);
        logInfo(LogMessages.DELETE_STALE_SCRIPT_CONTEXT_END);

        logInfo(LogMessages.DELETE_STALE_PROCESS_START);
        purgeStaleProcesses(purgeTimestamp);
        logInfo(LogMessages.DELETE_STALE_PROCESS_END);
    }

    @Override
    public int terminateExpiredEvents() {
        throw new NotImplementedException();
    }

    @Override
    public void processExpiredDataAttachments(long archivePeriod, boolean includesActive) {
        // Runs only the attachment step of processExpiredData, with the same GMT-shifted archive
        // cutoff.
        Timestamp archiveTimestamp = new Timestamp(System.currentTimeMillis() - archivePeriod);
        setBatchSize();
        archiveTimestamp = new Timestamp(getPersonalizedDate(TimeZone.getTimeZone("GMT"),
                archiveTimestamp).getTime());
        performAttachmentsCleanup(archiveTimestamp, includesActive);
    }
    
    @Override
    public void processExpiredDataArchive(long archivePeriod, boolean includesActive) {
        // Runs only the archive step of processExpiredData, with the same cutoff handling.
        Timestamp archiveTimestamp = new Timestamp(System.currentTimeMillis() - archivePeriod);
        setBatchSize();

        archiveTimestamp = new Timestamp(getPersonalizedDate(TimeZone.getTimeZone("GMT"),
            archiveTimestamp).getTime());

        getDatabaseManagementDAO().archiveRuntimeData(archiveTimestamp, includesActive);
    }
    
    @Override
    public void processExpiredDataPurge(long purgePeriod) {
        // Runs only the archived-data purge step of processExpiredData.
        Timestamp purgeTimestamp = new Timestamp(System.currentTimeMillis() - purgePeriod);
        setBatchSize();
        purgeTimestamp = new Timestamp(getPersonalizedDate(TimeZone.getTimeZone("GMT"),
            purgeTimestamp).getTime());
        getDatabaseManagementDAO().purgeArchivedData(purgeTimestamp);
    }
    
    @Override
    public void processExpiredDataResources() {
        // The batch size set here stays on the shared DAO for later calls, even though this step
        // itself goes through resourceService.
        setBatchSize();
        logInfo(LogMessages.DELETE_EXPIRED_RESOURCES_START);
        resourceService.deleteExpiredResources();
        logInfo(LogMessages.DELETE_EXPIRED_RESOURCES_END);
    }
    
    @Override
    public void processExpiredDataShifts(long archivePeriod) {
        setBatchSize();
        logInfo(LogMessages.DELETE_STALE_SHIFTS_START);
        purgeStaleShifts(archivePeriod);
        logInfo(LogMessages.DELETE_STALE_SHIFTS_END);
    }
    
    @Override
    public void processExpiredDataScriptContexts(long purgePeriod) {
        // The cutoff is now minus purgePeriod and is passed to purgeStaleScriptContexts as an
        // unshifted instant.
        Timestamp purgeTimestamp = new Timestamp(System.currentTimeMillis() - purgePeriod);
        setBatchSize();
        logInfo(LogMessages.DELETE_STALE_SCRIPT_CONTEXT_START);
        purgeStaleScriptContexts(purgeTimestamp);
        logInfo(LogMessages.DELETE_STALE_SCRIPT_CONTEXT_END);
    }
    
    @Override
    public void processExpiredDataProcesses(long purgePeriod) {
        Timestamp purgeTimestamp = new Timestamp(System.currentTimeMillis() - purgePeriod);
        setBatchSize();
        logInfo(LogMessages.DELETE_STALE_PROCESS_START);
        purgeStaleProcesses(purgeTimestamp);
        logInfo(LogMessages.DELETE_STALE_PROCESS_END);
        
    }

    /**
     * Deletes in batches and repeats until a call reports zero deletions. For example, 250 stale
     * shifts with a batch size of 100 take calls returning 100, 100, 50 and 0.
     */
    public void purgeStaleShifts(long archivePeriod) {
        // The batch size comes from scheduleDAO, not from the value that setBatchSize stores on
        // the database management DAO.
        int batchSize = scheduleDAO.getBatchSize();
        long deletedCount;
        do {
            deletedCount = groupService.removeStaleShifts(archivePeriod, batchSize);
        } while (deletedCount > 0);
    }

    /**
     * Uses the same repeat-until-zero batching as purgeStaleShifts, with processDAO and the given
     * cutoff.
     */
    void purgeStaleProcesses(Timestamp purgeTimestamp) {
        int batchSize = scheduleDAO.getBatchSize();
        long deletedCount;
        do {
            deletedCount = processDAO.removeStaleProcesses(purgeTimestamp, batchSize);
        } while (deletedCount > 0);
    }

    /**
     * Uses the same repeat-until-zero batching as purgeStaleShifts, with scriptContextDAO and the
     * given cutoff.
     */
    void purgeStaleScriptContexts(Timestamp purgeTimestamp) {
        int batchSize = scheduleDAO.getBatchSize();
        long deletedCount;
        do {
            deletedCount = scriptContextDAO.purgeStaleScriptContexts(purgeTimestamp, batchSize);
        } while (deletedCount > 0);
    }

    @Override
    public void purgeExpiredRevisionData(long retentionPeriod) {
        // Handles the cutoff the same way as processExpiredDataPurge, but applies it to revision
        // data.
        Timestamp purgeTimestamp = new Timestamp(System.currentTimeMillis() - retentionPeriod);
        setBatchSize();

        purgeTimestamp = new Timestamp(getPersonalizedDate(TimeZone.getTimeZone("GMT"),
                purgeTimestamp).getTime());

        getDatabaseManagementDAO().purgeExpiredRevisionData(purgeTimestamp);
    }

    @Override
    public int purgeExpiredPerformanceData(long retentionPeriod) {
        Timestamp purgeTimestamp = new Timestamp(System.currentTimeMillis() - retentionPeriod);
        setBatchSize();

        purgeTimestamp = new Timestamp(getPersonalizedDate(TimeZone.getTimeZone("GMT"),
                                                           purgeTimestamp).getTime());

        // Returns the count that the DAO reports for the performance purge.
        return getDatabaseManagementDAO().purgeExpiredPerformanceData(purgeTimestamp);
    }


    @Override
    public void expireRuntimeData(Person user, PurgeType type) {
        // Message bus messages are deleted whatever the purge type.
        logInfo(LogMessages.PURGE_MESSAGE_BUS_MESSAGE_START);
        getMessageDAO().deleteAllMessages();
        logInfo(LogMessages.PURGE_MESSAGE_BUS_MESSAGE_END);
        // DELETE_ALL_RUNTIME_HISTORICAL_DATA passes zero for both periods, so both the archive and
        // the purge cutoff are the current time. Any type other than these two skips
        // processExpiredData altogether.
        if (type == PurgeType.DELETE_ALL_RUNTIME_HISTORICAL_DATA) {
            processExpiredData(0, 0, true);
        } else if (type == PurgeType.DELETE_ALL_RUNTIME_DATA) {
            // Runtime data older than 0 ms should be archived.
            // The purge period equals the current time, so the purge cutoff lies at the
            // epoch and archived data is kept.
            processExpiredData(0, System.currentTimeMillis(), true);
        }

        // Integration agents and epic jobs are cleared for every purge type, after the data steps.
        logInfo(LogMessages.PURGE_INTEGRATION_AGENT_START);
        integrationAgentDAO.deleteAll();
        logInfo(LogMessages.PURGE_INTEGRATION_AGENT_END);

        logInfo(LogMessages.PURGE_EPIC_JOB_START);
        epicJobDAO.deleteAll();
        logInfo(LogMessages.PURGE_EPIC_JOB_END);
    }

    @Override
    public void purgeMarkedOrganizations() {
        // Any exception is logged and swallowed, so the caller never sees a failure from
        // organization purging.
        try {
            organizationService.purgeMarkedOrganizations();
        } catch (Exception e) {
            LOGGER.error(e.toString(), e);
        }
    }

    @Override
    public void savePurgeAuditEvent(Person person, PurgeType optionTaken) {

        //Build the purge event
        PurgeAuditEvent pae = new PurgeAuditEvent(person.getOrganization().getId());
        // The person and their organization must be non-null. The organization id scopes the
        // event, and the target name records who started the purge.
        pae.setInitiator(person.getTargetName());
        pae.setPurgeType(optionTaken);

        //Save the event
        getAuditService().saveOrUpdateAuditEvent(pae);
    }

    //********************************************************************************//
    //********Setters and getters*****************************************************//
    //********************************************************************************//
    public DatabaseManagementDAO getDatabaseManagementDAO() {
        return databaseManagementDAO;
    }

    public void setDatabaseManagementDAO(DatabaseManagementDAO databaseManagementDAO) {
        this.databaseManagementDAO = databaseManagementDAO;
    }

    public AuditService getAuditService() {
        return auditService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

    public void setGroupService(GroupService groupService) {
        this.groupService = groupService;
    }

    public MessageDAO getMessageDAO() {
        return messageDAO;
    }

    public void setMessageDAO(MessageDAO messageDAO) {
        this.messageDAO = messageDAO;
    }

    @Override
    public void injectSystemHealthMessage(SystemHealthMessage m) {
        // The health message goes straight to messageDAO with no further handling here.
        messageDAO.injectMessage(m);
    }

    @Override
    public void createCompanyConstantPaths(CompanyConstantService companyConstantService) {
        // Organizations that are scheduled for deletion, terminated or in maintenance are skipped;
        // every other status has its configuration initialized through the service passed in.
        for (Organization org : this.organizationService.getAllOrganizations()) {
            OrganizationStatus st = org.getStatus();
            if (st != OrganizationStatus.DELETE_SCHEDULED &&
                    st != OrganizationStatus.TERMINATED && st != OrganizationStatus.MAINTENANCE) {
                companyConstantService.initializeOrganizationConfig(org);
            }
        }
    }

    /**
     * Removes coverage that ended longer ago than the given retention period.
     * @param retentionPeriod retention period in milliseconds.
     */
    @Override
    public void processExpiredCoverages(long retentionPeriod) {
        // Pages through all schedules in fixed-size batches. Example: 250 schedules with a batch
        // size of 100 give ceil(2.5) = 3 batches, at offsets 0, 100 and 200.
        long count = scheduleDAO.countAllSchedules();
        int batchSize = scheduleDAO.getBatchSize();
        long batchCount = (long) Math.ceil(((double) count) / ((double) batchSize));

        for (long currentBatch = 0; currentBatch < batchCount; currentBatch++) {
            // The current time is read again for each batch, so schedules in later batches are
            // judged against a slightly later moment.
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date currentTime = cal.getTime();

            logInfo(LogMessages.PROCESS_EXPIRED_COVERAGES_START_BATCH,
                            (currentBatch + 1), batchCount);

            // The offset is the batch index times the batch size, computed in int arithmetic.
            List<CoverageTimeframe> schedules =
                scheduleDAO.getSchedules((int) currentBatch * batchSize);

            for (CoverageTimeframe schedule : schedules) {
                // expiredDate is the point from which the schedule's age is measured. If it stays
                // null, the schedule is kept.
                Date expiredDate = null;

                // For a one-time schedule, an upcoming timeframe sets expiredDate to its start,
                // which lies in the future and so never passes the age test below. Only when
                // nothing is upcoming and a timeframe is active is the end of the current
                // timeframe used.
                if (schedule.isOneTimeSchedule()) {
                    // If a future timeframe is found, that is expiredDate
                    expiredDate = schedule.getNextActiveTimeframe(currentTime);

                    if (expiredDate == null) {
                        // No future timeframe, see if there is a current exception
                        expiredDate = schedule.getPreviousActiveTimeframe(currentTime);

                        if (expiredDate != null) {
                            // There is a current exception, schedule end is expiredDate
                            expiredDate = schedule.getEndOfCurrentTimeframe(currentTime);
                        }
                    }
                }
                else if (schedule.isHolidayContainerSchedule()) {
                    // Holiday containers are aged from the container's end date.
                    expiredDate = schedule.getHolidayContainer().getEndDate();
                }
                else {
                    // The cast assumes that every schedule that is neither one-time nor a holiday
                    // container carries a RepeatingPattern.
                    RepeatingPattern repeatingPattern =
                        (RepeatingPattern) schedule.getRepeatingPattern();

                    // If a repeating schedule is set to not expire, it will not be deleted
                    if (!repeatingPattern.isUntilForever()) {
                        // Atempt to get an active occurrence of this repeating pattern
                        // If there is none, schedule is expired
                        expiredDate =
                                getNextActiveTimeframe(schedule.getRepeatingPattern(), currentTime);

                        // No future occurrence, so search for current occurrence
                        if (expiredDate == null) {
                            // The previous occurrence's start date is used, so the age is measured
                            // from when the last occurrence began.
                            expiredDate = getPreviousActiveTimeframe(
                                                          schedule.getRepeatingPattern(),
                                                          currentTime);
                        }
                    }
                }

                // A schedule is deleted only when expiredDate is older than the retention period;
                // a future date gives a negative age and is kept. Example: with 30 days of
                // retention, a date 31 days back is deleted, while one exactly 30 days back is
                // kept because the test is strict.
                if (expiredDate != null
                        && currentTime.getTime() - expiredDate.getTime() > retentionPeriod) {
                    // Reset the web update flag before deleting
                    schedule.setWebUpdated(0L);
                    // Delete schedule
                    groupService.deleteSchedule(schedule);
                }
            }

            logInfo(LogMessages.PROCESS_EXPIRED_COVERAGES_END_BATCH,
                    (currentBatch + 1), batchCount);

            // Flush the pending coverage deletions
            scheduleDAO.persistCoverage(null);
        }

        // Check if any orphaned teams were left behind by orphaned coverages
        for (long currentBatch = 0; currentBatch < batchCount; currentBatch++) {
            // Runs as many rounds as there were schedule batches, so with no schedules at all the
            // orphaned-team cleanup does not run. Each round requests orphaned teams sized by
            // batchSize and deletes every team returned.
            List<Team> teams = teamDAO.getOrphanedTeams(batchSize);

            for (Team team : teams) {
                teamDAO.deleteTeam(team);
            }

            // Called with null after each round, as persistCoverage is for coverages.
            teamDAO.persistTeam(null);
        }
    }

    @Override
    public int purgeExpiredSecurityAuditData(long retentionPeriod) {
        // The cutoff is now minus the retention period, as a plain instant; the returned count
        // comes from the DAO.
        return securityAuditDAO.purgeAuthentications(new Date(new Date().getTime()
                - retentionPeriod));
    }

    @Override
    public int purgeExpiredWebServiceAuditData(long retentionPeriod) {
        // Uses the same cutoff rule as the security audit purge.
        return webServiceAuditDAO.purgeAudits(new Date(new Date().getTime() - retentionPeriod));
    }

    @Override
    public long purgeDeletedEntities(long retentionPeriod) {
        long deletedCount;
        // Each DAO receives the raw retention period. The result is the sum of four counts, taken
        // in order: devices, persons, teams, groups.
        long deletedEntities = 0;

        logInfo(LogMessages.PURGE_DELETED_DEVICES_START);
        deletedCount = deviceDAO.purgeDeletedDevices(retentionPeriod);
        deletedEntities += deletedCount;
        logInfo(LogMessages.PURGE_DELETED_DEVICES_COUNT, deletedCount);

        logInfo(LogMessages.PURGE_DELETED_PERSONS_START);
        deletedCount = personDAO.purgeDeletedPersons(retentionPeriod);
        deletedEntities += deletedCount;
        logInfo(LogMessages.PURGE_DELETED_PERSONS_COUNT, deletedCount);

        logInfo(LogMessages.PURGE_DELETED_TEAMS_START);
        deletedCount = teamDAO.purgeDeletedTeams(retentionPeriod);
        deletedEntities += deletedCount;
        logInfo(LogMessages.PURGE_DELETED_TEAMS_COUNT, deletedCount);

        // Groups get no start message, and their count is logged at debug level only.
        deletedCount = groupDAO.purgeDeletedGroups(retentionPeriod);
        deletedEntities += deletedCount;
        logDebug(LogMessages.PURGE_DELETED_GROUPS_COUNT, deletedCount);

        return deletedEntities;
    }

    @Override
    public long purgeDeletedCoverageEntities(long retentionPeriod) {
        long deletedEntities;

        logInfo(LogMessages.PURGE_DELETED_DEVICES_START);
        // Coverage purging is kept apart from purgeDeletedEntities; the count from scheduleDAO is
        // returned unchanged.
        deletedEntities = scheduleDAO.purgeDeletedCoverages(retentionPeriod);
        logDebug(LogMessages.PURGE_DELETED_COVERAGES_COUNT, deletedEntities);

        return deletedEntities;
    }

    @Override
    public void purgeExpiredPasswordResetRequests() {
        passwordResetDAO.purgeExpiredRequests();
    }

    @Override
    public void purgeExternalPropertySetResponses(long archivePeriodMillis) {
        externalPropertySetDAO.purgeExternalPropertySetResponses(archivePeriodMillis);
    }

    @Override
    public void purgeExpiredIntegrationTickets(long archivePeriodMillis) {
        // Rounds the period up to whole days for the DAO. For example, 36 hours (129,600,000 ms)
        // is 1.5 days and becomes 2, and a period of 0 gives 0 days.
        int days = (int)Math.ceil(archivePeriodMillis / 1000.0 / 60 / 60 / 24);
        integrationDAO.purgeExpiredIntegrationTickets(days);
    }

    @Override
    public void purgeExpiredIntegrationLogs(long archivePeriodMillis) {
        // Uses the same whole-day rounding as purgeExpiredIntegrationTickets.
        int days = (int)Math.ceil(archivePeriodMillis / 1000.0 / 60 / 60 / 24);
        integrationDAO.purgeExpiredIntegrationLogs(days);
    }

    @Override
    public void purgeExpiredSignals(long archivePeriodMillis) {
        // Uses the same whole-day rounding as purgeExpiredIntegrationTickets.
        int days = (int)Math.ceil(archivePeriodMillis / 1000.0 / 60 / 60 / 24);
        signalDAO.purgeExpiredSignals(days);
    }

    @Override
    public void seedJob() {
        // Reads the retention settings of the expired-data Quartz job. For each parameter, the
        // default is used when the value is missing or is not a Long.
        SchedulableAPEJobs type = SchedulableAPEJobs.PROCESS_EXPIRED_DATA;
        String jobName = type.getName();
        String groupName = type.getGroup();
        String triggerName = type.getTriggerName();
        try {
            JobDetail job = schedulerManager.getJobDetail(jobName, groupName);
            JobDataMap dataMap = job.getJobDataMap();
            long archiveRuntime = safeGetData(dataMap,
                    JobParameter.ARCHIVE_RUNTIME_DATA_PERIOD.toString(),
                    JobParameter.ARCHIVE_RUNTIME_DATA_PERIOD.defaultLongValue());
            long purgeArchive = safeGetData(dataMap,
                    JobParameter.PURGE_ARCHIVE_DATA_PERIOD.toString(),
                    JobParameter.PURGE_ARCHIVE_DATA_PERIOD.defaultLongValue());
            long expiredCoverage = safeGetData(dataMap,
                    JobParameter.EXPIRED_COVERAGES_RETENTION_PERIOD.toString(),
                    JobParameter.EXPIRED_COVERAGES_RETENTION_PERIOD.defaultLongValue());
            long recipientPerformance = safeGetData(dataMap,
                    JobParameter.RECIPIENT_PERFORMANCE_RETENTION_PERIOD.toString(),
                    JobParameter.RECIPIENT_PERFORMANCE_RETENTION_PERIOD.defaultLongValue());
            long expiredSecurity = safeGetData(dataMap,
                    JobParameter.EXPIRED_SECURITY_WEBSERVICE_AUDIT_RETENTION_PERIOD.toString(),
                    JobParameter
                            .EXPIRED_SECURITY_WEBSERVICE_AUDIT_RETENTION_PERIOD.defaultLongValue());
            long expiredStatistics = safeGetData(dataMap,
                    JobParameter.EXPIRED_STATISTICS_RETENTION_PERIOD.toString(),
                    JobParameter.EXPIRED_STATISTICS_RETENTION_PERIOD.defaultLongValue());
            long revisionData = safeGetData(dataMap,
                    JobParameter.REVISION_DATA_RETENTION_PERIOD.toString(),
                    JobParameter.REVISION_DATA_RETENTION_PERIOD.defaultLongValue());

            // Reaching the JdbcTemplate requires the DAO to be DatabaseManagementDAOImpl. The
            // table is emptied and then given one row, so it holds only the latest settings; the
            // delete and the insert run as two separate updates.
            final JdbcTemplate jdbcTemplate = ((DatabaseManagementDAOImpl)
                    getDatabaseManagementDAO()).getJdbcTemplate();
            jdbcTemplate.update("DELETE FROM data_retention_policy");
            // The seven values are bound in the same order as the column list.
            jdbcTemplate.update((Connection conn) -> {
                PreparedStatement ps = conn.prepareStatement(
                        "INSERT INTO data_retention_policy"
                        + "(archive_runtime, purge_archive, expired_coverage, "
                        + "recipient_performance, expired_security, expired_statistics, "
                        + "revision_data) VALUES (?, ?, ?, ?, ?, ?, ?)"
                );
                ps.setLong(1, archiveRuntime);
                ps.setLong(2, purgeArchive);
                ps.setLong(3, expiredCoverage);
                ps.setLong(4, recipientPerformance);
                ps.setLong(5, expiredSecurity);
                ps.setLong(6, expiredStatistics);
                ps.setLong(7, revisionData);
                return ps;
            });

            // The job's trigger must be a CronTrigger. Its expression is sent to the sequencer
            // with new random values in its first two fields, together with the current instant.
            CronTrigger trigger = (CronTrigger) schedulerManager.getTrigger(triggerName, groupName);
            String cronExpression = trigger.getCronExpression();
            dbJobSequencerService.sendScheduledJob(
                    DbJobSequencerServiceImpl.JobType.DBM,
                    randomizeMinuteAndSeconds(cronExpression),
                    Instant.now()
            );
        } catch (SchedulerException ex) {
            // Scheduler failures are rethrown unchecked; database errors from the JdbcTemplate
            // calls are not caught here and propagate as they are.
            throw new RuntimeException("Failed to seed DBM job", ex);
        }
    }

    String randomizeMinuteAndSeconds(String cronString) throws SchedulerException {
        // Quartz cron expressions begin with seconds and then minutes, so positions 0 and 1 each
        // get a random value from 0 to 59. Example: "0 0 2 * * ?" could become "41 17 2 * * ?",
        // with the hour and later fields unchanged. The expression needs at least two fields
        // separated by single spaces.
        String[] components = cronString.split(CRON_DELIMITER);
        components[0] = Integer.toString(ThreadLocalRandom.current().nextInt(60));
        components[1] = Integer.toString(ThreadLocalRandom.current().nextInt(60));
        return String.join(CRON_DELIMITER, components);
    }

    private long safeGetData(JobDataMap map, String key, long defaultValue) {
        Object value = map.get(key);
        // A missing key, or a value stored as another type such as an Integer or a String, falls
        // back to the default.
        return value != null && value instanceof Long ? (Long) value : defaultValue;
    }

    /**
     * Returns the given DateRule's next active timeframe after the given date. If no such
     * timeframe is found, null is returned.
     */
    private Date getNextActiveTimeframe(DateRule rule, Date target) {
        DateRange nextTimeframe = rule.getNextOccurrence(target);

        if (nextTimeframe == null) {
            return null;
        }

        // Only the start of the range is returned, so processExpiredCoverages measures a
        // schedule's age from when the occurrence began.
        return nextTimeframe.getStartDate();
    }

    /**
     * Returns the given DateRule's previous active timeframe before the given date. If no such
     * timeframe is found, null is returned.
     */
    private Date getPreviousActiveTimeframe(DateRule rule, Date target) {
        DateRange previousTimeframe = rule.getPreviousOccurrence(target);

        if (previousTimeframe == null) {
            return null;
        }

        return previousTimeframe.getStartDate();
    }

    public void setScheduleDAO(ScheduleDAO scheduleDAO) {
        this.scheduleDAO = scheduleDAO;
    }

    public void setTeamDAO(TeamDAO teamDAO) {
        this.teamDAO = teamDAO;
    }

    public void setDeviceDAO(DeviceDAO deviceDAO) {
        this.deviceDAO = deviceDAO;
    }

    public void setPersonDAO(PersonDAO personDAO) {
        this.personDAO = personDAO;
    }

    public void setPasswordResetDAO(PasswordResetDAO passwordResetDAO) {
        this.passwordResetDAO = passwordResetDAO;
    }

    public void setExternalPropertySetDAO(ExternalPropertySetDAO externalPropertySetDAO) {
        this.externalPropertySetDAO = externalPropertySetDAO;
    }

    public void setIntegrationDAO(IntegrationDAO integrationDAO) {
        this.integrationDAO = integrationDAO;
    }

    public void setIntegrationAgentDAO(IntegrationAgentDAO integrationAgentDAO) {
        this.integrationAgentDAO = integrationAgentDAO;
    }

    public void setSignalDAO(SignalDAO signalDAO) {
        this.signalDAO = signalDAO;
    }

    public void setSecurityAuditDAO(SecurityAuditDAO securityAuditDAO) {
        this.securityAuditDAO = securityAuditDAO;
    }

    public void setWebServiceAuditDAO(WebServiceAuditDAO webServiceAuditDAO) {
        this.webServiceAuditDAO = webServiceAuditDAO;
    }

    public void setEpicJobDAO(EpicJobDAO epicJobDAO) {
        this.epicJobDAO = epicJobDAO;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setEventDAO(EventDAO eventDAO) {
        this.eventDAO = eventDAO;
    }

    public void setGroupDAO(GroupDAO groupDAO) {
        this.groupDAO = groupDAO;
    }

    public void setScriptContextDAO(ScriptContextDAO scriptContextDAO) {
        this.scriptContextDAO = scriptContextDAO;
    }

    public void setProcessDAO(ProcessDAO processDAO) {
        this.processDAO = processDAO;
    }

    public DbJobSequencerService getDbJobSequencerService() {
        return dbJobSequencerService;
    }

    public void setDbJobSequencerService(DbJobSequencerService dbJobSequencerService) {
        this.dbJobSequencerService = dbJobSequencerService;
    }

    public SchedulerManager getPersistentSchedulerManager() {
        return schedulerManager;
    }

    public void setPersistentSchedulerManager(SchedulerManager persistentSchedulerManager) {
        this.schedulerManager = persistentSchedulerManager;
    }

    public void setAttachmentStorageService(AttachmentStorageService attachmentStorageService) {
        this.attachmentStorageService = attachmentStorageService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    /**
     * Deletes the attachment directory of each expired event. If the event query throws a
     * HibernateException, the error is logged, no directory is deleted, and the caller goes on
     * with its other steps.
     */
    private void performAttachmentsCleanup(Timestamp expiryTime, boolean includesActive) {
        List<Event> expiredEvents;
        try {
            expiredEvents = eventDAO.getExpiredEvents(expiryTime, includesActive);
        } catch (HibernateException e) {
            LOGGER.error("Error in retrieving RE attachment directories", e);
            return;
        }
        for (Event expiredEvent : expiredEvents) {
            CommodityField attachmentField =
                    expiredEvent.getEventCommodity().getField("xAppAttachmentsDirectory");
            // Only the first value of the attachments-directory field is used; an event without
            // the field, or with the field but no values, is skipped.
            if (attachmentField != null
                    && attachmentField.getValues().size() > 0) {
                String directory = (String) attachmentField.getValues().get(0);
                // The organization is looked up for each event from its company id and passed,
                // with the storage service, to the helper that deletes the directory.
                Organization organization = organizationService
                        .getOrganization(expiredEvent.getCompanyId());
                ApplicationMessageUtil
                        .deleteDirectories(organization,
                                attachmentStorageService, Lists.newArrayList(directory));
            }
        }
    }

    private void setBatchSize() {
        // Picks the first active organization that defines PURGE_ARCHIVE_BATCH_SIZE; when several
        // define it, the order of the returned id list decides which value applies.
        Long orgId = organizationService
                .getAllOrganizationIdsWithStatus(Arrays.asList(OrganizationStatus.ACTIVE))
                .stream().filter(i -> companyConstantService.getConstantValue(i, 
                        ConstantKey.PURGE_ARCHIVE_BATCH_SIZE) != null)
                .findFirst().orElse(null);
        // When no organization defines the constant, the DAO keeps whatever batch sizes it already
        // had, including any set by an earlier call.
        if (orgId != null) {
            // The constant is parsed as an integer, so a non-numeric value throws
            // NumberFormatException out of the calling job before its DAO work. The same size is
            // applied to both DAO batch settings.
            int batchSize = new Integer(companyConstantService.getConstantValue(
                    orgId, ConstantKey.PURGE_ARCHIVE_BATCH_SIZE));
            DatabaseManagementDAOImpl dao = (DatabaseManagementDAOImpl) getDatabaseManagementDAO();
            dao.setBatchSize(new Integer(batchSize));
            dao.setPgOrphanedAuditEvsBatchSize(new Integer(batchSize));
            LOGGER.info(String.format("Updating batch size from customer config. batchsize=%s",
                    batchSize));
        }
    }
}
