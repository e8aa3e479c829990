package com.mitebex.apex.services;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.component.broker.process.scriptObjects.impl.InteractionContext;
import com.mitebex.apex.component.communication.messages.DelinkNotificationsMessage;
import com.mitebex.apex.component.communication.messages.ProcessNotificationEventMessage;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.dao.NotificationDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterMap;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamEscalationResult;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.LocaleService;
import com.mitebex.foundation.type.Priority;
import com.mitebex.foundation.utility.MRUTable;
import com.quabelor.model.content.ContentNotification;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.collections.ListUtils;

public class NotificationServiceImpl extends AlarmPointObject implements NotificationService {

    private TeamDAO teamRecipientDAO;
    private NotificationDAO notificationDAO;
    private EventService eventService;
    private OrganizationDAO organizationDAO;

    private AuditService auditService;
    private LocaleService localeService;

    @Override
    public InteractionContext getInteractionContext(long notificationId) {
        InteractionContext context = getNotificationDAO().getInteractionContext(notificationId);
        // The DAO is asked first. Only a missing context for a conclusion notification falls back
        // to the conclusion context, so any other missing context returns null.
        if(context == null && isConclusionNotification(notificationId)) {
            context = getConclusionInteractionContext(notificationId);
        }
        return context;
    }

    /**
     * Gets the count of the un-attempted child notifications of the TeamNotification.
     */
    @Override
    public int unAttemptedChildCount(TeamNotification teamNotification, Notification excludedChild) {
        return this.getTeamNotificationDAO().unAttemptedChildCount(teamNotification, excludedChild);
    }

    /**
     * Gets the count of the non-failed child notifications of the TeamNotification.
     */
    @Override
    public int nonFailedChildCount(TeamNotification teamNotification, Notification excludedChild) {
        return this.getTeamNotificationDAO().nonFailedChildCount(teamNotification, excludedChild);
    }

    /**
     * Gets a count of the un-attempted child notifications of the GroupNotification.
     */
    @Override
    public int unattemptedChildCount(GroupNotification groupNotification, Notification excludedChild) {
        return this.getGroupNotificationDAO().unattemptedChildCount(groupNotification, excludedChild);
    }

    /**
     * Gets a count of the in-progress child notifications (not failed) of the GroupNotification.
     */
    @Override
    public int nonFailedChildCount(GroupNotification groupNotification, Notification excludedChild) {
        return this.getGroupNotificationDAO().nonFailedChildCount(groupNotification, excludedChild);
    }

