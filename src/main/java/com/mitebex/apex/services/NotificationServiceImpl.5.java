package com.mitebex.apex.services;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.communication.messages.BatchableGenerateNotificationsMessage;
import com.mitebex.apex.component.communication.messages.DelinkNotificationsMessage;
import com.mitebex.apex.component.communication.messages.DeliverNotificationsMessage;
import com.mitebex.apex.component.communication.messages.GenerateNotificationsMessage;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.services.model.DynamicTeamDomainService;
import com.mitebex.apex.services.node.ContactSessionService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.ResponseChoiceAction;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyValueFactory;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.services.properties.PropertyService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.apache.commons.lang3.tuple.Pair;

public class NotificationServiceImpl extends AlarmPointObject implements NotificationService {

  private EventService eventService;
  private OrganizationDAO organizationDAO;
  private DynamicTeamDomainService dynamicTeamService;
  private AuditService auditService;
  private DeviceService deviceService;
  private OrganizationService organizationService;
  private PersonService personService;
  private GroupService groupService;
  private ContactSessionService contactSessionService;
  private PropertyService propertyService;

  /**
   * Uses the first panel the lookup returns for this organization and application. An empty list
   * makes get(0) throw IndexOutOfBoundsException, so callers need an application that has at least
   * one panel.
   */
  private MessagePanel getFirstMessagePanel(final Application application, final long orgId) {
    final List<MessagePanel> messagePanels = getMessagePanelService().getPanelsByAppId(orgId, application.getId());
    return messagePanels.get(0);
  }

  /**
   * Builds one value for each system property of the application whose name is one of the four
   * handled below, all in the given language. Properties with any other name are skipped, so the
   * result can be shorter than the property list, or empty.
   */
  private List<PropertyValue> createErrorResponsePropertyValues(final Application application, final String language,
                                                                final String subject, final String message,
                                                                final long terminatedEventId, final String previousMessage) {
    final List<PropertyValue> propertyValues = new ArrayList<>();
    final List<Property> properties = propertyService.retrieveSystemPropertiesByApplicationId(application.getOrgId(), application.getId());
    for (final Property property : properties) {
      switch (property.getName()) {
        case "subject": {
          propertyValues.add(
                  PropertyValueFactory.createPropertyValue(property, subject, language));

          break;
        }
        case "message": {
          propertyValues.add(
                  PropertyValueFactory.createPropertyValue(property, message, language));

          break;
        }
        case "terminatedEventId": {
          // The event id is stored as its decimal text, so 42 becomes "42".
          propertyValues.add(
                  PropertyValueFactory.createPropertyValue(property, String.valueOf(terminatedEventId), language));
          break;
        }
        case "previousMessage": {
          propertyValues.add(
                  PropertyValueFactory.createPropertyValue(property, previousMessage, language));
          break;
        }
        default: {
          break;
        }
      }
    }

    return propertyValues;
  }

  @Override
  public List<LiveNotification> getAllLiveNotifications(final List<Long> notificationIds) {
    return getLiveNotificationDAO().getAllLiveNotifications(notificationIds);
  }

  @Override
  public List<LiveNotification> getAllLiveNotificationsForReadOnly(final List<Long> notificationIds) {
    return getLiveNotificationDAO().getAllLiveNotificationsForReadOnly(notificationIds);
  }

  @Override
  public boolean setPresentationScriptForNotification(final SourceNotification sourceNotification,
                                                      final String presentationScriptId) {
    return setPresentationScriptForNotification(sourceNotification, presentationScriptId, null);
  }

  /**
   * A null device type sets the notification's default presentation script. A non-null one sets
   * the script only for that device type. Returns false, and changes no script, when the package
   * version has no PRESENTATION script with that id.
   */
  @Override
  public boolean setPresentationScriptForNotification(final SourceNotification sourceNotification,
                                                      final String presentationScriptId, final DeviceType deviceType) {

    boolean retVal = false;
    // The notification is saved before the active check. So even when the call throws because the
    // notification is already active, the save has already happened.
    saveOrUpdateSourceNotification(sourceNotification);

    if (!sourceNotification.isActive()) {
      final ScriptPackageVersion scriptPackageVersion = sourceNotification
              .getEvent().getScriptPackageVersion();

      final Script presentationScript = scriptPackageVersion
              .getScript(presentationScriptId, ScriptType.PRESENTATION);

      if (presentationScript != null) {

        if (deviceType == null) {
          sourceNotification.setPresentationScript(presentationScript);
        }
        else {
          sourceNotification.setDeviceTypePresentationScript(deviceType,
                  presentationScript);
        }

        retVal = true;
      }
    }
    else {
      throw new AlarmPointInvalidStateException(
              logString(LogMessages.INVALID_SCRIPT_SET));
    }

    return retVal;
  }

