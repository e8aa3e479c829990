/*
 * Declares the operations on notifications and their events, over a set of notification kinds
 * (source, team, group, person, device, live) that the methods fetch by id or UUID, save, narrow
 * with the castTo methods and count the children of. Around these it groups recipient lookup by
 * name within an organization, injection of new messages, responses and failures, escalation and
 * requeueing, delinking of recipients, auditing, and termination of events. Many operations come
 * as overloads that differ in whether a notification is passed as an entity or as an id, or in
 * extra trailing arguments.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.broker.process.scriptObjects.EventScriptObject;
import com.mitebex.apex.component.broker.process.scriptObjects.impl.InteractionContext;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.communication.messages.DelinkNotificationsMessage;
import com.mitebex.apex.component.communication.messages.GenerateNotificationsMessage;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.dao.ResponseOrder;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamEscalationResult;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.time.Group;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.mitebex.foundation.utility.MRUTable;
import com.quabelor.model.oncall.OncallShiftNotificationProperties;
import com.quabelor.reb.client.panel.ResponseChoiceAction;
import com.quabelor.reb.exceptions.ValidationException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.validation.constraints.NotNull;
import org.apache.commons.lang3.tuple.Pair;

/**
 * The notification runtime: storing and finding notifications, resolving recipients, responses, escalation, requeueing and delinking; its methods are those NotificationServiceImpl implements.
 */
public interface NotificationService
{
	/**
	 * The by-id lookups in this block take a primitive long, so no null id can be passed; boxed
	 * Long parameters appear only further down, as in getUserLastResponse and hasResponse.
	 */
	LiveNotification getLiveNotificationById(long notificationId);

	void saveOrUpdateLiveNotification(LiveNotification n);

	DeviceNotification getDeviceNotification(long notificationId);

	void saveOrUpdateDeviceNotification(DeviceNotification n);

	RecipientNotification getRecipientNotification(long notificationId);

	Collection<RecipientNotification> getSubscribedNotifications(GroupableRecipient groupableRecipient);

	PersonNotification getPersonNotification(long notificationId);

	/**
	 * Returns ids rather than entities; getActivePersonNotifications is the form that takes a
	 * Person and returns PersonNotification entities.
	 */
	List<Long> getActivePersonNotificationIds(long personId, ResponseOrder order);

	List<Long> getPresentableNtfnIdsForDevice(long personId, long deviceId, ResponseOrder order);

	List<PersonNotification> getActivePersonNotifications(Person person);

	/**
	 * The two overloads share the person id, device id and excludeIds arguments and differ only in
	 * the includePreview flag that the second one adds.
	 */
	List<PersonNotification> getPresentableNtfnsForDevice(long personId, long deviceId, List<Long> excludeIds);

	List<PersonNotification> getPresentableNtfnsForDevice(long personId, long deviceId, List<Long> excludeIds, boolean includePreview);

	/**
	 * Declared to return PersonNotification entities, unlike getActivePersonNotificationIds, which
	 * returns ids.
	 */
	List<PersonNotification> getPresentableNotificationIdsByPersonId(long personId);

	Collection<DeviceNotification> getDeviceNotifications(Device device);

	void saveOrUpdatePersonNotification(PersonNotification n);

	TeamNotification getTeamNotification(long notificationId);

	void saveOrUpdateTeamNotification(TeamNotification n);

	GroupNotification getGroupNotification(long notificationId);

	List<GroupNotification> getActiveGroupNotifications(Group group);

	SourceNotification getSourceNotification(long notificationId);

	List<SourceNotification> getSourceNotificationBySubscriptionId(long subscriptionId);

	void saveOrUpdateSourceNotification(SourceNotification n);

	List<LiveNotification> getAllNotificationsForPerson(Person person);

	void saveOrUpdateNotification(Notification n);

	Notification getNotification(long notificationId);