    public AuditService getAuditService() {
        return auditService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

    @Override
    public void flush() {
        getNotificationDAO().flush();
    }

    @Override
    public void clear() {
        getNotificationDAO().clear();
    }

    public LocaleService getLocaleService() {
        return localeService;
    }

    public void setLocaleService(LocaleService localeService) {
        this.localeService = localeService;
    }

    @Override
    public boolean isPersonDelinked(long notificationId){
        return getPersonNotificationDAO().isDelinked(notificationId);
    }

    @Override
    public void delinkEventNotifications(long eventId) {
        // Notification events are deleted before the event lookup, so they are removed even when
        // the event no longer exists and no delink follows.
        getNotificationEventDAO().deleteAllNotificationEventsForEvent(eventId);
        Event event = eventService.getEvent(eventId);
        if (event == null) {
            getLogger().info("No such event with id: "+eventId);
            return;
        }
        delinkNotifications(event.getId(),getSourceNotificationDAO()
                .getSourceNotificationIdsByEventId(eventId));
    }

    @Override
    public void deleteAllNotificationEventsForEvent(long eventId) {
        getNotificationEventDAO().deleteAllNotificationEventsForEvent(eventId);
    }

    @Override
    public List<Long> getRecipientNotificationIds(long sourceNotificationId,
            String recipientTargetName) {
        // Throws if no source notification has this id, since its event is dereferenced right
        // after.
        SourceNotification s = getSourceNotificationDAO()
                .getNotification(sourceNotificationId);
        Recipient recipient = getRecipientDAO()
                .findRecipientInOrg(s
                        .getEvent().getDomain().getOrganization(), recipientTargetName);
        return getSourceNotificationDAO().getRecipientNotificationIds(
                sourceNotificationId, recipient);
    }

    @Override
    public void delinkPersonNotifications(Person person){
        // Pending notification events for the recipient are removed before its notifications are
        // delinked.
        getNotificationEventDAO().deleteAllNotificationEventsForRecipient(person);

        // Delink all Notifications that this Person is linked to
        injectDelinkMessage(getRecipientNotificationDAO().getNotificationIdsByRecipient(person));
    }

    @Override
    public void delinkDeviceNotifications(Device device) {
        getNotificationEventDAO().deleteAllNotificationEventsForRecipient(device);
        injectDelinkMessage(getRecipientNotificationDAO().getNotificationIdsByRecipient(device));
    }

    /**
     * Injects a {@link ProcessNotificationEventMessage} with the information provided in
     * all the parameters. It calls to the
     * {@link #injectFailure(LiveNotification, String, NotificationEventStatus, String)}
     */
    @Override
    public void injectFailure(LiveNotification notification, String message,
            NotificationEventStatus failStatus) {
        this.injectFailure(notification, message, failStatus, null);
    }
    /**
     * Injects a {@link ProcessNotificationEventMessage} with the information provided in
     * all the parameters.
     *
     */
    @Override
    public void injectFailure(LiveNotification notification, String message,
            NotificationEventStatus failStatus, String nodeName) {
        Event event = notification.getEvent();

        ProcessNotificationEventMessage requeueMessage = new ProcessNotificationEventMessage();
        requeueMessage.setEventId(notification.getEventId());
        requeueMessage.setStatus(failStatus);
        requeueMessage.setCompanyName(event.getCompanyName());
        requeueMessage.setAttemptTime(new Date());
        // Marked for immediate posting and stamped with the current time as the attempt time.
        requeueMessage.setIsImmediatePost(true);
        requeueMessage.setOrgId(event.getCompanyId());
        // The origin id is the root of the parent chain, while the target stays the notification
        // that failed. For example, a device notification under a team under a source notification
        // reports the source as origin.
        Notification original = notification;
        while(original.getParent() != null) {
            original = original.getParent();
        }

        requeueMessage.setOriginNotificationId(original.getId());
        requeueMessage.getTargetNotificationIds().add(notification.getId());

        // The delivery node is attached only when given; the three-argument overload always passes
        // null.
        if (nodeName != null) {
            requeueMessage.getNotificationCommodity().addData("deliveryNode",nodeName);
        }
        getMessageDAO().injectMessage(requeueMessage);
    }

    @Override
    public GroupNotification castToGroupNotification(Notification notification) {
        return getNotificationDAO().castToGroupNotification(notification);
    }

    @Override
    public TeamNotification castToTeamNotification(Notification notification) {
        return getNotificationDAO().castToTeamNotification(notification);
    }

    @Override
    public PersonNotification castToPersonNotification(Notification notification) {
        return getNotificationDAO().castToPersonNotification(notification);
    }

    @Override
    public DeviceNotification castToDeviceNotification(Notification notification) {
        return getNotificationDAO().castToDeviceNotification(notification);
    }


    @Override
    public boolean isDuplicate(DeviceNotification deviceNotification, SourceNotification sourceNotification) {
        return getDeviceNotificationDAO().isDuplicate(deviceNotification, sourceNotification);
    }


    @Override
    public Recipient getRecipient(long recipientId) {
        return getRecipientDAO().getRecipient(recipientId);
    }

    @Override
    public Long getRecipientId(String uuid) {
        Recipient recipient = getRecipientDAO().getRecipient(uuid);
        if(recipient != null) {
            return recipient.getId();
        }
        // An unknown uuid is logged and returned as 0 rather than null, so callers must treat 0 as
        // not found.
        logError(LogMessages.RECIPIENT_NOT_FOUND_BY_UUID, uuid);
        return 0L;
    }

    /**
     * Create an audit event representing a report from a script.
     *
     * logString If this is empty, no auditEvent will be created.
     */
    @Override
    public boolean auditNotification(String logString, long notifId) {
        // Throws on a null string. An empty string yields false and writes no audit event.
        if(logString.length() == 0) {
            return false;
        }
        // Any failure while loading or saving is swallowed and reported as false, so callers see
        // no exception.
        try {
            Notification notif = getNotification(notifId);
            if(notif == null) {
                return false;
            }

            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notif,
                    AlarmPointAuditEventType.SCRIPT_NOTIFICATION_REPORT);
            auditEvent.setAuditMessage(logString);
            auditService.saveOrUpdateAuditEvent(auditEvent);
            return true;
        } catch(Exception ex) {
            return false;
        }
    }

