package com.mitebex.apex.services;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.broker.process.scriptObjects.EventScriptObject;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.hibernate.SiteDAOImpl;
import com.mitebex.apex.exceptions.AlarmPointCircularReferenceException;
import com.mitebex.apex.exceptions.AlarmPointExecutionException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.process.AlarmPointProcess;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.utils.EventTeamsPropertyParser;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.thoughtworks.xstream.XStreamException;
import com.quabelor.reb.helper.VoiceXMLUtil;
import com.quabelor.reb.helper.xstream.voice.VoiceXML;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;

public class NotificationServiceImpl extends AlarmPointObject implements NotificationService {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(NotificationServiceImpl.class);

    private EventService eventService;

    private PersonService personService;

    private CompanyConstantService companyConstantService;

    private SiteDAOImpl siteDAO;
    
    @Override
    public int populateSourceRecipients(long notificationId) {
        SourceNotification source = getSourceNotification(notificationId);
        if (source == null) {
            throw new AlarmPointExecutionException(logString(LogMessages.NO_RES, notificationId));
        }
        return populateSourceRecipients(source);
    }

    /**
     * Populates a SourceNotification with Recipients.
     *
     * @param source Source notification.
     */
    private int populateResolutionSourceRecipients(SourceNotification source) {
        if (source.getType() == null) {
            logInfo(LogMessages.POPULATE_RESOLUTION_SRC_RECIPIENTS);
        } else {
            logInfo(LogMessages.POPULATE_RESOLUTION_SRC_RECIPIENTS_WITH_TYPE, source.getType());
        }
        // A subscription that already carries recipients is returned as-is, so its stored list is
        // not looked up or added to again.
        if (source.isSubscription() && CollectionUtils.isNotEmpty(source.getRecipients())) {
            return source.getRecipients().size();
        }


        RecipientDAO rDAO = getRecipientDAO();
        Organization org = source.getEvent().getDomain().getOrganization();

        // Event-team persons go into the recipient set before any named targets are resolved. The
        // query string this returns is not used here.
        populateTargetRecipientsFromEventTeams(source, org);

        // The bulk path is taken only when the org-level constant is set; it defaults to false. In
        // that branch the DAO both looks up and inserts the targets, and no
        // saveOrUpdateSourceNotification call follows.
        if (companyConstantService.getConstantBooleanValue(source.getEvent().getOrgId(),
                ConstantKey.MULTITENANT_NODE_DIRECT_RECIPIENTS_OPTIMIZATION, false)) {
            // The returned list holds the target names that could not be resolved. Each one gets
            // its own RECIPIENT_NOT_FOUND audit event and a warning.
            List<String> notFound = rDAO.findAndInsertRecipients(org, source);
            for(String invalid : notFound) {
                NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(source, AlarmPointAuditEventType.RECIPIENT_NOT_FOUND);
                auditEvent.setAuditMessage(invalid);
                getAuditService().saveOrUpdateAuditEvent(auditEvent);
                logWarn(LogMessages.RECIPIENT_NOT_FOUND, invalid);
            }

            logInfo(LogMessages.POPULATED_RECIPIENTS, ""+source.getRecipients().size());
            return source.getRecipients().size();
        } else {
            // Targets are resolved one at a time. A null result is skipped without any audit
            // entry. Only AlarmPointNotFoundException is audited, and the loop goes on to the next
            // name.
            for (String s : source.getTargetedRecipients()) {
                try {
                    Recipient r = rDAO.findRecipientInOrg(org, s);
                    if (r != null) {
                        source.addRecipient(r);
                    }
                } catch (AlarmPointNotFoundException e) {
                    NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(source, AlarmPointAuditEventType.RECIPIENT_NOT_FOUND);
                    auditEvent.setAuditMessage(s);
                    getAuditService().saveOrUpdateAuditEvent(auditEvent);
                    logWarn(LogMessages.RECIPIENT_NOT_FOUND, s);
                }
            }
            // The save comes after the loop, so every recipient that was found is persisted in one
            // update.
            saveOrUpdateSourceNotification(source);
            logInfo(LogMessages.POPULATED_RECIPIENTS, ""+source.getRecipients().size());
            return source.getRecipients().size();
        }
    }

