/*
 * Turns one application-message event into notification requests, and, depending on the batch
 * size, either returns them or hands them to subclasses in chunks. run first creates and persists
 * a direct source notification from the event's recipients. It then creates an initiation
 * activity-update notification when the event names a presentation, walks the event's
 * subscriptions through a scrollable result, and finally schedules a timeout check. Requests
 * travel in a pair: the left list holds properties to send now, and the right list holds time
 * slots, ordered by instant, of properties to send later. The services are set through setters and
 * used without null checks, so all of them must be set before run is called.
 */
package com.mitebex.apex.component.broker.process.java;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionFormDeviceFilter;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.source.SourceNotificationState;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.log.CapacityMetric;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.MetaKeys;
import com.mitebex.foundation.log.StructuredArgument;
import com.quabelor.domain.message.NotificationProperty;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.activityupdates.ActivityUpdatesService;
import com.quabelor.reb.util.RelevanceEngineUtility;

import java.lang.reflect.Type;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.ScrollableResults;
import org.springframework.util.Assert;

/**
 * Subclasses supply only onMessagesReady; building notifications, filtering recipients and
 * grouping requests by delay all happen here.
 */
public abstract class AbstractBatchableEventRunner extends AlarmPointObject implements BatchableEventRunner {

    /**
     * Gson instances are thread-safe, so one static instance parses every device-filter JSON
     * string.
     */
    private static final Gson GSON = new Gson();
    /**
     * The anonymous TypeToken subclass captures the generic type List<String>, so Gson
     * deserializes a JSON array of strings rather than a raw list.
     */
    private static final Type LIST_OF_STRING = new TypeToken<List<String>>() {

    }.getType();

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(EventRunnerImpl.class);

    /**
     * Upper bound on entries in the per-call device-filter cache in
     * processSubscriptionNotifications. Once it is reached, uncached subscription domains are
     * fetched from the service again on every row.
     */
    private static final int MAX_CACHED_DEVICE_FILTER = 200;

    /**
     * Fallback batch size passed to the company constant lookup. The default of -1 keeps batching
     * off unless that lookup yields a positive value.
     */
    private int subscriptionBatchSize = -1;
    private OrganizationService organizationService;
    private AuditService auditService;
    private EventService eventService;
    private NotificationService notificationService;
    private ActivityUpdatesService activityUpdatesService;
    private SubscriptionService subscriptionService;
    private PresentationService presentationService;
    private EventTimeoutScheduler eventTimeoutScheduler;
    private CompanyConstantService companyConstantService;

    /**
     * Called in batch mode once per flushed batch of subscription requests. The pair is cleared
     * right after this returns, so an implementation must consume or copy its contents before
     * returning.
     */
    protected abstract void onMessagesReady(Event resolvedEvent, Pair<List<NotificationProperty>,
        List<Pair<Instant, List<NotificationProperty>>>> requests);