    /**
     * Generate an audit event from a location matching one of the enum types.
     */
    @Override
    public boolean auditNotification(long notifId, AlarmPointAuditEventType auditType) {
        return auditNotification(notifId, auditType, new String[0]);
    }

    /**
     * Generate an audit event from a location matching one of the enum types.
     */
    @Override
    public boolean auditNotification(long notifId, AlarmPointAuditEventType auditType, String... message) {
        try {
            Notification notif = getNotification(notifId);
            if(notif == null) {
                return false;
            }

            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notif, auditType);
            // A null or empty message array leaves the audit message unset rather than setting an
            // empty list.
            if(message != null && message.length > 0) {
                auditEvent.setAuditMessage(Arrays.asList(message));
            }
            auditService.saveOrUpdateAuditEvent(auditEvent);
            return true;
        } catch(Exception ex) {
            return false;
        }
    }

    /**
     * Generate an audit event from a location matching one of the enum types.
     * This version allows an explicit orgID to be used for the audit.
     */
    @Override
    public boolean auditNotificationWithOrgId(long notifId, long orgId,
                                       AlarmPointAuditEventType auditType,
                                       String... message) {
        try {
            Notification notif = getNotification(notifId);
            if(notif == null) {
                return false;
            }

            NotificationAuditEvent auditEvent =
                NotificationAuditEvent.createEvent(notif, auditType, orgId);
            if(message != null && message.length > 0) {
                auditEvent.setAuditMessage(Arrays.asList(message));
            }
            auditService.saveOrUpdateAuditEvent(auditEvent);
            return true;
        } catch(Exception ex) {
            return false;
        }
    }

    @Override
    public List<Long> getAllNotificationsEvents(long targetNotificationId) {
        return getNotificationEventDAO().getAllNotificationEvents(targetNotificationId);
    }

    @Override
    public List<Long> getParentNotificationList(Notification notification) {
        //  Build stack of parent notification IDs
        // order matters and duplicates are not allowed
        Set<Long> ancestors = new LinkedHashSet<>();

        while (true) {
            Notification parent = notification.getParent();
            if (parent == null) {
                break;
            }

            ancestors.add(parent.getId());
            notification = parent;
        }

        return new ArrayList<>(ancestors);
    }

    @Override
    public List<Long> getChildrenNotificationList(Notification notification) {
        // Collects the ids of all descendants as returned by getChildrenRecursive, in the order it
        // yields them.
        return notification.getChildrenRecursive().stream()
                .map(ContentNotification::getId).collect(Collectors.toList());
    }

    /**
     * Builds a delink message for the notification, leaving out the excluded notifications.
     */
    private DelinkNotificationsMessage createDelinkInfo(long notificationId, Set<Long> notificationsToExclude,
                                                        Long owningRecipientId, String owningRecipientTargetName, Long owningRecipientNtfnId) {

        // Runs before any lookup, so an invalid service state fails before a message is built.
        ensureValid();

        List<Long> delinkNotificationIds = new ArrayList<>();

        // The source notification itself is delinked whole unless it is excluded. Only then does
        // the walk go into its children to collect everything outside the exclude set.
        if (!notificationsToExclude.contains(notificationId)) {
            delinkNotificationIds.add(notificationId);
        } else {
            Notification notification = getNotification(notificationId);
            buildDelinkList(notificationsToExclude, delinkNotificationIds, notification.getChildren());
        }

        // Event and company come from the source notification of this id, not from the
        // notification fetched above. The id is also recorded as the message's source notification
        // id.
        Event event = getSourceNotification(notificationId).getEvent();
        DelinkNotificationsMessage delinkMessage = new DelinkNotificationsMessage();
        delinkMessage.setCompanyName(event.getDomain().getOrganization().getName());
        delinkMessage.setNotificationIds(delinkNotificationIds);
        delinkMessage.setEventId(event.getId());
        delinkMessage.setEventOwnerId(owningRecipientId);
        delinkMessage.setEventOwnerTargetName(owningRecipientTargetName);
        delinkMessage.setEventOwnerNtfnId(owningRecipientNtfnId);
        delinkMessage.setSourceNtfnId(notificationId);
        return delinkMessage;
    }

    @Override
    public void processDelinkAllExcept(DelinkNotificationsMessage delinkMessage,
                                       NodeComponentContext nodeComponentContext) {
        // 1) remove all notification events of the event
        getNotificationEventDAO().deleteAllNotificationEventsForEvent(delinkMessage.getEventId());

        // 2) publish the delink message type, then post the message
        nodeComponentContext.publish(DelinkNotificationsMessage.class);
        nodeComponentContext.post(delinkMessage);
    }

    /**
     * @return true if it is already owned by someone other than eventOwner.
     */
    private boolean eventHasOwnerAlready(DelinkNotificationsMessage delinkEventMessage) {
        Long eventOwnerId = delinkEventMessage.getEventOwnerId();
        // A null or non-positive owner id means the message names no owner to protect, so the
        // ownership check is skipped and false is returned.
        if (eventOwnerId != null && eventOwnerId > 0) {
            Map.Entry<Long, String> winningOwner = auditService
                    .getDelinkAllExceptMeRecipientId(delinkEventMessage.getSourceNtfnId());
            // A missing winner maps to id 0 and a null name, which makes both halves of the check
            // below false.
            long winningOwnerId = winningOwner == null ? 0 : winningOwner.getKey();
            String winningOwnerTargetName = winningOwner == null ? null : winningOwner.getValue();

            // An event counts as already owned when the recorded winner differs by id, or by
            // target name compared case-insensitively. Either mismatch alone is enough, so an id
            // of 0 with a differing name still blocks the delink.
            if ((winningOwnerId > 0 && winningOwnerId != eventOwnerId)
                    || (winningOwnerTargetName != null
                    && !winningOwnerTargetName.equalsIgnoreCase(delinkEventMessage.getEventOwnerTargetName()))) {

                List<String> tokens = new ArrayList<>();
                tokens.add(delinkEventMessage.getEventOwnerTargetName());
                // Reached only when the owner check matched, so winningOwner is non-null here; if
                // the null-safe checks above change, this dereference can throw.
                tokens.add(winningOwner.getValue());

                this.persistAuditNotification(delinkEventMessage.getEventOwnerNtfnId(),
                        AlarmPointAuditEventType.DELINK_NOTIFICATION_EXCLUDE_LIST_FAILED, tokens);
                logInfo(LogMessages.NOTIFICATION_ALREADY_OWNED, delinkEventMessage.getEventId(), eventOwnerId);
                return true;
            }
        }
        return false;
    }

    @Override
    public Long getNotificationOwner(long notificationId) {
        return getNotificationDAO().getNotificationOwner(notificationId);
    }

    @Override
    public Long getEventOwner(long eventId) {
        return eventService.getEventOwner(eventId);
    }

    /*
     * Recursive method to fill the delinkNotificationIds
     */
    private void buildDelinkList(Collection<Long> notificationIdsToExclude,
                                 List<Long> delinkNotificationIds, Set<Notification> children) {
        // Each child not in the exclude set is delinked with its whole subtree by id alone. An
        // excluded non-live child is recursed into, so its own children are judged one by one. An
        // excluded live child stops the walk for that branch.
        for (Notification notification : children) {
            if (!notificationIdsToExclude.contains(notification.getId())) {
                delinkNotificationIds.add(notification.getId());
            } else if (notification.getCategory() == NotificationCategory.LIVE) {
                // Excluded live notification: its children are not visited
            } else {
                // Exclude is the parent; check its children
                buildDelinkList(notificationIdsToExclude, delinkNotificationIds, notification.getChildren());
            }
        }
    }

    @Override
    public long getCountOfActiveSIPOutboundThreads() {
        return getConfigurationDAO().getActiveSipDeviceEngineThreads();
    }

    @Override
    public String getSMSValidationTemplate() {
        QualifiedConfigurationParameterKey key = new QualifiedConfigurationParameterKey();
        key.setParameterKey(ConfigurationParameterKey.SMS_VALIDATION_TEMPLATE);
        QualifiedConfigurationParameterMap QCPMap = getConfigurationDAO().getGlobalConfiguration();
        // The global configuration must hold this key, or get() returns null and the call throws.
        // A null value becomes the string "null".
        return String.valueOf(QCPMap.get(key).getValue());
    }

    @Override
    public String getSMSValidationPattern() {
        QualifiedConfigurationParameterKey key = new QualifiedConfigurationParameterKey();
        key.setParameterKey(ConfigurationParameterKey.SMS_VALIDATION_PATTERN);
        QualifiedConfigurationParameterMap QCPMap = getConfigurationDAO().getGlobalConfiguration();
        return String.valueOf(QCPMap.get(key).getValue());
    }

    @Override
    public boolean isSMSValidationEnabled() {
        QualifiedConfigurationParameterKey key = new QualifiedConfigurationParameterKey();
        key.setParameterKey(ConfigurationParameterKey.ENABLE_SMS_VALIDATION);
        QualifiedConfigurationParameterMap QCPMap = getConfigurationDAO().getGlobalConfiguration();
        // A missing or non-"true" value (case-insensitive) reads as false, though a missing key
        // still throws as above.
        return Boolean.valueOf(QCPMap.get(key).getValue());
    }

    @Override
    public List<OrgQuotas> getAllOrgQuotaTotals() {
        return getOrganizationDAO().getAllOrgQuotaTotals();
    }

    @Override
    public void rotateEventBasedRoundRobinTeams(Team team, List<GroupableRecipient> members) {
        getTeamRecipientDAO().rotateEventBasedRoundRobinTeams(team, members);
    }

    public TeamDAO getTeamRecipientDAO() {
        return teamRecipientDAO;
    }

    public void setTeamRecipientDAO(TeamDAO teamRecipientDAO) {
        this.teamRecipientDAO = teamRecipientDAO;
    }

    @Override
    public TeamEscalationResult processEscalatedEventNow(long notificationId, long byRecipientId) {
        return getNotificationEventDAO().processEscalatedEventNow(notificationId, byRecipientId);
    }

    @Override
    public void setDeviceFilterForNotification(SourceNotification sourceNotification, List<String> deviceNames) {
        // The source notification is saved before any filters are added, so the filters added
        // below are not part of that save.
        saveOrUpdateSourceNotification(sourceNotification);
        Organization org = getOrganizationDAO().getOrganizationById(sourceNotification.getEvent().getCompanyId());
        for (String deviceName : deviceNames) {
            OrgDeviceName orgDeviceName = organizationDAO.getOrgDeviceNameByName(org, deviceName);
            if (orgDeviceName == null) {
                // A name matching no org device becomes the literal NONE filter only when it reads
                // NONE in any case. Any other unknown name adds no filter and writes an
                // invalid-filter audit event instead.
                if ("NONE".equalsIgnoreCase(deviceName)) {
                    sourceNotification.getDeviceFilters().add("NONE");
                } else {// send audit event
                    ProcessAuditEvent auditEvent = ProcessAuditEvent.createEvent(
                                                sourceNotification.getEventId(), null,
                                                AlarmPointAuditEventType.SOURCE_NOTIFICATION_INVALID_FILTER, deviceName,
                                                Long.valueOf(sourceNotification.getEvent().getCompanyId()));
                    getAuditService().saveOrUpdateAuditEvent(auditEvent);
                }
            } else {
                // The stored filter uses the org device's own name, not the caller's spelling.
                sourceNotification.getDeviceFilters().add(orgDeviceName.getName());
            }
        }
    }

    @Override
    public boolean isNotificationBypassPhoneIntro(List<Long> notificationIds) {
        return notificationDAO.isNotificationBypassPhoneIntro(notificationIds);
    }

    @Override
    public boolean isNotificationBypassPhoneIntroConst(List<Long> notificationIds) {
        return notificationDAO.isNotificationBypassPhoneIntroConst(notificationIds);
    }

    @Override
    public boolean isNotificationBypassPhoneIntroSet(List<Long> notificationIds) {
        return notificationDAO.isNotificationBypassPhoneIntroSet(notificationIds);
    }

    @Override
    public Long findAssociatedPersonId(LiveNotification liveNotification) {
        return getDeviceDAO().findOwnerID(liveNotification.getDeviceId());
    }

    @Override
    public List<Long> processExpiredNotifications(MRUTable mruTable, long nodeId,
                                                  long expiryPeriod, long proxyExpiryPeriod, NotificationEventContext context) {
        // The batch size is capped by how many messages can still be posted. When nothing fits,
        // the query is skipped and only the threshold and its shortfall are logged.
        int maxResult = getMaxNumberPostableMessages(nodeId, context);
        List<Long> expiredNotificationIds = new ArrayList<>();
        if (maxResult > 0) {
            List<LiveNotification> notifications = getLiveNotificationDAO().queryExpiredNotifications(
                    Arrays.asList(LiveNotificationState.QUEUED,LiveNotificationState.CREATED),
                    nodeId, expiryPeriod, maxResult);
            // Queued and created notifications take the budget first. Proxy-queued ones, with
            // their own expiry period, only fill what is left. For example, with a cap of 50 and
            // 30 found, at most 20 proxy-queued are fetched.
            if (notifications.size()<maxResult) {
                List<LiveNotification> proxyQueued = getLiveNotificationDAO().queryExpiredNotifications(
                        Arrays.asList(LiveNotificationState.PROXY_QUEUED),
                        nodeId, proxyExpiryPeriod, maxResult-notifications.size());
                List<LiveNotification> union = ListUtils.union(notifications,proxyQueued);
                notifications = union;
            }
            for(ProcessNotificationResponseMessage msg : generateTimedOutMessages(
                    notifications, mruTable, context)){
                expiredNotificationIds.add(msg.getTargetNotificationId());
                // Each timed-out message lives for the normal expiry period even when it came from
                // the proxy-queued query.
                msg.setTimeToLive(expiryPeriod);
                msg.setPriority(Priority.MEDIUM);
                // The audit record is saved before the message is posted, so a failing audit save
                // stops the loop before this message is sent.
                Notification notification = getNotification(msg.getTargetNotificationId());
                NotificationAuditEvent audit = NotificationAuditEvent.createEvent(notification,
                        AlarmPointAuditEventType.LIVE_NOTIFICATION_TIMED_OUT);
                getAuditService().saveOrUpdateAuditEvent(audit);
                context.post(msg);
            }
        } else {

            logInfo(LogMessages.NO_ROOM_TO_REQUEUE,
                    context.getRequeueThreshold(),
                    context.getRequeueThreshold() - maxResult);
        }
        return expiredNotificationIds;
    }

}