    private String populateTargetRecipientsFromEventTeams(SourceNotification source, Organization org) {
        // Subscriptions and initiation or conclusion notifications never take recipients from
        // event teams. They return an empty query.
        if (source.isSubscription() || source.isInitiationOrConclusion()) {
            return "";
        }

        StringBuilder eventTeamsQueryBuilder = new StringBuilder();

        // The list fragments are joined with no separator, so ["a", "b"] becomes "ab". The parser
        // receives the whole query as a single string.
        List<String> splittedEventTeams = source.getEvent().getEventCommodity().getStringListValue("xm_event_teams");

        for (String part: splittedEventTeams) {
            eventTeamsQueryBuilder.append(part);
        }

        String eventTeamsQuery = eventTeamsQueryBuilder.toString();

        // An empty or missing team query ends here, before any site or person lookup runs.
        if (StringUtility.isEmptyString(eventTeamsQuery)) {
            return "";
        }

        List<String> sitePropertyList = EventTeamsPropertyParser.parseSites(eventTeamsQuery);

        // Site names are resolved within the source's organization only. The ids found are then
        // expanded to the persons at those sites.
        List<Long> siteIds = siteDAO.getSitesByNames(org.getId(), sitePropertyList);
        source.getRecipients().addAll(personService.getPersonsBySiteIds(siteIds));

        // Each non-empty query is written to the audit log together with the notification
        // description.
        getAuditService().logAudit("Event teams query: " + eventTeamsQuery + ". " + source.buildDescriptionString());
        return eventTeamsQuery;
    }

    /**
     * Converts a list of recipient names to a list of Recipient objects.
     *
     * @param recipientNames recipient names (targets)
     */
    @Override
    public List<Recipient> getRealRecipients(Organization org, Collection<String> recipientNames) {
        RecipientDAO rDAO = getRecipientDAO();
        List<Recipient> newRecipients = new ArrayList<Recipient>();
        for (String targetName : recipientNames) {
            try {
                // A name not found in the given organization is looked up again in the default
                // organization.
                Recipient r = rDAO.findRecipientInOrg(org, targetName);
                if (r == null) {
                    r = rDAO.findRecipientInOrg(getOrganizationDAO().getDefaultOrganization(), targetName);
                }
                if (r != null) {
                    // A person is replaced by the persons who should actually receive the
                    // notification at the current time. A fresh chain set is passed so replacement
                    // loops can be detected.
                    if (r.getCategory() == RecipientCategory.PERSON) {
                        Person actualRecipient = (Person) r;
                        Set<Person> replacementChain = new HashSet<Person>();
                        Set<Person> actualRecipients = new HashSet<Person>();
                        try {
                            actualRecipients = actualRecipient.getActualRecipients(new Date(), replacementChain);
                        } catch (AlarmPointCircularReferenceException ex) {
                            logWarn(LogMessages.REPLACEMENT_CIRCULAR_REFERENCE, r.getNotificationTargetName());
                        }
                        // The result is a List, so the same person reached through several names
                        // appears more than once.
                        for (Person p : actualRecipients) {
                            newRecipients.add(p);
                        }
                    } else {
                        newRecipients.add(r);
                    }
                }
            } catch (AlarmPointNotFoundException e) {
                logWarn(LogMessages.RECIPIENT_NOT_FOUND, targetName);
            }
        }
        return newRecipients;
    }

    @Override
    public List<Recipient> getRecipients(Organization org, Collection<String> recipientNames) {
        RecipientDAO rDAO = getRecipientDAO();
        List<Recipient> newRecipients = new ArrayList<Recipient>();
        // Unlike getRealRecipients, this method neither falls back to the default organization nor
        // expands replacements.
        for (String targetName : recipientNames) {
            try {
                Recipient r = rDAO.findRecipient(org, targetName);
                if (r != null) {
                    newRecipients.add(r);
                }
            } catch (AlarmPointNotFoundException e) {
                logWarn(LogMessages.RECIPIENT_NOT_FOUND, targetName);
            }
        }

        return newRecipients;
    }

    @Override
    public Recipient findRecipient(String targetName, Organization org) {
        return getRecipientDAO().findRecipientInOrg(org, targetName);
    }

    @Override
    public Recipient findRecipient(SourceNotification sourceNotification, String targetName) {
        Organization org = getOrganizationDAO().getOrganizationById(sourceNotification.getEvent().getCompanyId());
        return getRecipientDAO().findRecipient(org, targetName);
    }