  /**
   * Only an inactive notification can take a response script, and the script must be of type
   * HANDLER in the event's package version. An unknown id returns false and leaves the current
   * script in place.
   */
  @Override
  public boolean setResponseScriptForNotification(final SourceNotification sourceNotification,
                                                  final String responseScriptId) {

    boolean retVal = false;
    saveOrUpdateSourceNotification(sourceNotification);

    if (!sourceNotification.isActive()) {
      final ScriptPackageVersion scriptPackageVersion = sourceNotification.getEvent()
              .getScriptPackageVersion();

      final Script responseScript = scriptPackageVersion.getScript(responseScriptId, ScriptType.HANDLER);

      if (responseScript != null) {
        sourceNotification.setResponseScript(responseScript);

        retVal = true;
      }
    }
    else {
      throw new AlarmPointInvalidStateException(
              logString(LogMessages.INVALID_SCRIPT_SET_1));
    }

    return retVal;
  }

  /**
   * When state is true, this device type's names are added to the filter. When it is false, they
   * are taken out. A null device type stands for every viewable device type, because that is what
   * getOrgDeviceNamesByType does with null.
   */
  @Override
  public void setDeviceFilterForNotification(final SourceNotification sourceNotification,
                                             final DeviceType deviceType, final boolean state) {

    final Organization org = sourceNotification.getEvent().getDomain().getOrganization();
    // The names are collected before the save. A notification whose event domain has no
    // organization gets an empty list, so the filter is left as it is, apart from the empty-filter
    // fill below.
    final List<String> deviceNames = getOrgDeviceNamesByType(org, deviceType);

    saveOrUpdateSourceNotification(sourceNotification);
    if (state) {
      sourceNotification.getDeviceFilters().addAll(deviceNames);
    } else {
      // An empty filter is first filled with the device names of every type, so the removal below has something to remove.
      if (sourceNotification.getDeviceFilters().isEmpty()) {
        for (final DeviceType type : DeviceType.values()) {
          sourceNotification.getDeviceFilters().addAll(getOrgDeviceNamesByType(org, type));
        }
      }
      sourceNotification.getDeviceFilters().removeAll(deviceNames);
    }
  }

  /**
   * This only adds names and never removes any. Calling it again with the same type may add the
   * same names a second time, depending on the collection type.
   */
  @Override
  public void setValidatedDeviceFilterForNotification(final SourceNotification sourceNotification,
                                                      final DeviceType deviceType) {
    final Organization org = sourceNotification.getEvent().getDomain().getOrganization();
    final List<String> deviceNames = getOrgDeviceNamesByType(org, deviceType);
    sourceNotification.getValidatedDeviceNames().addAll(deviceNames);
  }

  /**
   * Returns an empty list for a null organization. A null type is expanded one level by calling
   * this method again for each type in VIEWABLE_DEVICE_TYPES, so that call never reaches the null
   * branch again. Rows whose type does not equal the requested type are dropped, even if the
   * lookup returned them.
   */
  private List<String> getOrgDeviceNamesByType(final Organization org, final DeviceType deviceType) {
    final List<String> deviceNames = new ArrayList<>();

    if (null != org) {
      if (deviceType != null) {
        for (final OrgDeviceName orgDeviceName : organizationDAO.getOrgDeviceNamesForDeviceType(org, deviceType)) {
          if (deviceType.equals(orgDeviceName.getType())) {
            deviceNames.add(orgDeviceName.getName());
          }
        }
      } else {
        for (final DeviceType type : DeviceType.VIEWABLE_DEVICE_TYPES) {
          deviceNames.addAll(getOrgDeviceNamesByType(org, type));
        }
      }
    }
    return deviceNames;
  }

  @Override
  public void setGenericContentForNotification(final SourceNotification sourceNotification,
                                               final NotificationCommodity genericContent) {
    sourceNotification.setGenericContent(genericContent);
    saveOrUpdateSourceNotification(sourceNotification);
  }

  /**
   * Device-specific content is allowed only after generic content is set. The save runs before
   * this check, so a rejected call still leaves the notification saved. A second call for the same
   * device type replaces the earlier content.
   */
  @Override
  public void setDeviceContentForNotification(final SourceNotification sourceNotification,
                                              final NotificationCommodity deviceContent, final DeviceType deviceType) {
    saveOrUpdateSourceNotification(sourceNotification);
    if (sourceNotification.getGenericContent() == null) {
      throw new AlarmPointInvalidStateException(
              logString(LogMessages.INVALID_CONT_SET));
    } else {
      sourceNotification.getDeviceContent().put(deviceType, deviceContent);
    }
  }

