package com.mitebex.apex.model.event;

import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventCommodity;
import com.mitebex.apex.component.communication.EventEmailMessage;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.component.communication.messages.DelinkNotificationsMessage;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.foundation.type.Priority;
import com.quabelor.model.event.EventCorrelation;
import com.quabelor.model.event.EventSuppression;
import com.quabelor.reb.client.panel.ResponseChoiceAction;
import com.quabelor.reb.client.system.SystemMessageType;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** An event raised in an organization, and the data it carries to its recipients. */
public interface Event {

    long getId();

    /**
     * In AbstractEventImpl, a random UUID fixed when the object is made, separate from getId.
     */
    UUID getUUID();

    long getCompanyId();

    String getCompanyName();

    void setCompanyId(long companyId);

    void setCompanyName(String companyName);

    /** The user who last acted on the event (such as who terminated it). */
    String getLastActionUser();

    /** The name of the application (communication plan) the event was sent from, or null. */
    String getApplicationName();

    /** The version of the script package the event's scripts come from. */
    ScriptPackageVersion getScriptPackageVersion();

    EventStatus getStatus();

    void setStatus(EventStatus status);

    /** Whether the event is terminated, in whichever way. */
    boolean isTerminated();

    EventDomain getDomain();

    void setDomain(EventDomain domain);

    /**
     * Required with getIncidentId; AbstractEventImpl counts an event as valid only when neither is
     * null.
     */
    String getDomainName();

    void setDomainName(String domainName);

    /**
     * AbstractEventImpl starts every event at MEDIUM.
     */
    Priority getPriority();

    void setPriority(Priority priority);

    Date getCreationDate();

    String getSender();

    void setSender(String sender);

    void setEnhancedMessageId(Long enhancedMessageId);

    /** The event's data fields. */
    Iterator<CommodityField> getVariables();

    /** The text of a variable of the event's data, or null. */
    String getVariable(String name);

    /** The values of a list variable of the event's data, such as "recipients", or null. */
    List<String> getListVariable(String name);

    /** The id of the presentation (message panel content) of an application message, or null. */
    Long getPresentationId();

    /** The system message the event sends, or null for any other event. */
    SystemMessageType getSystemMessageType();

    EventMetadata getEventMetadata();

    /** The trace of the flow that raised the event, as its designer records it. */
    String getFlowTrace();

    void setFlowTrace(String flowTrace);

    Collection<Predicate> getRankedPredicates();

    Set<SourceNotification> getSourceNotifications();

    void setSourceNotifications(Set<SourceNotification> notifications);

    Set<SourceNotification> getCopySourceNotifications();

    void addNotification(SourceNotification notification);

    void addSourceNotification(SourceNotification notification);

    Set<EventCorrelation> getCorrelations();

    void setCorrelations(Set<EventCorrelation> correlations);

    void addCorrelation(EventCorrelation correlation);

    void addSuppression(EventSuppression suppression);

    Set<EventSuppression> getSuppressions();

    void setSuppressions(Set<EventSuppression> suppressions);

    Iterator<Subscription> getSubscriptionIterator();

    void addSubscription(Subscription subscription);

    void delink(List<String> recipients, NodeComponentContext nodeComponentContext,
            NotificationService notificationService);

    void delink(List<String> recipients, NodeComponentContext nodeComponentContext,
            NotificationService notificationService, ResponseChoiceAction responseChoiceAction);

    void delinkAll(NodeComponentContext nodeComponentContext);

    DelinkNotificationsMessage getDelinkAllExceptMessage(List<Long> notificationIdsToExclude);

    void delivered(List<String> recipients, NodeComponentContext nodeComponentContext,
            NotificationService notificationService);

    void deliveredAll(NodeComponentContext nodeComponentContext);

    Node getNode();

    void setNode(Node node);

    /**
     * Required with getDomainName for AbstractEventImpl to count the event as valid.
     */
    String getIncidentId();

    void setIncidentId(String incidentId);

    Date getTerminationDate();

    void setTerminationDate(Date terminationDate);

    Map<Long, String> getRecipientContexts();

    void setRecipientContexts(Map<Long, String> recipientContexts);

    /**
     * Subclasses of AbstractEventImpl create it, and it may be null there.
     */
    EventCommodity getEventCommodity();

    boolean hasEventCommodity();

    /** Checks the event's data against the predicates of its domain, auditing each failure. */
    boolean finalValidateTokens(AuditService auditService);

    boolean checkMaxPredicateValueLength();

    String extractCompanyName();

    void filterStringData();

    boolean isApplicationMessage();

    boolean isSystemMessage();

    boolean isLegacyScenario();

    String getConferenceBridge();

    boolean isConferenceBridge();

    boolean hasAttachments();

    boolean isDevMessage();

    boolean isRebRecordingMessage();

    boolean isRebValidationEvent();

    EventEmailMessage getEmailMessage();

    void setEmailMessage(EventEmailMessage eventMsg);

    Conference getConference();

    void setConference(Conference conference);

    boolean shouldCreateConclusionNotification();

    String getIntegrationUUID();

    void setIntegrationUUID(String integrationId);

    Long getRevisionId();

    void setRevisionId(Long revisionId);

    boolean isSuppressedNotifications();

    void setSuppressedNotifications(Boolean suppressedNotifications);

    long getOrgId();

    UUID getOrgUuid();

    void setOrgUuid(UUID orgUuid);

    UUID getUpdatedByUuid();

    void setUpdatedByUuid(UUID updatedByUuid);
}