    @Override
    public List<NotificationEvent> getPendingNotificationEvents(Node node, int batchSize) {
        return getNotificationEventDAO().getPendingNotificationEvents(node, batchSize);
    }

    @Override
    public NotificationEvent getNotificationEventByUuid(UUID notificationEventUuid) {
        return getNotificationEventDAO().getNotificationEventByUuid(notificationEventUuid);
    }

    @Override
    public void deleteExpiredNotificationEvents(Date expiryDate) {
        int deletedCount = getNotificationEventDAO().deleteExpiredNotificationEvents(expiryDate);
        // An audit event is written only when at least one row was deleted. It is filed under the
        // default organization.
        if (deletedCount > 0) {
            AlarmPointAuditEvent auditEvent = AlarmPointAuditEvent.createEvent(AlarmPointAuditEventType.DELETE_EXPIRED_NOTIFICATION_EVENTS,
                    "Deleted " + deletedCount + " expired notification events", Organization.DEFAULT_ORG_ID);
            getAuditService().saveOrUpdateAuditEvent(auditEvent); }
    }

    @Override
    public Set<String> getAssociatedScriptObjectKeys(long eventId) {
        Set<String> scriptObjectKeys = new HashSet<String>();

        AlarmPointProcess process = getProcessDAO().getCurrentMainProcessForEvent(eventId);
        // With no current main process, an empty set is returned rather than null.
        if (process == null) {
            return scriptObjectKeys;
        }

        scriptObjectKeys.addAll(process.getSharedScriptObjectKeys());
        return scriptObjectKeys;
    }

    @Override
    public EventScriptObject getEventScriptObjectByPersonNotificationId(ScriptInterpreterFactory scriptFactory, long personNotificationId) {
        return getEventScriptObject(scriptFactory, eventService.getEventIdByPersonNotificationId(personNotificationId));
    }

    @Override
    public EventScriptObject getEventScriptObject(ScriptInterpreterFactory scriptFactory, long eventId) {
        EventScriptObject eventScriptObject = null;
        Set<String> objectKeys = new HashSet<String>();
        // Returns null when the event has no current main process.
        AlarmPointProcess process = getProcessDAO().getCurrentMainProcessForEvent(eventId);
        if (process == null) {
            return null;
        }
        objectKeys.addAll(process.getSharedScriptObjectKeys());
        // If more than one key maps to an EventScriptObject, the last one seen wins. HashSet
        // iteration order is not specified, so which one that is can vary.
        for (String objectKey : objectKeys) {
            ScriptObject scriptObject = scriptFactory.getObjectManualService().getScriptObject(objectKey);
            if (scriptObject != null && scriptObject instanceof EventScriptObject) {
                eventScriptObject = (EventScriptObject) scriptObject;
            }
        }
        return eventScriptObject;
    }

    @Override
    public List<String> getAllRelatedRecipients(SourceNotification sourceNotification) {
        return getRecipientNotificationDAO().getRelatedRecipients(sourceNotification);
    }

    @Override
    public boolean isRecipientRelated(long sourceNotificationId, String recipientName) {
        SourceNotification source = getSourceNotificationDAO().getNotification(sourceNotificationId);
        Organization org = getOrganizationDAO().getOrganizationById(source.getEvent().getCompanyId());
        Recipient recipient = getRecipientDAO().findRecipientInOrg(org, recipientName);
        String entity = "com.mitebex.apex.model.notifications.RecipientNotificationImpl";
        return getRecipientNotificationDAO().isRecipientRelated(entity, source.getId(), recipient);

    }

    @Override
    public List<String> getAllLinkedRecipients(SourceNotification sourceNotification) {
        return getRecipientNotificationDAO().getLinkedRecipients(sourceNotification);
    }

    @Override
    public List<String> getAllDeliveredRecipients(SourceNotification sourceNotification) {
        return getRecipientNotificationDAO().getDeliveredRecipients(sourceNotification);
    }

    @Override
    public List<String> getAllDelinkedRecipients(SourceNotification sourceNotification) {
        return getRecipientNotificationDAO().getDelinkedRecipients(sourceNotification);
    }

    @Override
    public List<Long> getRelatedRecipientNotificationIds(long parentNotificationId, List<String> targetNames) {
        return getSourceNotificationDAO().getRelatedRecipientNotificationIds(parentNotificationId, targetNames);
    }