  /**
   * Starts an inactive source notification. A notification with no targeted recipients is still
   * started, but it first gets a SOURCE_NOTIFICATION_NO_RECIPIENTS audit. A notification that is
   * already active throws, so each notification can be performed only once.
   */
  @Override
  public GenerateNotificationsMessage performNotification(final long notificationId,
                                                          final Date targetDate, final boolean allowOutOfCoverageNotifications) {

    final SourceNotification sourceNotification = getSourceNotification(notificationId);

    GenerateNotificationsMessage notifyMessage;
    if (!sourceNotification.isActive()) {
      if (sourceNotification.getTargetedRecipients().isEmpty()) {
        final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(
                sourceNotification, AlarmPointAuditEventType.SOURCE_NOTIFICATION_NO_RECIPIENTS);
        getAuditService().saveOrUpdateAuditEvent(auditEvent);
      }
      // The active flag and the coverage setting are set before the message is built. The save at
      // the end persists both together with the state the message was built from.
      sourceNotification.setActive(true);
      sourceNotification.setAllowOutOfCoverageNotifications(allowOutOfCoverageNotifications);

      // The batchable subtype is chosen by isBatchableSourceNotification for this target date.
      // Both kinds carry the same event id, notification id and date.
      notifyMessage =
              isBatchableSourceNotification(sourceNotification, targetDate)
                      ? new BatchableGenerateNotificationsMessage(
                      sourceNotification.getEventId(),
                      sourceNotification.getId(), targetDate)
                      : new GenerateNotificationsMessage(
                      sourceNotification.getEventId(),
                      sourceNotification.getId(), targetDate);

      notifyMessage.setCompanyName(sourceNotification.getEvent().getDomain().getOrganization().getName());
      notifyMessage.setPriority(sourceNotification.getPriority().toPriority());
      saveOrUpdateSourceNotification(sourceNotification);
    } else {
      throw new AlarmPointInvalidStateException(
              logString(LogMessages.INVALID_PERF_NOTF));
    }

    return notifyMessage;
  }

  /**
   * The four recipient queries below follow the same order: check validity, save the notification,
   * then read from it.
   */
  @Override
  public List<String> getStakeHoldersForNotification(final SourceNotification sourceNotification) {

    ensureValid();
    saveOrUpdateSourceNotification(sourceNotification);

    return getAllRelatedRecipients(sourceNotification);
  }

  @Override
  public List<String> getLinkedRecipientsForNotification(final SourceNotification sourceNotification) {

    ensureValid();
    saveOrUpdateSourceNotification(sourceNotification);

    return getAllLinkedRecipients(sourceNotification);
  }

  @Override
  public List<String> getDelinkedRecipientsForNotification(final SourceNotification sourceNotification) {

    ensureValid();
    saveOrUpdateSourceNotification(sourceNotification);

    return getAllDelinkedRecipients(sourceNotification);
  }

  @Override
  public List<String> getDeliveredRecipientsForNotification(final SourceNotification sourceNotification) {

    ensureValid();
    saveOrUpdateSourceNotification(sourceNotification);

    return getAllDeliveredRecipients(sourceNotification);
  }

  /**
   * The notification is saved before the recipients are linked, so the link change is made on the
   * saved instance.
   */
  @Override
  public void linkRecipientsForNotification(final SourceNotification sourceNotification, final List<String> recipients) {

    ensureValid();
    saveOrUpdateSourceNotification(sourceNotification);
    sourceNotification.link(recipients);
  }

  public DeviceService getDeviceService() {
    return deviceService;
  }

  public void setDeviceService(final DeviceService deviceService) {
    this.deviceService = deviceService;
  }

  public OrganizationService getOrganizationService() {
    return organizationService;
  }

  public void setOrganizationService(final OrganizationService organizationService) {
    this.organizationService = organizationService;
  }

  @Override
  public void refreshNotification(final Notification notification) {
    getNotificationDAO().refresh(notification);
  }

  @Override
  public void delink(final long eventId, final long sourceNotificationId, final List<String> recipients,
                     final boolean shouldAudit) {
    this.delink(eventId, sourceNotificationId, recipients, shouldAudit, null);
  }