    /**
     * @param incomingEvent the event we want to process
     */
    @Override
    public Pair<List<NotificationProperty>, List<Pair<Instant, List<NotificationProperty>>>> run(Event incomingEvent) {

        Assert.notNull(incomingEvent, "event should not be null");
        // Both checks throw IllegalArgumentException through Spring's Assert before any
        // notification is created.
        Assert.isTrue(incomingEvent.isApplicationMessage(), "Event must be an application message");

        //
        // There are four steps to complete the process
        // 1. Create direct source notification and populate recipients
        // 2. Create source notification for initiation activity update, populate recipient
        // 3. Process subscriptions
        // 4. Create timeout schedule if needed
        //
        //given the arrayList requests in the format (available requests, future requests)
        Pair<List<NotificationProperty>, List<Pair<Instant, List<NotificationProperty>>>> requests = Pair.of(new
            ArrayList<>(), new ArrayList<>());
        boolean containPositiveResponse = false;
        if (incomingEvent.isApplicationMessage()) {
            // Performance is tracked only when the event names a presentation and that
            // presentation reports a positive contribution. The flag is copied onto the direct and
            // initiation properties.
            containPositiveResponse = incomingEvent.getPresentationId() != null
                && presentationService.hasPostiveContribution(incomingEvent);

        } else {
            containPositiveResponse = incomingEvent.getDomain().isContainPositiveResponse();
        }
        //Create the Source Notification and persist it
        processNotification(incomingEvent, requests, containPositiveResponse);

        // Dev messages and events without a presentation id skip the initiation update.
        if (shouldSendInitiationActivityUpdate(incomingEvent)) {
            Collection<String> initiationRecipients = activityUpdatesService.retrieveInitiationTargets(incomingEvent
                .getPresentationId());
            // No initiation notification is created at all when the service returns no targets.
            if (CollectionUtils.isNotEmpty(initiationRecipients)) {
                processActivityUpdateNotification(incomingEvent, NotificationType.INITIATION, initiationRecipients,
                    requests, containPositiveResponse);
            }
        }

        //start to process subscriptions
        int batchSize = companyConstantService.getIntegerValue(incomingEvent.getCompanyId(), ConstantKey
            .MULTITENANT_NODE_SUBSCRIPTION_BATCH_SIZE, subscriptionBatchSize);

        // For example, a company constant of 250 gives a fetch size of 250 and batches of 250,
        // while 0 or -1 gives a fetch size of 1000 and turns batching off.
        int fetchSize;
        if (batchSize > 0) {
            fetchSize = batchSize;
        } else {
            // Set fetch size to 1000, if batch
            // size is smaller than 0 or equal to 0
            fetchSize = 1000;
        }
        ScrollableResults subscriptionScrollable = eventService.getBatchedSubscriptionsForEvent(incomingEvent,
            fetchSize);
        // With no scrollable result, subscriptions are skipped, but the timeout check below is
        // still scheduled.
        if (subscriptionScrollable == null) {
            LOGGER.info("Subscription processing ignored.");
        } else {
            LOGGER.info("Subscription resolved.");
            Date subProcessStartTime = new Date();
            Pair<List<NotificationProperty>, List<Pair<Instant, List<NotificationProperty>>>> subNotifications =
                requests;
            // In batch mode, subscription requests go into a separate pair because each flush
            // clears it; sharing the caller's pair would wipe the direct and initiation requests.
            // Without batching, subscription requests are added to the returned pair.
            if (isBatchEnabled(batchSize)) {
                subNotifications = Pair.of(new ArrayList<>(), new ArrayList<>());
            }
            int numberOfNotifications = 0;
            try {
                numberOfNotifications = processSubscriptionNotifications(incomingEvent, subscriptionScrollable,
                    subNotifications, batchSize);
                Date subProcessEndTime = new Date();
                // The subscriptionMatches value is the count of related subscriptions, not of
                // notifications actually created.
                CapacityMetric.logMetric(
                    LogMessages.SUBSCRIPTION_PROCESSING_COMPLETE,
                    StructuredArgument.v(MetaKeys.DURATION.getKey(), subProcessEndTime.getTime() - subProcessStartTime
                        .getTime()), StructuredArgument.v("subscriptionMatches", numberOfNotifications), StructuredArgument
                    .v("REB_EVENT", incomingEvent.isApplicationMessage()));
            } finally {
                // Closing runs even when processing throws. A failure to close is logged and not
                // rethrown, so any exception from processing still propagates.
                try {
                    subscriptionScrollable.close();
                } catch (Exception ex) {
                    LOGGER.error("Failed to close the subscription result", ex);
                }
            }
        }

        //Create timeout if needed
        eventTimeoutScheduler.scheduleEventTimeoutCheck(incomingEvent);
        // In batch mode this holds only the direct and initiation requests, because subscription
        // requests have already gone out through onMessagesReady.
        return requests;
    }

    /**
     * @param event the incoming event
     * @param requests available and future requests
     */
    private void processNotification(Event event,
                                     Pair<List<NotificationProperty>, List<Pair<Instant, List<NotificationProperty>>>> requests,
                                     boolean containPositiveResponse) {
        //Create a new notification from the event
        SourceNotification sourceNotification = eventService.createNotificationForEvent(event.getId());
        //if the device filter is configured, populate it out to the notification
        String deviceFilterJson = event.getEventMetadata().getDeviceNameFilter();
        // The metadata filter is a JSON array of device names; a null or empty string leaves the
        // notification without a device filter.
        if (StringUtils.isNotEmpty(deviceFilterJson)) {
            notificationService.setDeviceFilterForNotification(sourceNotification, GSON.fromJson(deviceFilterJson,
                LIST_OF_STRING));
        }
        //grab the recipients from the event
        List<String> recipientNames = event.getListVariable("recipients");
        // The missing variable becomes an empty list, so linking never receives null.
        if (recipientNames == null) {
            recipientNames = new ArrayList<>();
        }
        List<String> contactTeams = event.getListVariable("xm_event_teams");
        // A warning is logged only when both lists are null or empty.
        if (!CollectionUtils.isNotEmpty(recipientNames) && !CollectionUtils.isNotEmpty(contactTeams)) {
            // Even when nothing is linked, the notification is still updated and saved below.
            LOGGER.warn(com.mitebex.apex.component.broker.process.scriptObjects.LogMessages.LINK_NON_RECIPIENTS);
        } else {
            //Link the recipients with the Notification
            NotificationProperty property = linkRecipientsAndCreateProperty(event, sourceNotification,
                recipientNames, containPositiveResponse);
            // A null property means no recipient survived filtering, or the event is terminated
            // for a non-conclusion notification. Nothing is queued, but the notification is still
            // saved.
            if (property != null) {
                requests.getLeft().add(property);
            }

        }
        //Set attributes of source notification
        updateSourceNotification(event, sourceNotification);
        //persist
        notificationService.saveOrUpdateSourceNotification(sourceNotification);
    }