	/**
	 * The UUID lookups vary in both argument and result: this one takes a java.util.UUID and
	 * yields a LiveNotification, getNotificationByUUID takes a UUID and yields a
	 * PersonNotification, getNotificationByUuid takes a String and yields a plain Notification,
	 * and getLiveNotificationByUUID takes a String and yields a LiveNotification.
	 */
	LiveNotification getLiveNotificationByUuid(UUID notificationUuid);

	PersonNotification getNotificationByUUID(UUID uuid);

	Notification getNotificationByUuid(String notificationUuid);

	void deleteNotificationEvent(NotificationEvent notificationEvent);

	void saveOrUpdateNotificationEvent(NotificationEvent event);

	boolean processNotificationEvent(NotificationEvent event);

	int populateSourceRecipients(SourceNotification source);

	int populateSourceRecipients(long notificationId);

	List<Recipient> getRealRecipients(Organization org, Collection<String> recipientNames);

	List<Recipient> getRecipients(Organization org, Collection<String> recipientNames);

	/**
	 * The two findRecipient overloads put the target name in opposite positions: first here,
	 * second in the SourceNotification form, which takes no Organization.
	 */
	Recipient findRecipient(String targetName, Organization org);

	Recipient findRecipient(SourceNotification sourceNotification, String targetName);

	List<NotificationEvent> getPendingNotificationEvents(Node node, int batchSize);

	NotificationEvent getNotificationEventByUuid(UUID notificationEventUuid);

	void deleteExpiredNotificationEvents(Date expiryDate);

	Set<String> getAssociatedScriptObjectKeys(long eventId);

	/**
	 * Both script object lookups take the ScriptInterpreterFactory first; this one is keyed by a
	 * person notification id, the next by an event id.
	 */
	EventScriptObject getEventScriptObjectByPersonNotificationId(ScriptInterpreterFactory scriptFactory, long personNotificationId);

	EventScriptObject getEventScriptObject(ScriptInterpreterFactory scriptFactory, long eventId);

	/**
	 * Each of these four takes a SourceNotification and returns a List<String>; the
	 * RecipientsForNotification methods further down have the same shape under separate names.
	 */
	List<String> getAllRelatedRecipients(SourceNotification sourceNotification);

	boolean isRecipientRelated(long sourceNotificationId, String recipientName);

	List<String> getAllLinkedRecipients(SourceNotification sourceNotification);

	List<String> getAllDeliveredRecipients(SourceNotification sourceNotification);

	List<String> getAllDelinkedRecipients(SourceNotification sourceNotification);

	List<Long> getRelatedRecipientNotificationIds(long parentNotificationId, List<String> targetNames);

	NotificationCommodity getNotificationContent(long personNotificationId, DeviceType deviceType);

	/**
	 * Takes the same arguments as getNotificationContent and returns the same
	 * NotificationCommodity type, so the two are told apart only by name.
	 */
	NotificationCommodity getNotificationContentWithNoResponse(long personNotificationId, DeviceType deviceType);

	/**
	 * Returns a primitive long, so unlike the Long-returning lookups such as getLiveNotificationId
	 * or getRecipientId it cannot express absence as null.
	 */
	long getPersonNotificationId(long notificationId);

	/**
	 * The first two overloads differ only in whether responseDeviceType is a String or a
	 * DeviceType; the third adds the responding device's id and name, the id boxed as Long so that
	 * a null id is expressible; the message form takes everything from a
	 * ProcessNotificationResponseMessage.
	 */
	void injectResponseMessage(long targetNotificationId, NotificationEventStatus deliveryOutcome, String text, String annotation, Person respondingPerson, String responseDeviceType);

	void injectResponseMessage(long targetNotificationId, NotificationEventStatus deliveryOutcome, String text, String annotation, Person respondingPerson, DeviceType responseDeviceType);