  /**
   * The audit entry is written before the delink runs. So a delink that later finds no event, or
   * no recipients, still leaves a DELINK_NOTIFICATION record.
   */
  @Override
  public void delink(final long eventId, final long sourceNotificationId, final List<String> recipients,
                     final boolean shouldAudit, final ResponseChoiceAction responseChoiceAction) {
    if (shouldAudit) {
      final Notification notification = getNotification(sourceNotificationId);
      final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(
              notification, AlarmPointAuditEventType.DELINK_NOTIFICATION,
              recipients);
      getAuditService().saveOrUpdateAuditEvent(auditEvent);
    }

    delinkNotifications(eventId, sourceNotificationId, recipients, responseChoiceAction);
  }

  private void delinkNotifications(final long eventId, final long sourceNotificationId,
                                   final List<String> recipients) {
    delinkNotifications(eventId, sourceNotificationId, recipients, null);
  }

  private void delinkNotifications(final long eventId, final long sourceNotificationId,
                                   final List<String> recipients, final ResponseChoiceAction responseChoiceAction) {
    ensureValid();

    // An empty recipient list does nothing. The id lookup and the delink call are both skipped.
    if (!recipients.isEmpty()) {
      delinkNotifications(eventId,
              getRelatedRecipientNotificationIds(sourceNotificationId, recipients), responseChoiceAction);
    }
  }

  private void delinkNotifications(final long eventId, final Collection<Long> notificationIds) {
    this.delinkNotifications(eventId, notificationIds, null);
  }

  /**
   * A missing event is logged at info level and ignored, not thrown. The callback gets the person
   * notification id pairs that the delink reports, and sends them to Apple push under the
   * organization's customer id.
   */
  private void delinkNotifications(final long eventId, final Collection<Long> notificationIds, final ResponseChoiceAction responseChoiceAction) {
    ensureValid();
    final Event event = eventService.getEvent(eventId);

    if (event == null) {
      getLogger().info("No such event with id: " + eventId);
      return;
    }

    getNotificationDAO().delinkNotifications(eventId, notificationIds, event.getCompanyId(), responseChoiceAction,
            (personNotificationIds) -> notifyApplePush(personNotificationIds, event.getDomain().getOrganization().getCustomerId()));
  }

  @Override
  public void notifyApplePush(final List<Pair<Long, Long>> personNotificationIds, final UUID orgUuid) {
    auditService.publishToApplePush(personNotificationIds, orgUuid);
  }

  @Override
  public void delinkNotification(final long eventId, final long notificationId) {
    ensureValid();
    delinkNotifications(eventId, Collections.singleton(notificationId));
  }

  /**
   * The message type is published on the context before the message is posted. The recipient ids
   * are resolved from the source notification together with the recipient names.
   */
  @Override
  public void delivered(final long eventId, final long sourceNotificationId,
                        final List<String> recipients, final NodeComponentContext nodeComponentContext) {
    ensureValid();

    final DeliverNotificationsMessage deliverMessage = new DeliverNotificationsMessage();
    final List<Long> recipientNotificationIds = getRelatedRecipientNotificationIds(sourceNotificationId,
            recipients);

    deliverMessage.setEventId(eventId);
    deliverMessage.setNotificationIds(recipientNotificationIds);
    deliverMessage.setCompanyName(getSourceNotification(sourceNotificationId).getEvent().getDomain().getOrganization()
            .getName());

    nodeComponentContext.publish(deliverMessage.getClass());
    nodeComponentContext.post(deliverMessage);
  }

  public DynamicTeamDomainService getDynamicTeamService() {
    return dynamicTeamService;
  }

  public void setDynamicTeamService(final DynamicTeamDomainService dynamicTeamService) {
    this.dynamicTeamService = dynamicTeamService;
  }

  @Override
  public void deleteAllNotificationEvents(final long targetNotificationId) {
    getNotificationEventDAO().deleteAllNotificationEvents(targetNotificationId);
  }

  @Override
  public NotificationEvent getNotificationEvent(final long notificationEventId) {
    return getNotificationEventDAO().getNotificationEvent(notificationEventId);
  }

  // Audits each notification of the team as deleted and queues them all for delinking.
  @Override
  public boolean orphanTeamNotifications(final Team team) {
    final List<TeamNotification> notifications = getTeamNotificationDAO().retrieveRelatedNotifications(team);
    if (notifications.size() > 0) {
      final List<Long> notificationIds = new ArrayList<>();
      for (final TeamNotification notification : notifications) {
        notificationIds.add(notification.getId());
        final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(
                notification,
                AlarmPointAuditEventType.TEAM_DELETED);
        getAuditService().saveOrUpdateAuditEvent(auditEvent);
      }
      injectDelinkMessage(notificationIds);
    }

    return true;
  }