    /**
     * Builds a second, high-priority notification of the given type for the presentation's
     * initiation targets. It uses the activity-update device filters rather than the event
     * metadata, and otherwise follows the same link, queue, update and save steps as
     * processNotification.
     */
    private void processActivityUpdateNotification(Event event, NotificationType notificationType, Collection<String>
        recipientNames, Pair<List<NotificationProperty>, List<Pair<Instant, List<NotificationProperty>>>> requests,
                                                   boolean containPositiveResponse) {
        //Our notification
        SourceNotification sourceNotification = eventService.createNotificationForEvent(event.getId());
        //need to ensure is initation for proper presentation generation
        sourceNotification.setType(notificationType);
        //priority is high for the notification
        sourceNotification.setPriority(NotificationPriority.HIGH);
        //grab filters
        List<String> deviceFilterNames = activityUpdatesService.retrieveDeviveFilterNames(event.getPresentationId());
        if (CollectionUtils.isNotEmpty(deviceFilterNames)) {
            notificationService.setDeviceFilterForNotification(sourceNotification, deviceFilterNames);
        }
        //Link the recipients with the Notification
        NotificationProperty property = linkRecipientsAndCreateProperty(event, sourceNotification, new ArrayList<>
            (recipientNames), containPositiveResponse);
        if (property != null) {
            requests.getLeft().add(property);
        }
        //Set attributes of source notification
        updateSourceNotification(event, sourceNotification);
        //persist
        notificationService.saveOrUpdateSourceNotification(sourceNotification);
    }