    @Override
    public NotificationCommodity getNotificationContent(long personNotificationId, DeviceType deviceType) {
        PersonNotification personNoti = getPersonNotificationDAO().getNotification(personNotificationId);
        return personNoti.getContent(deviceType);
    }

    @Override
    public NotificationCommodity getNotificationContentWithNoResponse(long personNotificationId, DeviceType deviceType) {
        PersonNotification personNoti = getPersonNotificationDAO().getNotification(personNotificationId);

        // The content is cloned so that removing the menus never alters the content stored on the
        // person notification.
        NotificationCommodity contentClone = personNoti.getContent(deviceType).clone();
        List<String> contentList = contentClone.getStringListValue("message");
        StringBuilder voiceXml = new StringBuilder();
        for (String fragment : contentList) {
            voiceXml.append(fragment);
        }

        String vxmlStr = voiceXml.toString();

        // Only messages whose text starts with an XML declaration are treated as VoiceXML. The
        // check ignores case and surrounding whitespace. Any other content is returned unchanged.
        if (vxmlStr.toLowerCase().trim().startsWith("<?xml")) {
            try {
                VoiceXML voiceXMLObject = VoiceXMLUtil.convertToVoiceXMLObject(vxmlStr);

                // Clearing the menus removes the response prompts from the voice script. The
                // result replaces the "message" data in the clone.
                voiceXMLObject.getMenus().clear();

                contentClone.addData("message", VoiceXMLUtil.convertToVoiceXMLString(voiceXMLObject));
            } catch (XStreamException e) {
                getLogger().info("Event commodity xml has no response to be removed " + e.getMessage());
            }

        }

        return contentClone;
    }

    /**
     * Returns 0 when the notification is missing or its category is not LIVE, DEVICE or PERSON. 0
     * therefore means "no person notification".
     */
    @Override
    public long getPersonNotificationId(long notificationId) {
        Notification notification = getNotification(notificationId);

        if (notification == null) {
            return 0;
        }

        // A live notification sits two levels below its person notification (live, then device,
        // then person). A device notification sits one level below.
        if (notification.getCategory() == NotificationCategory.LIVE) {
            return notification.getParent().getParent().getId();
        } else if (notification.getCategory() == NotificationCategory.DEVICE) {
            return notification.getParent().getId();
        } else if (notification.getCategory() == NotificationCategory.PERSON) {
            return notificationId;
        }
        return 0;
    }

    @Override
    public void injectResponseMessage(long targetNotificationId, NotificationEventStatus deliveryOutcome, String text, String annotation, Person respondingPerson, String responseDeviceType) {

        injectResponseMessage(targetNotificationId, deliveryOutcome, text, annotation, respondingPerson, getDeviceType(responseDeviceType));
    }

    /**
     * The enum constant name is tried first, ignoring case. If that fails, the value is matched
     * against each type's description. Anything still unmatched, including null, becomes BROWSER.
     */
    private DeviceType getDeviceType(String responseDeviceType) {
        try {
            return DeviceType.valueOf(responseDeviceType.toUpperCase());
        } catch (Exception ignore) {
            // Every value that is not an enum constant name is logged at error level before the
            // description match runs, even when a match is then found.
            getLogger().error(ignore.toString(), ignore);
            if (DeviceType.BES.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.BES;
            } else if (DeviceType.EMAIL.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.EMAIL;
            } else if (DeviceType.GENERIC.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.GENERIC;
            } else if (DeviceType.IM.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.IM;
            } else if (DeviceType.NUMERIC_PAGER.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.NUMERIC_PAGER;
            } else if (DeviceType.TEXT_PAGER.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.TEXT_PAGER;
            } else if (DeviceType.TEXT_PHONE.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.TEXT_PHONE;
            } else if (DeviceType.VIRTUAL.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.VIRTUAL;
            } else if (DeviceType.VOICE.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.VOICE;
            }
            return DeviceType.BROWSER;
        }
    }

    @Override
    public void injectResponseMessage(long targetNotificationId, NotificationEventStatus deliveryOutcome, String text, String annotation, Person respondingPerson, DeviceType responseDeviceType) {
        injectResponseMessage(targetNotificationId, deliveryOutcome, text, annotation, respondingPerson, responseDeviceType,
            null, null);
    }
    