  /**
   * Returns false when no notification has this id, and also when any exception is thrown on the
   * way. A true result means the audit event was saved right away, not deferred. A null or empty
   * message list leaves the audit message unset.
   */
  @Override
  public boolean persistAuditNotification(final long sourceNotificationId, final AlarmPointAuditEventType auditEventType,
                                           final List<String> messages) {
    try {
      final Notification notif = getNotification(sourceNotificationId);

      if (notif == null) {
        return false;
      }

      // A valid notification id gets a notification-level audit. Otherwise the entry is recorded
      // as a process audit on the notification's event, under the event's company id.
      if (isValidNotificationId(sourceNotificationId)) {
        final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(
                notif,
                auditEventType);
        if (messages != null && messages.size() > 0) {
          auditEvent.setAuditMessage(messages);
        }
        auditService.saveOrUpdateNow(auditEvent);
      } else {
        final ProcessAuditEvent auditEvent = ProcessAuditEvent.createEvent(notif.getEvent(), auditEventType,
                notif.getEvent().getCompanyId());
        if (messages != null && messages.size() > 0) {
          auditEvent.setAuditMessage(messages);
        }
        auditService.saveOrUpdateNow(auditEvent);
      }
    } catch (final Exception ex) {
      return false;
    }
    return true;
  }

  /**
   * Each related notification is audited by the category of the deleted recipient and then
   * delinked as one batch. Categories not listed here get no audit but are still delinked. The
   * method always returns true, even when there is nothing to orphan.
   */
  @Override
  public boolean orphanNotifications(final Recipient targetRecipient) {
    final List<RecipientNotification> notifications = getRecipientNotificationDAO().retrieveRelatedNotifications(
            targetRecipient);
    if (notifications.size() > 0) {
      final List<Long> notificationIds = new ArrayList<>();
      for (final RecipientNotification notification : notifications) {
        notificationIds.add(notification.getId());
        if (targetRecipient.getCategory() == RecipientCategory.GROUP) {
          final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification,
                  AlarmPointAuditEventType.GROUP_DELETED);
          getAuditService().saveOrUpdateAuditEvent(auditEvent);
        } else if ((targetRecipient.getCategory() == RecipientCategory.TEAM) || (targetRecipient.getCategory() == RecipientCategory.DYNAMIC_TEAM)) {
          final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification,
                  AlarmPointAuditEventType.TEAM_DELETED);
          getAuditService().saveOrUpdateAuditEvent(auditEvent);
        } else if (targetRecipient.getCategory() == RecipientCategory.PERSON) {
          final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification,
                  AlarmPointAuditEventType.PERSON_DELETED);
          getAuditService().saveOrUpdateAuditEvent(auditEvent);

          // When a person or a device is deleted, the device-only device is cleared on person
          // notifications, so they no longer point at that device.
          if (notification.isPersonNotification()) {
            final PersonNotification personNotification = castToPersonNotification(notification);
            personNotification.setDeviceOnlyDevice(null);
          }
        } else if (targetRecipient.getCategory() == RecipientCategory.DEVICE) {
          final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification,
                  AlarmPointAuditEventType.DEVICE_DELETED);
          getAuditService().saveOrUpdateAuditEvent(auditEvent);

          if (notification.isPersonNotification()) {
            final PersonNotification personNotification = castToPersonNotification(notification);
            personNotification.setDeviceOnlyDevice(null);
          }
        }
      }
      injectDelinkMessage(notificationIds);
    }

    return true;
  }

  @Override
  public Long getLiveNotificationId(final String token) {
    return getLiveNotificationDAO().getLiveNotificationId(token);
  }

  /**
   * A null or empty id list injects no message.
   */
  @Override
  public void injectDelinkMessage(final List<Long> notificationIds) {
    if ((notificationIds != null) && (notificationIds.size() > 0)) {
      final DelinkNotificationsMessage delinkMessage = new DelinkNotificationsMessage();
      delinkMessage.setNotificationIds(notificationIds);
      getMessageDAO().injectMessage(delinkMessage);
    }
  }

  public ContactSessionService getContactSessionService() {
    return contactSessionService;
  }

  public void setContactSessionService(final ContactSessionService contactSessionService) {
    this.contactSessionService = contactSessionService;
  }

  public GroupService getGroupService() {
    return groupService;
  }

  public void setGroupService(final GroupService groupService) {
    this.groupService = groupService;
  }

  public PersonService getPersonService() {
    return personService;
  }

  public void setPersonService(final PersonService personService) {
    this.personService = personService;
  }
}