    /**
     * @param event the incoming event
     * @param requests available and future requests
     * @param batchSize the number of subscriptions that we should fetch per query
     */
    private int processSubscriptionNotifications(Event event, ScrollableResults resolvedSubscriptionResult,
                                                 Pair<List<NotificationProperty>, List<Pair<Instant,
                                                     List<NotificationProperty>>>> requests, int batchSize) {
        //find all the devices for this org
        List<OrgDeviceName> devices = organizationService.getValidOrgDeviceNames(event.getDomain().getOrganization());
        //query record list
        List<SubscriptionNotificationCreationData> creationData = new ArrayList<>();
        //cache device filter
        Map<Long, SubscriptionFormDeviceFilter> deviceFilters = new HashMap<>();
        LOGGER.info("Start to process subscriptions");
        // size counts related subscriptions in both modes and is the returned value; unrelated
        // rows are skipped without being counted.
        int size = 0;
        // Each row's first column is read as a Subscription. Every row, related or not, is evicted
        // through the notification service at the end of its iteration.
        while (resolvedSubscriptionResult.next()) {
            Subscription subscription = (Subscription) resolvedSubscriptionResult.get(0);
            // critical on delay subscription and running event.
            if (!subscription.isRelated(event)) {
                LOGGER.info("Subscription [" + subscription.getName() + "] is not active at this time");
            } else {
                // The cache is local to this call and keyed by subscription domain id, so
                // subscriptions sharing a domain reuse one lookup.
                SubscriptionFormDeviceFilter subFormDeviceFilter = deviceFilters.get(subscription.getSubscriptionDomainId());
                if (subFormDeviceFilter == null) {
                    subFormDeviceFilter = subscriptionService.getDeviceFilterBySubscriptionDomainId(subscription.getSubscriptionDomainId());
                    if (deviceFilters.size() < MAX_CACHED_DEVICE_FILTER) {
                        deviceFilters.put(subscription.getSubscriptionDomainId(), subFormDeviceFilter);
                    }
                }

                //account for a subscriptions form 'device filter', device filter types, and active device name filter
                Set<String> subDeviceFilters = RelevanceEngineUtility.getSubscriptionDevices(subscription,
                    subFormDeviceFilter, devices);

                // Only the subscription id and its resolved device names are sent to the creation
                // query.
                SubscriptionNotificationCreationData data = new SubscriptionNotificationCreationData();
                data.setDeviceFilters(new ArrayList<>(subDeviceFilters));
                data.setId(subscription.getId());
                creationData.add(data);

                if (isBatchEnabled(batchSize)) {
                    size++;
                    // For example, with batchSize 3 and seven related rows where the seventh is
                    // the last row, flushes happen after rows 3, 6 and 7. If the final row is
                    // unrelated, isLast is never checked on it, and the remainder is flushed after
                    // the loop.
                    if (size % batchSize == 0 || resolvedSubscriptionResult.isLast()) {
                        LOGGER.info("Start to run query to create subscription notifications");
                        processOneBatch(event.getId(), creationData, requests);
                        LOGGER.info("Post subscription notifications");
                        onMessagesReady(event, requests);
                        // Clearing lets the same pair and creationData list be reused for the next
                        // batch.
                        requests.getLeft().clear();
                        requests.getRight().clear();
                        creationData.clear();
                    }
                } else {
                    size++;
                }
            }
            //evict the subscription
            notificationService.evict(subscription);
        }

        // Without batching, every related subscription goes into one query. It calls
        // performProcessOneBatch directly, so an override of processOneBatch is bypassed and
        // onMessagesReady is not called; the results stay in the caller's pair.
        if (!isBatchEnabled(batchSize)) {
            if (CollectionUtils.isEmpty(creationData)) {
                LOGGER.info("No subscription found");
            } else {
                LOGGER.info("Start to run query to create subscription notifications");
                performProcessOneBatch(event.getId(), creationData, requests);
                LOGGER.info("Post subscription notifications");
            }
        } else if (CollectionUtils.isNotEmpty(creationData)) {
            // the last subscription was not related, so the final partial batch is still pending
            LOGGER.info("Start to run query to create subscription notifications");
            processOneBatch(event.getId(), creationData, requests);
            LOGGER.info("Post subscription notifications");
            onMessagesReady(event, requests);
            requests.getLeft().clear();
            requests.getRight().clear();
            creationData.clear();
        }

        LOGGER.info("Total posted " + size + " subscription notifications");
        return size;
    }

    /**
     * Links the names to the notification, then builds a property from the recipients that survive
     * filtering.
     */
    private NotificationProperty linkRecipientsAndCreateProperty(Event event, SourceNotification sourceNotification,
                                                                 List<String> recipientNames, boolean containPositiveResponse) {
        notificationService.linkRecipientsForNotification(sourceNotification, recipientNames);
        //do filtering to see if we have recipients
        List<Recipient> recipients = getFilteredRecipients(event, sourceNotification);
        if (!CollectionUtils.isEmpty(recipients)) {
            //send the notification to the recipients through posting nearby
            if (sourceNotification.isConclusion() || !event.isTerminated()) {
                return toNotificationProperty(recipients, sourceNotification, containPositiveResponse);
            }

        }
        return null;
    }

    private NotificationProperty toNotificationProperty(List<Recipient> recipients, SourceNotification notification,
                                                        boolean containPositiveResponse) {
        // This overload reduces Recipient objects to their ids and takes the source id from the
        // notification itself.
        return toNotificationProperty(recipients.stream().map(r -> r.getId()).collect(Collectors.toList()),
            notification.getId(), containPositiveResponse);
    }

    /**
     * The property carries the source notification id, the recipient ids as an array and the
     * performance flag; subscription properties always pass false here.
     */
    private NotificationProperty toNotificationProperty(List<Long> recipientIds, long
        sourceNotificationId, boolean containPositiveResponse) {
        NotificationProperty property = new NotificationProperty();
        property.setSourceNotificationId(sourceNotificationId);
        Long[] recipientIdArray = recipientIds.toArray(new Long[recipientIds.size()]);
        property.setRecipientIds(recipientIdArray);
        property.setTrackPerformance(containPositiveResponse);
        return property;
    }