    @Override
    public void injectResponseMessage(long targetNotificationId, NotificationEventStatus deliveryOutcome, String text, String annotation,
                                      Person respondingPerson, DeviceType responseDeviceType, Long responseDeviceId, String responseDeviceName) {
        // A null responder ends the call before any audit event or message is created.
        if (respondingPerson == null) {
            getLogger().warn("Null responder");
            return;
        }
        Notification notification = getNotification(targetNotificationId);

        // This call only logs. Any exception inside it is caught, so it cannot stop the response
        // from being recorded.
        logDeviceTypeMisMatchIfEncountered(notification, respondingPerson, responseDeviceType, text);

        Collection<NotificationAuditEvent> events = createRespondedAuditEvents(notification, targetNotificationId, text,
            annotation, respondingPerson, responseDeviceType, responseDeviceId, responseDeviceName);
        for (NotificationAuditEvent event : events) {
            getAuditService().saveOrUpdateAuditEvent(event);
        }

        // The notification may be null here, in which case the reply message carries a null
        // organization name.
        String orgName = notification != null ? notification.getEvent().getDomain().getOrganization().getName() : null;
        
        String reply = text;
        // The annotation follows the text after one space, e.g. "1" and "on my way" give "1 on my
        // way".
        if (annotation != null) {
            reply = reply.concat(" ").concat(annotation);
        }	
        getMessageDAO().injectMessage(createReplyMessage(
        	        targetNotificationId, deliveryOutcome, reply, respondingPerson, responseDeviceType, orgName));
    }


    /**
     * A mismatch is reported only when the device notification has a device whose name has a type
     * different from the one responded with.
     */
    protected static final void logDeviceTypeMisMatchIfEncountered(Notification ntfn, Person responder, DeviceType type, String response) {
        try {
            DeviceNotification dvcNtfn = getDeviceNotification(ntfn);
            if (dvcNtfn != null) {
                if (dvcNtfn.getDevice() != null 
                    && dvcNtfn.getDevice().getDeviceName() != null 
                    && dvcNtfn.getDevice().getDeviceName().getType() != type) {
                    logDeviceTypeMismatch(dvcNtfn, responder, type, response);
                }
            }
        } catch (Exception e) {
            LOGGER.error("RYL-2900: error reporting device type mismatch", e);
        }
    }


    /**
     * A live notification is matched through its parent when that parent is a device notification.
     * Any other notification yields null.
     */
    private static DeviceNotification getDeviceNotification(Notification ntfn) {
        if (ntfn instanceof DeviceNotification) {
            return (DeviceNotification) ntfn;
        } else if (ntfn instanceof LiveNotification
                && ntfn.getParent() instanceof DeviceNotification) {
            return (DeviceNotification) ntfn.getParent();
        }
        return null;
    }


    private static void logDeviceTypeMismatch(DeviceNotification dvcNtfn,
                                              Person responder, DeviceType type,
                                              String response) {

        // Every device detail in the report is read through getDeviceName(), which the caller has
        // already checked is non-null.
        StringBuilder sb = new StringBuilder(
                "\n*********** RYL-2900 ************")
            .append("\nDevice mismatch encountered. ")
            .append(type)
            .append(" device expected but received the following device: ")
            .append(" [")
            .append("', orgUuid: '")
            .append(dvcNtfn.getDevice().getDeviceName().getOrgUuid())
            .append("', person id: '")
            .append(responder.getId())
            .append("', device id: '")
            .append(dvcNtfn.getDevice().getDeviceName().getId())
            .append("', device name: '")
            .append(dvcNtfn.getDevice().getDeviceName().getName())
            .append("', device type: '")
            .append(dvcNtfn.getDevice().getDeviceName().getType())
            .append("', device ntfn id: '")
            .append(dvcNtfn.getId())
            .append("', response: '")
            .append(response)
            .append("']");

        sb.append("\n\nCallStack:\n");
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        
        // The loop starts at 1 to skip the getStackTrace frame itself, so the trace begins at this
        // method.
        for (int i = 1; i < elements.length; i++) {
            StackTraceElement s = elements[i];
            sb.append("\n\tat ").append(s.getClassName())
                .append(".").append(s.getMethodName())
                .append("(").append(s.getFileName())
                .append(":").append(s.getLineNumber())
                .append(")");
        }

        LOGGER.warn(sb.toString());
    }

    @Override
    public void injectResponseMessage(ProcessNotificationResponseMessage message) {
        getMessageDAO().injectMessage(message);
    }

}