	void injectResponseMessage(long targetNotificationId, NotificationEventStatus deliveryOutcome, String text, String annotation, Person respondingPerson, DeviceType responseDeviceType, Long responseDeviceId, String responseDeviceName);

	void injectResponseMessage(ProcessNotificationResponseMessage message);

	/**
	 * Takes the same message type as the last injectResponseMessage overload but is a separate
	 * method, not an overload of it.
	 */
	void injectUserResponseMessage(ProcessNotificationResponseMessage message);

	String getNewIncidentId();

	String getNewScheduledMessageIncidentId();

	String getNewValidationIncidentId();

	/**
	 * Four overloads: the shortest takes sender, recipient names, subject and text; one adds
	 * device names to filter on; the two longest add an incident id, custom panel, predicate map
	 * and domain name, and only the last of them takes device types as well as device names.
	 */
	Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject, String messageText);

	Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject, String messageText, Collection<String> filterDeviceNames, String incidentId, String customPanel, Map<String, String> predicateMap, String domainName);

	Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject, String messageText, Collection<String> filterDeviceNames);

	Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject, String messageText, Collection<String> filterDeviceTypes, Collection<String> filterDeviceNames, String incidentId, String customPanel, Map<String, String> predicateMap, String domainName);

	/**
	 * These three sending methods are the only ones here that declare ValidationException; the two
	 * replacement methods take their start, end and event start times as Strings, not Date.
	 */
	void sendTemporaryReplacement(final Person vacationer, final Person replacement, final String startTime, final String endTime, final String eventStartTime, final String groupName, final Person sender) throws ValidationException;

	boolean sendOncallReminderNotification(final List<OncallShiftNotificationProperties> properties, final Map<Long, List<String>> devicesPerPerson) throws ValidationException;

	/**
	 * Same arguments as sendTemporaryReplacement with a supervisor Person inserted after the
	 * replacement.
	 */
	void sendTemporaryReplacementToSupervisor(final Person vacationer, final Person replacement, final Person supervisor, final String startTime, final String endTime, final String eventStartTime, final String groupName, final Person sender) throws ValidationException;

	void injectValidationMessage(Person sender, Device device, String subject, String messageText, String abbreviatedText, int validationCode);

	Event insertGenericDeviceResponseEvent(Device device, String response);

	Event insertSMSDeactivationResponseEvent(long originatingEventId, Device device, Set<Person> deviceOwners, String recipientTarget, String domainName);

	/**
	 * Five overloads: the two shortest take no resource id, language or isMessage flag;
	 * isPlaybackOnly appears in one short and one long form; only the ten-argument form adds
	 * isXAppVoiceRecording and recordingName, and only it returns a long. phoneDeviceId is a boxed
	 * Long in every form.
	 */
	void initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, long orgId, String eventDomain);

	void initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, long orgId, String eventDomain, boolean isPlaybackOnly);

	void initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, String resourceId, String language, boolean isMessage, long orgId, String evDomain);

	void initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, String resourceId, String language, boolean isMessage, long orgId, String evDomain, boolean isPlaybackOnly);

	long initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, String resourceId, String language, boolean isMessage, long orgId, String evDomain, boolean isPlaybackOnly, boolean isXAppVoiceRecording, String recordingName);

	void injectEventMessage(Event event);

	void injectErrorResponse(String subject, String message, long terminatedEventId, Device device, String previousMessage, long orgId);

	List<LiveNotification> getAllLiveNotifications(final List<Long> notificationIds);

	List<LiveNotification> getAllLiveNotificationsForReadOnly(final List<Long> notificationIds);

	/**
	 * Overloaded with a DeviceType form; both return a boolean, as does
	 * setResponseScriptForNotification, while the filter and content setters that follow return
	 * nothing.
	 */
	boolean setPresentationScriptForNotification(final SourceNotification sourceNotification, final String presentationScriptId);

	boolean setPresentationScriptForNotification(final SourceNotification sourceNotification, final String presentationScriptId, final DeviceType deviceType);

	boolean setResponseScriptForNotification(final SourceNotification sourceNotification, final String responseScriptId);

	/**
	 * A second overload, declared later, takes a list of device names instead of a DeviceType and
	 * a state flag.
	 */
	void setDeviceFilterForNotification(final SourceNotification sourceNotification, final DeviceType deviceType, final boolean state);

	void setValidatedDeviceFilterForNotification(final SourceNotification sourceNotification, final DeviceType deviceType);

	void setGenericContentForNotification(final SourceNotification sourceNotification, final NotificationCommodity genericContent);

	void setDeviceContentForNotification(final SourceNotification sourceNotification, final NotificationCommodity deviceContent, final DeviceType deviceType);

	GenerateNotificationsMessage performNotification(final long notificationId, final Date targetDate, final boolean allowOutOfCoverageNotifications);

	List<String> getStakeHoldersForNotification(final SourceNotification sourceNotification);

	List<String> getLinkedRecipientsForNotification(final SourceNotification sourceNotification);

	List<String> getDelinkedRecipientsForNotification(final SourceNotification sourceNotification);

	List<String> getDeliveredRecipientsForNotification(final SourceNotification sourceNotification);

	void linkRecipientsForNotification(final SourceNotification sourceNotification, final List<String> recipients);

	void refreshNotification(final Notification notification);

	/**
	 * Three delink overloads: the first two take event id, source notification id, recipients and
	 * an audit flag, the second adding a ResponseChoiceAction; the third takes a
	 * DelinkNotificationsMessage and a NotificationEventContext instead.
	 */
	void delink(final long eventId, final long sourceNotificationId, final List<String> recipients, final boolean shouldAudit);

	void delink(final long eventId, final long sourceNotificationId, final List<String> recipients, final boolean shouldAudit, final ResponseChoiceAction responseChoiceAction);

	void notifyApplePush(final List<Pair<Long, Long>> personNotificationIds, final UUID orgUuid);

	void delinkNotification(final long eventId, final long notificationId);

	void delivered(final long eventId, final long sourceNotificationId, final List<String> recipients, final NodeComponentContext nodeComponentContext);

	void deleteAllNotificationEvents(final long targetNotificationId);

	NotificationEvent getNotificationEvent(final long notificationEventId);

	boolean orphanTeamNotifications(final Team team);

	boolean persistAuditNotification(final long sourceNotificationId, final AlarmPointAuditEventType auditEventType, final List<String> messages);

	boolean orphanNotifications(final Recipient targetRecipient);

	Long getLiveNotificationId(final String token);

	void injectDelinkMessage(final List<Long> notificationIds);

	InteractionContext getInteractionContext(long notificationId);

	/**
	 * The team form is named unAttemptedChildCount and the group form unattemptedChildCount, so
	 * the two are separate methods rather than overloads, while nonFailedChildCount does overload
	 * on the team or group notification type.
	 */
	int unAttemptedChildCount(TeamNotification teamNotification, Notification excludedChild);

	int nonFailedChildCount(TeamNotification teamNotification, Notification excludedChild);

	int unattemptedChildCount(GroupNotification groupNotification, Notification excludedChild);

	int nonFailedChildCount(GroupNotification groupNotification, Notification excludedChild);

	void flush();

	void clear();

	boolean isPersonDelinked(long notificationId);

	void delinkEventNotifications(long eventId);

	void deleteAllNotificationEventsForEvent(long eventId);

	List<Long> getRecipientNotificationIds(long sourceNotificationId, String recipientTargetName);

	void delinkPersonNotifications(Person person);

	void delinkDeviceNotifications(Device device);

	/**
	 * The second overload adds a nodeName string; both take the failure status as a
	 * NotificationEventStatus, the type injectResponseMessage uses for its delivery outcome.
	 */
	void injectFailure(LiveNotification notification, String message, NotificationEventStatus failStatus);

	void injectFailure(LiveNotification notification, String message, NotificationEventStatus failStatus, String nodeName);

	/**
	 * Each castTo method takes the base Notification and is declared to return one subtype, so
	 * call sites get a typed reference without writing a Java cast.
	 */
	GroupNotification castToGroupNotification(Notification notification);

	TeamNotification castToTeamNotification(Notification notification);

	PersonNotification castToPersonNotification(Notification notification);

	DeviceNotification castToDeviceNotification(Notification notification);

	boolean isDuplicate(DeviceNotification deviceNotification, SourceNotification sourceNotification);

	/**
	 * getRecipient takes a primitive id, while getRecipientId takes the UUID as a String and
	 * returns a boxed Long.
	 */
	Recipient getRecipient(long recipientId);

	Long getRecipientId(String uuid);

	/**
	 * In this overload the notification id follows the log string; in the others it comes first. A
	 * call with only an id and an audit type binds to the two-argument overload, because Java
	 * tries fixed-arity overloads before varargs ones; passing one or more strings selects the
	 * varargs form. auditNotificationWithOrgId adds an organization id before the type.
	 */
	boolean auditNotification(String logString, long notifId);

	boolean auditNotification(long notifId, AlarmPointAuditEventType auditType);

	boolean auditNotification(long notifId, AlarmPointAuditEventType auditType, String... message);

	boolean auditNotificationWithOrgId(long notifId, long orgId, AlarmPointAuditEventType auditType, String... message);

	List<Long> getAllNotificationsEvents(long targetNotificationId);

	List<Long> getParentNotificationList(Notification notification);

	List<Long> getChildrenNotificationList(Notification notification);

	void processDelinkAllExcept(DelinkNotificationsMessage delinkMessage, NodeComponentContext nodeComponentContext);

	Long getNotificationOwner(long notificationId);

	/**
	 * Same signature as EventService.getEventOwner, which is declared there to yield the id of the
	 * owning recipient or null.
	 */
	Long getEventOwner(long eventId);

	long getCountOfActiveSIPOutboundThreads();

	String getSMSValidationTemplate();

	String getSMSValidationPattern();

	boolean isSMSValidationEnabled();

	List<OrgQuotas> getAllOrgQuotaTotals();

	void rotateEventBasedRoundRobinTeams(Team team, List<GroupableRecipient> members);

	/**
	 * Both escalation entry points return a TeamEscalationResult; this one takes a notification id
	 * and a recipient id, while notifyNext takes two notification ids, an event id and the
	 * responder as a String.
	 */
	TeamEscalationResult processEscalatedEventNow(long notificationId, long byRecipientId);

	void setDeviceFilterForNotification(SourceNotification sourceNotification, List<String> deviceNames);

	/**
	 * The three bypass checks share one signature, a list of notification ids mapped to a boolean,
	 * and differ only in their name suffix.
	 */
	boolean isNotificationBypassPhoneIntro(List<Long> notificationIds);

	boolean isNotificationBypassPhoneIntroConst(List<Long> notificationIds);

	boolean isNotificationBypassPhoneIntroSet(List<Long> notificationIds);

	Long findAssociatedPersonId(LiveNotification liveNotification);

	/**
	 * Like suspendQueuedNotifications and resumeQueuedNotifications it takes a
	 * NotificationEventContext and returns a List<Long>; it alone also takes an MRUTable, a node
	 * id and two period values.
	 */
	List<Long> processExpiredNotifications(MRUTable mruTable, long nodeId, long expiryPeriod, long proxyExpiryPeriod, NotificationEventContext context);

	List<Long> suspendQueuedNotifications(final Event event, NotificationEventContext context);

	List<Long> resumeQueuedNotifications(final Event event, NotificationEventContext context);

	TeamEscalationResult notifyNext(long responderNotificationId, long responseTeamNotificationId, long eventId, String responder);

	Long getNextAllowedEscalationId(TeamNotification teamNotification, long notificationId);

	void delink(DelinkNotificationsMessage delinkEventMessage, NotificationEventContext notificationEventContext);

	/**
	 * The two overloads differ only in the context type: NotificationEventContext here,
	 * NodeComponentContext in the next; owningRecipientId is boxed in both, so it can be null at
	 * the type level.
	 */
	void delinkAllExcept(List<String> recipients, long notificationId, long eventId, SourceNotification sourceNotification, NotificationEventContext notificationEventContext, Long owningRecipientId, String owningRecipientTargetName);

	void delinkAllExcept(List<String> recipients, long notificationId, long eventId, SourceNotification sourceNotification, NodeComponentContext nodeComponentContext, Long owningRecipientId, String owningRecipientTargetName);

	void requeue(String recipientTargetName, long delay, long notificationId, long eventId, NodeComponentContext nodeComponentContext);

	void terminateEventNowWithStats(NotificationEventContext context, Event event, String origin);

	void terminateEventNow(final NotificationEventContext context, final Event event, @NotNull final String origin);

	void terminateEventNowWithoutConclusionNotification(final Event event, @NotNull final String origin);

	List<LiveNotification> findQueryableNotifications(MessageProtocol protocol, long nodeId, int batchSize);

	boolean hasRecipientResponded(long eventId, String targetName);

	String getEventDomainName(long notificationId);

	/**
	 * A second overload takes the content map directly instead of a LiveNotification; both return
	 * a Map<String, CommodityField>.
	 */
	Map<String, CommodityField> getSerializableTransientContent(LiveNotification live);

	/**
	 * Each conclusion check is offered by id and by Notification, and the isConclusionNotification
	 * and isLiveConclusionNotification pairs have the same shapes under separate names.
	 */
	boolean isConclusionNotification(long notificationId);

	boolean isConclusionNotification(Notification notification);

	boolean isLiveConclusionNotification(long notificationId);

	boolean isLiveConclusionNotification(Notification notification);

	void setNotificationType(Notification n, String type);

	/**
	 * subscriptionId and oneWay are boxed, so either can be null at the type level.
	 */
	void setSubscriptionOneWay(Notification n, Long subscriptionId, Boolean oneWay);

	boolean isValidationEvent(Event event);

	String getLastResponseFromUser(DeviceNotification deviceNotification);

	long getCompanyIdByNotificationId( long notificationId );

	/**
	 * Both overloads take boxed Long ids; the second adds an event id.
	 */
	String getUserLastResponse(Long notificationId);

	String getUserLastResponse(Long notificationId, Long eventId);

	String getIntendedRecipientDisplayNameByNotificationId(long notificationId);

	void updateLiveNotificationsState(LiveNotificationState state, List<Long> liveNotificationIds);

	Map<String, CommodityField> getSerializableTransientContent(Map<String, CommodityField> content);

	LiveNotification getLiveNotificationByUUID(String uuid);

	LiveNotification getLiveNotificationAndEventById(long ntfnId);

	boolean hasResponse(Long eventId, Long recipientId, String response);

	boolean isNotificationAlreadyDelinked(@NotNull Notification notification, Long userId);

	Long getUserFromNotification(Notification notification);

	Long getDeviceFromNotification(Notification notification);

	/**
	 * The second overload adds an event id to the organization id and device type.
	 */
	int getDeliveredNotificationCount(long orgId, DeviceType deviceType);

	int getDeliveredNotificationCount(long orgId, DeviceType deviceType, long eventId);

	int getTotalVoiceNotificationDurationInSecondsForTrialCompany(long orgId);

	int getInProgressOrDeliveredVoiceNotificationCount(long eventId, long orgId);

	void scheduleQuery(LiveNotification live);

	boolean sourceNotificationsCompleted(Event event);

	void evict(Object entity);
}