    /**
     * Both callers run this before saveOrUpdateSourceNotification, so the active flag and any
     * no-recipient audit event are in place when the notification is persisted.
     */
    private void updateSourceNotification(Event event, SourceNotification notification) {
        // Application messages are only logged, while other events write an audit entry with the
        // event and company ids.
        if (event.isApplicationMessage()) {
            LOGGER.info(com.mitebex.apex.component.broker.process.scriptObjects.LogMessages
                .PERFORM_RESOLUTION_NOTIFICATION, notification.getType());
        } else {
            auditService.logAudit(String.format("Starting Notification(s). eventId=%s, companyId=%s", event.getId(),
                event.getCompanyId()));
        }
        //populate errors if we have no recipients
        if (notification.getTargetedRecipients().isEmpty()) {
            // An empty targeted recipient list yields a SOURCE_NOTIFICATION_NO_RECIPIENTS audit
            // event. It is separate from the NOTIFICATION_NO_RECIPIENT event that filtering may
            // record for direct notifications.
            NotificationAuditEvent notificationEvent = NotificationAuditEvent.createEvent(notification,
                AlarmPointAuditEventType.SOURCE_NOTIFICATION_NO_RECIPIENTS);
            auditService.saveOrUpdateAuditEvent(notificationEvent);
        }
        notification.setActive(true);
    }

    /**
     * Counts the number of recipients for the given source notification. First checks for explicitly linked recipients,
     * and if there are none found, counts the recipient variable on the source(rebMessage). This allows future-filtering
     * of REB Messages prior to a JAVA notification creation. Recipients filtered by preference and direct-only
     * configurations are counted.
     *
     * @return the filtered recipients of the source notification.
     */
    private List<Recipient> getFilteredRecipients(Event event, @NonNull SourceNotification sourceNotification) {
        // The recipient count only decides the state change and the logging below; the returned
        // list always comes from the notification's filtered recipients.
        int recipientCount = notificationService.populateSourceRecipients(sourceNotification);

        // A missing "recipients" variable here counts as zero recipients when no linked
        // recipients are populated.
        if (recipientCount == 0) {
            //may have set the recipients outside (with initial recipients)
            List<String> initialRecipients = event.getListVariable("recipients");
            // For example, with no linked recipients and a recipients variable of two names, the
            // count becomes 2. An empty filtered list on a direct notification is then audited
            // rather than just logged.
            recipientCount = initialRecipients == null ? 0 : initialRecipients.size();
        }
        List<Recipient> filteredRecipients = sourceNotification.getFilteredRecipients();
        if (recipientCount > 0) {
            // If all recipients are culled and NOT filtered by PREFERENCES,
            // we process 0 within job,(which allows us to continue with server notifications)
            // otherwise,they're filtered by individual preference, and should be tracked at recipient level.
            if (!filteredRecipients.isEmpty()) {
                // Only a non-empty filtered list moves the notification to PROCESSING.
                sourceNotification.setState(SourceNotificationState.PROCESSING);

            } else {

                // If this is a direct message, record that all recipients were filtered out
                if (sourceNotification.isDirect()) {
                    LOGGER.info("All recipients are filtered out. source notification id = " + sourceNotification
                        .getId());
                    NotificationAuditEvent auditEvent =
                        NotificationAuditEvent.createEvent(sourceNotification, AlarmPointAuditEventType.NOTIFICATION_NO_RECIPIENT);
                    auditService.saveOrUpdateAuditEvent(auditEvent);
                }
            }

            // If there are no recipients, then nothing to do.
        } else {
            LOGGER.info("Event does not have recipients. source notification id = " + sourceNotification.getId());
        }
        return filteredRecipients;
    }

    /**
     * This is an overridable step for batch flushes; the default only delegates. The non-batch
     * path calls performProcessOneBatch directly.
     */
    protected void processOneBatch(long eventId, List<SubscriptionNotificationCreationData> creationDataList,
                                   Pair<List<NotificationProperty>, List<Pair<Instant, List<NotificationProperty>>>> requests) {
        performProcessOneBatch(eventId, creationDataList, requests);
    }

    /**
     * Sorts each creation result by its delay in minutes. Results due within a minute go to the
     * left list; the rest go into the right list's time slots, which stay ordered by ascending
     * instant.
     */
    private void performProcessOneBatch(long eventId, List<SubscriptionNotificationCreationData> creationDataList,
                                        Pair<List<NotificationProperty>, List<Pair<Instant, List<NotificationProperty>>>> requests) {
        //query all the subscriptions
        List<SubscriptionNotificationCreationResult> results = subscriptionService.createNotificationForSubscription
            (eventId, creationDataList);
        //for every subscription we will create a notification
        for (SubscriptionNotificationCreationResult result : results) {
            Duration delay = Duration.ofMinutes(result.getDelay());
            // A delay of zero or less is sent immediately.
            if (result.getDelay() < 1) {
                addToNotificationProperties(requests.getLeft(), result.getSourceNotificationId(), result
                    .getRecipientIds());
            } else {
                // The slot time is measured from the moment this runs, not from the event's own
                // time.
                Instant expectedExecutionTime = Instant.now().plus(delay);
                List<Pair<Instant, List<NotificationProperty>>> futureRequests = requests.getRight();
                if (futureRequests.isEmpty()) {
                    List<NotificationProperty> properties = addToNotificationProperties(result
                            .getSourceNotificationId(),
                        result.getRecipientIds());
                    // The first delayed result opens the first slot, even when its recipient list
                    // is empty and the slot receives no property.
                    futureRequests.add(Pair.of(expectedExecutionTime, properties));
                } else {
                    // foundMatch tracks the index of the slot being inspected; a value of -1
                    // afterwards means the result was merged and nothing must be inserted.
                    int foundMatch = -1;
                    for (Pair<Instant, List<NotificationProperty>> future : futureRequests) {
                        foundMatch++;
                        //found any request within 60 seconds
                        if (Math.abs(future.getLeft().getEpochSecond() - expectedExecutionTime.getEpochSecond()) <
                            60) {
                            addToNotificationProperties(future.getRight(), result.getSourceNotificationId(), result
                                .getRecipientIds());
                            foundMatch = -1;
                            break;
                        }
                        //expect time is before future requests, then we can insert now
                        if (future.getLeft().isAfter(expectedExecutionTime)) {
                            break;
                        }
                    }

                    // For example, take slots at now+5m and now+10m and a new delay of 7m. Slot 0
                    // is 120 s away and earlier, and slot 1 is later, so the loop stops at index 1
                    // and the new slot is inserted there, giving 5m, 7m, 10m. If no slot is later,
                    // foundMatch ends on the last index and the new slot is appended after it.
                    if (foundMatch >= 0) {
                        List<NotificationProperty> properties = addToNotificationProperties(result
                            .getSourceNotificationId(), result.getRecipientIds());
                        if (expectedExecutionTime.isAfter(futureRequests.get(foundMatch).getLeft())) {
                            futureRequests.add(foundMatch + 1, Pair.of(expectedExecutionTime, properties));
                        } else {
                            futureRequests.add(foundMatch, Pair.of(expectedExecutionTime, properties));
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a fresh property list for a newly opened time slot.
     */
    private List<NotificationProperty> addToNotificationProperties(long srcNoticiationId, List<Long> recipients) {
        List<NotificationProperty> notificationProperties = new ArrayList<>();
        return addToNotificationProperties(notificationProperties, srcNoticiationId, recipients);
    }

    private List<NotificationProperty> addToNotificationProperties(List<NotificationProperty> notificationProperties,
                                                                   long srcNoticiationId, List<Long> recipients) {
        // A result with no recipients adds no property, and the list is returned unchanged.
        if (!CollectionUtils.isEmpty(recipients)) {
            NotificationProperty property = toNotificationProperty(recipients, srcNoticiationId, false);
            notificationProperties.add(property);
        }
        return notificationProperties;
    }

    /**
     * Initiation updates go only to non-dev application messages that name a presentation.
     */
    private static boolean shouldSendInitiationActivityUpdate(Event event) {
        return event.isApplicationMessage() && !event.isDevMessage() && event.getPresentationId() != null;
    }

    /**
     * Zero and negative sizes both mean a single unbatched query after all subscriptions are read.
     */
    private boolean isBatchEnabled(int batchSize) {
        return batchSize > 0;
    }

    public void setSubscriptionService(SubscriptionService subscriptionService) {
        this.subscriptionService = subscriptionService;
    }

    public void setSubscriptionBatchSize(int subscriptionBatchSize) {
        this.subscriptionBatchSize = subscriptionBatchSize;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

    public void setEventService(EventService eventService) {
        this.eventService = eventService;
    }

    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    public void setActivityUpdatesService(ActivityUpdatesService activityUpdatesService) {
        this.activityUpdatesService = activityUpdatesService;
    }

    public void setPresentationService(PresentationService presentationService) {
        this.presentationService = presentationService;
    }

    public void setEventTimeoutScheduler(EventTimeoutScheduler eventTimeoutScheduler) {
        this.eventTimeoutScheduler = eventTimeoutScheduler;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }
}
