/*
 * Builds an event model object from an XML "event" element and then manages that event's
 * notifications, subscriptions, correlations, suppressions and predicate data. The static create
 * method checks the element name, copies the incident id, domain, priority and creation time
 * attributes, and passes each child element to populateVariable. That step sends each value either
 * into the event metadata or into the lazily created event commodity. finalValidateTokens later
 * checks the commodity against the domain's predicate definitions and saves an audit event for
 * each failure. The delink and delivered methods work on a copy of the source notifications,
 * either calling the notification service once per notification or posting one batched message.
 */
package com.mitebex.apex.model.event;

import com.google.common.base.MoreObjects;
import com.google.gson.Gson;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventCommodity;
import com.mitebex.apex.component.communication.EventEmailMessage;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.component.communication.messages.DelinkNotificationsMessage;
import com.mitebex.apex.component.communication.messages.DeliverNotificationsMessage;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.type.Priority;
import com.quabelor.model.event.EventCorrelation;
import com.quabelor.model.event.EventSuppression;
import com.quabelor.reb.client.panel.ResponseChoiceAction;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.helper.ListUtil;
import com.quabelor.reb.util.EventMetadataUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jdom.Element;

/**
 * Most collection getters create their set or map on first access, so callers get an empty
 * collection rather than null unless a setter has since stored null.
 */
public class EventImpl extends AbstractEventImpl implements Event {
    
    private static final long serialVersionUID = 1L;

    /**
     * create accepts a message only if its element has exactly this name, and createElement uses
     * the same name for the child it adds.
     */
    private static final String ELEMENT_EVENT = "event";

    private static final String ATTRIBUTE_DOMAIN = "domain";

    /**
     * Read as the incident id; when the attribute is absent, create falls back to the event's own
     * id.
     */
    private static final String ATTRIBUTE_EXTERNAL_ID = "eventId";
    
    private static final String ATTRIBUTE_CREATION_TIME = "creationTime";
    
    private static final String ATTRIBUTE_PRIORITY = "priority";

    /**
     * The sender is looked up under this variable first, then under VARIABLE_AGENT_CLIENT_ID.
     */
    private static final String VARIABLE_SENDER = "sender";
    
    private static final String VARIABLE_AGENT_CLIENT_ID = "agent_client_id";    

    /**
     * Either the external eventId attribute or the text form of the numeric id, as set by create.
     */
    private String incidentId;

    private Date terminationDate;

    private Set<Subscription> subscriptions;
    private Set<SourceNotification> sourceNotifications;
    private Set<EventCorrelation> correlations; 
    private Set<EventSuppression> suppressions;

    private Node node;

    private Map<Long, String> recipientContexts;
    
    private Conference conference;
    
    private EventEmailMessage emailMessage;
    
    private String integrationUUID;
    
    private String flowTrace;

    private Long revisionId;

    /**
     * Held as a Boolean, so it can be null; isSuppressedNotifications reports false unless it
     * holds TRUE.
     */
    private Boolean suppressedNotifications;
    private UUID orgUuid;

    private UUID updatedByUuid;

    /**
     * The element must be named "event"; attributes are read before child variables, and the
     * sender is derived only after all variables are loaded.
     */
    public static Event create(final Element message) throws MessageElementException {

        // The exception carries the element's string form so the rejected message can be
        // identified.
        if (!isEventMessage(message)) {
            throw new MessageElementException(message.toString());
        }

        EventImpl event = new EventImpl();

        // Replaces the ACTIVE status set by the constructor, marking a freshly parsed event.
        event.setStatus(EventStatus.CREATE);

        // Populate the incident id from the external id attribute if possible
        String externalIncidentId = message.getAttributeValue(ATTRIBUTE_EXTERNAL_ID);
        if (externalIncidentId != null) {
            event.setIncidentId(externalIncidentId);
        }
        else {
            // With no eventId attribute, the event's own id becomes the incident id; for example,
            // id 42 gives incident id "42".
            event.setIncidentId(String.valueOf(event.
                    getId()));
        }

        populateEnhancedMessageId(event, message);

        event.setDomainName(message.getAttributeValue(ATTRIBUTE_DOMAIN));
        String eventPriority = message.getAttributeValue(ATTRIBUTE_PRIORITY);
        if (eventPriority != null) {
            // The attribute text must be a name that Priority.valueOf accepts; without the
            // attribute, the priority is left as it was.
            event.setPriority(Priority.valueOf(eventPriority));
        }
        // Set the creation time from the source xml
        // Creation time comes in a string representation of a date
        String eventCreationTime = 
                message.getAttributeValue(ATTRIBUTE_CREATION_TIME);
        if (eventCreationTime != null) {
            // A SimpleDateFormat with no pattern uses the default locale's short date-time
            // pattern, so the attribute must be in that form. Text that fails to parse is replaced
            // by the current time rather than aborting creation. When the attribute is missing,
            // the date set by the constructor stays.
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            Date eventCreation;
            try {
                eventCreation = dateFormat.parse(eventCreationTime);
            } catch (ParseException ex) {
                eventCreation = new Date();
            }
            event.setCreationDate(eventCreation);
        }
        
        // Must run before the sender lookup below, since getVariable reads values loaded here.
        event.populateVariables(message);

        // Populate the sender
        String sender = event.getVariable(VARIABLE_SENDER);
        // An empty sender counts as missing, so sender "" falls back to agent_client_id.
        if ((sender == null) || (sender.length() == 0)) {
            // If no sender try agent_client_id
            sender = event.getVariable(VARIABLE_AGENT_CLIENT_ID);
        }
        // We should now have a sender value from one of the variables
        if ((sender != null) && (sender.length() > 0)) {
            // When both variables are missing or empty, no sender is set.
            event.setSender(sender);
        }

        return event;
    }
    /**
     * Reads the optional enhanced_message_id child as a long; for example, "12345" becomes 12345,
     * while "abc" or a missing child leaves the id unset.
     */
    private static void populateEnhancedMessageId(Event event, Element message) {
        // READ THE enhanced_message_id FROM THE EVENT MESSAGE
        Element enhancedMessageElement = message.getChild("enhanced_message_id");
        if (enhancedMessageElement == null) {
            // The enhanced_message_id is optional
            return;
        }
        String enhancedMessageIdentifier = enhancedMessageElement.getValue();
        if (enhancedMessageIdentifier == null) {
            return;
        }
        try {
            event.setEnhancedMessageId(Long.parseLong(enhancedMessageIdentifier));
        }
        catch (NumberFormatException e) {
            // A non-numeric id is ignored
        }

    }
    /**
     * JDOM's addContent returns the element it was called on, so this returns the passed message
     * with a new empty event child appended, not the child itself.
     */
    public static Element createElement(final Element message) {

        Element eventElement = new Element(ELEMENT_EVENT);

        return message.addContent(eventElement);
    }

    private static boolean isEventMessage(Element message) {
        return nameEquals(message.getName());
    }

    /**
     * Null names are rejected, and the comparison is case-sensitive, so "Event" does not match.
     */
    private static boolean nameEquals(String name) {
        if (name != null) {
            if (name.equals(ELEMENT_EVENT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The defaults set here are ACTIVE status and the current time; create overwrites the status
     * and can overwrite the date from the message.
     */
    public EventImpl() {
        super();

        setStatus(EventStatus.ACTIVE);
        setCreationDate(new Date());

        // Log under this class
        setLogger(FormattedLogging.getLogger(EventImpl.class));
    }

    /**
     * Returns null, not an empty collection, when no domain is set.
     */
    @Override
    public Collection<Predicate> getRankedPredicates() {
        if (getDomain() == null) {
            return null;
        }
        return getDomain().getRankedPredicates();
    }

    /**
     * Only direct children are visited, and each child's name becomes the variable name;
     * attributes of the data element are not read.
     */
    protected void populateVariables(Element data) {

        // Each child element is an event variable
        List<Element> children = data.getChildren();
        for (Element child : children) {
            populateVariable(child);
        }
    }

    protected void populateVariable(Element variable) {

        List<Element> varList = variable.getChildren();
        // A child with two or more sub-elements becomes a list; for example,
        // <tags><v>a</v><v>b</v></tags> gives [a, b]. An element with zero or one sub-element is
        // handled as a single string, so a one-item list arrives as plain text.
        if (varList.size() > 1) {
            populateListVariable(variable);
        }
        else {
            populateStringVariable(variable);
        }
    }

    private void populateListVariable(Element var) {
        List<Element> children = var.getChildren();

        // Fill the list with the child values
        List<String> valueList = new ArrayList<String>();
        for (Element child : children) {
            // JDOM's getValue returns the text of all descendants, so nested markup inside an item
            // is flattened to text.
            String childValue = child.getValue();
            valueList.add(childValue);
        }
        extractEventMetadata(this, var, valueList);
    }

    private void populateStringVariable(Element var) {
        extractEventMetadata(this, var, null);
    }

    /**
     * Tries in order: common metadata handled by EventMetadataUtil, which ends processing when it
     * accepts the name; then the two device filter names, compared case-insensitively; then
     * ordinary commodity data. A name claimed by an earlier step never reaches the later ones.
     */
    private void extractEventMetadata(Event event, Element var, List<String> valueList) {
        String varName = var.getName().trim();
        // For a list element this is the concatenated text of all items, for example "ab" for [a,
        // b]. Only the common-metadata check and the string branches use it.
        String value = var.getValue().trim();
        if (EventMetadataUtil.addCommonEventMetadata(varName, value, event)) {
            return;
        }

        // Custom Predicate Check
        if (varName.equalsIgnoreCase("deviceNameFilter")) {
            Gson gson = new Gson();
            // The value is split on commas by ListUtil, and Gson serializes the result as a JSON
            // array stored as the device name filter.
            event.getEventMetadata().setDeviceNameFilter(gson.toJson(ListUtil.stringToList(value, ",")));            
        } else if (varName.equalsIgnoreCase("devicefilter")) {
            //if deviceFilter comes in as a data field cast it to a deviceNameFilter
            Gson gson = new Gson();
            // A devicefilter sent as a list uses its item values directly; a plain devicefilter
            // string is split on commas like deviceNameFilter.
            if (valueList != null) {
            	event.getEventMetadata().setDeviceNameFilter(gson.toJson(valueList));
            } else {
            	event.getEventMetadata().setDeviceNameFilter(gson.toJson(ListUtil.stringToList(value, ",")));            	
            }
        } else {
        	// List variables from populateListVariable always have at least two values; string
        	// variables pass null and are stored as one trimmed value.
        	if (valueList != null && !valueList.isEmpty()) {
            getEventCommodity().addData(varName, valueList);
        	} else {
        		getEventCommodity().addData(varName, value);
        	}
        }
    }

    /**
     * Prefix for this type's generated ids.
     */
    protected String getIdPrefix() {
        return "event-";
    }

    @Override
    public Set<SourceNotification> getSourceNotifications() {
        if (sourceNotifications == null) {
            sourceNotifications = new HashSet<SourceNotification>();
        }
        return sourceNotifications;
    }

    @Override
    public void setSourceNotifications(Set<SourceNotification> notifications) {
        this.sourceNotifications = notifications;
    }

    /**
     * Returns a new set holding the same notification objects, so callers can loop while the live
     * set changes. It reads the field directly and does not create the live set.
     */
    @Override
    public Set<SourceNotification> getCopySourceNotifications() {
        HashSet<SourceNotification> result = new HashSet<SourceNotification>();
        if (this.sourceNotifications != null) {
            for (SourceNotification notification: this.sourceNotifications) {
                result.add(notification);
            }
        }
        return result;
    }
    
    /**
     * Same effect as addSourceNotification: both add to the lazily created source notification
     * set.
     */
    @Override
    public void addNotification(SourceNotification notification) {
        getSourceNotifications().add(notification);
    }

    @Override
    public void addSourceNotification(SourceNotification notification) {
        getSourceNotifications().add(notification);
    }

    // APEX AGGREGATION
    @Override
    public Set<EventCorrelation> getCorrelations() {
        if (correlations == null) {
            correlations = new HashSet<EventCorrelation>();
        }
        return correlations;
    }

    @Override
    public void setCorrelations(Set<EventCorrelation> correlations) {
        this.correlations = correlations;
    }

    @Override
    public void addCorrelation(EventCorrelation correlation) {
        getCorrelations().add(correlation);
    }

    // APEX SUPPRESSION
    @Override
    public void addSuppression(EventSuppression suppression) {
        // A suppression equal to one already held is not added again.
        if (!getSuppressions().contains(suppression)) {
            getSuppressions().add(suppression);
        }
    }
    @Override
    public Set<EventSuppression> getSuppressions() {
        if (suppressions == null) {
            suppressions = new HashSet<EventSuppression>();
        }
        return suppressions;
    }

    @Override
    public void setSuppressions(Set<EventSuppression> suppressions) {
        this.suppressions = suppressions;
    }

    public Set<Subscription> getSubscriptions() {
        if (subscriptions == null) {
            subscriptions = new HashSet<Subscription>();
        }
        return subscriptions;
    }

    public void setSubscriptions(Set<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    @Override
    public Iterator<Subscription> getSubscriptionIterator() {
        return getSubscriptions().iterator();
    }

    @Override
    public void addSubscription(Subscription subscription) {
        getSubscriptions().add(subscription);
    }

    /**
     * Each source notification gets its own service call with the full recipient list. Iterating
     * over a copy keeps the loop stable if the live set is changed meanwhile.
     */
    @Override
    public void delink(List<String> recipients,
            NodeComponentContext nodeComponentContext, NotificationService notificationService) {
        // Ensure context
        ensureValid();
        Set<SourceNotification> notifications = getCopySourceNotifications();
        // Delink each notification
        for (SourceNotification sourceNotification : notifications) {
            // delink each recipient
            notificationService.delink(getId(), sourceNotification.getId(),
                    recipients, false);
        }
    }

    /**
     * Same per-notification loop as the other delink, but each service call also receives the
     * response choice action.
     */
    @Override
    public void delink(List<String> recipients,
            NodeComponentContext nodeComponentContext,
            NotificationService notificationService,
            ResponseChoiceAction responseChoiceAction) {
        
        // Ensure context
        ensureValid();
        Set<SourceNotification> notifications = getCopySourceNotifications();
        // Delink each notification
        for (SourceNotification sourceNotification : notifications) {
            // delink each recipient
            notificationService.delink(getId(), sourceNotification.getId(),
                    recipients, false, responseChoiceAction);
        }
    }
    
    /**
     * Unlike delink, this gathers every source notification id into one low-priority
     * DelinkNotificationsMessage. The company name comes from the domain's organization, so a
     * domain must be set. The message is posted even when the id list is empty.
     */
    @Override
    public void delinkAll(NodeComponentContext nodeComponentContext) {
    
        // Ensure context
        ensureValid();
        
        Set<SourceNotification> notifications = getCopySourceNotifications();
        
        List<Long> notificationIds = new ArrayList<Long>();
        // Delink all notifications
        for (SourceNotification notification : notifications) {
            notificationIds.add(notification.getId());
        }
        
        // send a single message to the supervisor.
        DelinkNotificationsMessage delinkMessage = new DelinkNotificationsMessage();
        delinkMessage.setNotificationIds(notificationIds);
        delinkMessage.setCompanyName(getDomain().getOrganization().getName());
        delinkMessage.setEventId(getId());
        delinkMessage.setPriority(Priority.LOW);
        
        // The message class is published on the context before the message itself is posted, the
        // same sequence deliveredAll uses.
        nodeComponentContext.publish(DelinkNotificationsMessage.class);
        nodeComponentContext.post(delinkMessage);
    }    
    
    /**
     * Builds, but does not post, a message for every notification not in the exclusion list, and
     * sets no priority. It returns null when nothing is left to delink, so callers must check for
     * null before sending.
     */
    @Override
    public DelinkNotificationsMessage getDelinkAllExceptMessage(List<Long> notificationIdsToExclude) {
        // Ensure context
        ensureValid();
        
        Set<SourceNotification> notifications = getCopySourceNotifications();
        
        List<Long> delinkNotificationIds = new ArrayList<Long>();

        // Delink all notifications
        for (SourceNotification notification : notifications) {
            
            // If this is the notification not to be delinked
            if (!notificationIdsToExclude.contains(notification.getId())) {
                // Add it to the delink list
                delinkNotificationIds.add(notification.getId());
            }
            else {
                // This is an excluded notification, but its children should not be.
                addChildrenToDelinkList(notificationIdsToExclude, delinkNotificationIds, notification.getChildren());
            }
        }
        
        DelinkNotificationsMessage delinkMessage = null;
        if (!delinkNotificationIds.isEmpty()) {
            delinkMessage = new DelinkNotificationsMessage();
            delinkMessage.setNotificationIds(delinkNotificationIds);
            delinkMessage.setCompanyName(getDomain().getOrganization().getName());
            delinkMessage.setEventId(getId());
        }
        return delinkMessage;
    }

    /**
     * Walks children recursively. Example: exclude {1, 3}, where source 1 has children 2 and 3 and
     * 3 has child 4. If 3 is LIVE the result is [2]; otherwise it is [2, 4]. Children of a
     * notification added to the list are not visited.
     */
    private void addChildrenToDelinkList(Collection<Long> notificationIdsToExclude, 
        List<Long> delinkNotificationIds, Set<Notification> children) {
        
        for (Notification notification : children) {
            if (!notificationIdsToExclude.contains(notification.getId())) {
                // Not excluded: add it to the delink list
                delinkNotificationIds.add(notification.getId());
            }
            else {
                // Excluded: add its children, unless it is a Live notification
                if (notification.getCategory() == NotificationCategory.LIVE) {
                    continue;
                }
                addChildrenToDelinkList(notificationIdsToExclude, 
                        delinkNotificationIds, notification.getChildren());
            }
        }
    }

    /**
     * Makes one service call per source notification, passing the recipients and the node context
     * through unchanged.
     */
    @Override
    public void delivered(List<String> recipients,
            NodeComponentContext nodeComponentContext, NotificationService notificationService) {
        // Ensure context
        ensureValid();

        Set<SourceNotification> notifications = getCopySourceNotifications();
        // deliver each notification
        for (SourceNotification notification : notifications) {
            notificationService.delivered(getId(), notification.getId(),
                    recipients, nodeComponentContext);
        }
    }
    
  /**
   * The message's event id defaults to this event's id and is replaced by the notification's own
   * event id only when there is exactly one source notification. For example, one notification
   * with event id 7 gives 7, while zero or two notifications keep this event's id.
   */
  @Override
  public void deliveredAll(NodeComponentContext nodeComponentContext) {
      // Ensure context
      ensureValid();

      Set<SourceNotification> notifications = getCopySourceNotifications();

      List<Long> notificationIds = new ArrayList<Long>();
      List<Long> eventIds = new ArrayList<Long>();
      
      for (SourceNotification notification : notifications) {
          notificationIds.add(notification.getId());
          eventIds.add(notification.getEventId());
      }
      
      DeliverNotificationsMessage deliveredMessage = new DeliverNotificationsMessage();
      deliveredMessage.setEventId(getId());
      
      if (eventIds.size() == 1) {
          deliveredMessage.setEventId(eventIds.get(0));
      }
      deliveredMessage.setNotificationIds(notificationIds);
      deliveredMessage.setCompanyName(getDomain().getOrganization().getName());
      
      nodeComponentContext.publish(DeliverNotificationsMessage.class);
      nodeComponentContext.post(deliveredMessage);
      
  }

    /**
     * Model type reported to the base class for this object.
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return EventImpl.class;
    }

    @Override
    public Node getNode() {
        return node;
    }

    @Override
    public void setNode(Node node) {
        this.node = node;
    }

    @Override
    public String getIncidentId() {
        return incidentId;
    }

    @Override
    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
    }

    @Override
    public Date getTerminationDate() {
        return terminationDate;
    }

    @Override
    public void setTerminationDate(Date terminationDate) {
        this.terminationDate = terminationDate;
    }

    /**
     * Lazily created like the other collections; its Long keys and String values are not read
     * anywhere in this class.
     */
    @Override
    public Map<Long, String> getRecipientContexts() {
        if (recipientContexts == null) {
            recipientContexts = new HashMap<Long, String>();
        }
        return recipientContexts;
    }

    @Override
    public void setRecipientContexts(Map<Long, String> recipientContexts) {
        this.recipientContexts = recipientContexts;
    }
    
    /**
     * eventCommodity is an inherited field; the commodity gets a back-reference to this event when
     * first created.
     */
    @Override
    public EventCommodity getEventCommodity() {
        if (eventCommodity == null) {
            eventCommodity = new EventCommodity();
            eventCommodity.setEvent(this);
        }
        return eventCommodity;
    }
    
    /**
     * Checks presence without the side effect of creating one, unlike getEventCommodity.
     */
    @Override
    public boolean hasEventCommodity() {
        if (eventCommodity != null) {
            return true;
        }
        return false;
    }    

    /**
     * Returns true without checks when no commodity exists, and throws when a commodity exists but
     * the domain is null. The && short-circuits, so if a required predicate is missing, value
     * validation is skipped and only missing-predicate audits are saved.
     */
    @Override
    public boolean finalValidateTokens(AuditService auditService) {
        // Only validate if present
        if (eventCommodity != null) {
            // Fail if no domain
            if (getDomain() == null) {
                throw new IllegalStateException("Eventdomain is null in event");
            }
            
            Date startTime = new Date();
            Collection<CommodityField> fields = eventCommodity.getData().values();
            boolean retVal = checkRequiredPredicatesPresent(fields, getDomain().getPredicates(), auditService) && 
                    performPredicateValidation(fields, getDomain().getPredicates(), auditService);

            // Timing is measured only to log it, and logged only at debug level.
            if (getLogger().isDebugEnabled() == true) {
                Date finishTime = new Date();
                long duration = finishTime.getTime() - startTime.getTime();
                logDebug(LogMessages.METHOD_DURATION, "EventImpl.finalValidateTokens", getId(), duration);
            }
            return retVal;
        }
        return true;
    }
    /**
     * Each field whose longest value exceeds 4000 characters produces a warning, and the result is
     * false if any field does. It only reports; values are not shortened here. With no commodity
     * it returns true.
     */
    @Override
    public boolean checkMaxPredicateValueLength() {
        boolean retVal = true;
        int maxLength = 4000; 
        EventCommodity commodities = eventCommodity;
            if (commodities != null) {
            Collection<CommodityField> fields = commodities.getData().values();

            for (CommodityField field : fields) {
                    if (field.getMaxValueLength() > maxLength) {
                        logWarn(LogMessages.EVENT_TOKEN_TRUNCATED, getIncidentId(), field.getName(), field.getMaxValueLength(), maxLength);
                    retVal = false;
                    }
                }
            }
        return retVal;
    }
    /**
     * Field names are lowercased into a map, so predicate lookup is case-insensitive, and if two
     * fields differ only in case, the later one wins. Only predicates marked for value validation
     * whose field is present are checked. A predicate that is neither a list nor a text predicate
     * passes. Every predicate is checked even after a failure, so each failure is audited.
     */
    boolean performPredicateValidation(
            Collection<CommodityField> fields,
            Collection<Predicate> predicateDefinitions, AuditService auditService) {
        boolean valid = true;
        int failures = 0;
        // perform predicate validation
        HashMap<String, CommodityField> fieldMap = new HashMap<String,CommodityField>();
        for (CommodityField field : fields) {
            fieldMap.put(field.getName().toLowerCase(), field);
        }
        
        for (Predicate predicate :predicateDefinitions)  {
            if (predicate.isValidateValues()) {
                CommodityField field = fieldMap.get(predicate.getName().toLowerCase());

                if (field != null) {
                    if (predicate.isListPredicate()) {
                        valid = performListPredicateValidation(predicate, field, auditService);
                    }
                    else if (predicate.isTextPredicate()) {
                        valid = performTextPredicateValidation(predicate, field, auditService);
                    }
                }
            
                if (valid == false) {
                    failures++;
                    // Reset so the next predicate starts out valid; only the failure count decides
                    // the result.
                    valid = true;
                }
            }
        }
        return (failures == 0);
    }
    /**
     * Each field value missing from the predicate's allowed values is logged and audited
     * separately. For example, allowed [red, green] against field [red, blue, pink] gives two
     * audit events and false. When allowed values exist but the field has none, the result is
     * false with no audit.
     */
    private boolean performListPredicateValidation(Predicate predicate, CommodityField field, AuditService auditService) {
        boolean typeCheckOk = true;        
        //Data field must have a value
        //The field isn't valid if predicate has values to validate or an expression
        if (predicate.getValues() != null && predicate.getValues().size() > 0 &&
                (field.getValues() == null || field.getValues().size() == 0)) {
            typeCheckOk = false;
        } else {            
            //Check if data matches predicate list
            for (String eventPredicateValue : field.getValues()) {
                if (predicate.getValues().contains(eventPredicateValue) == false) {
                    logWarn(LogMessages.PREDICATE_FAILED_LIST_VALIDATION, predicate.getName(), eventPredicateValue);
                    ArrayList<String> parameters = new ArrayList<String>();
                    parameters.add(predicate.getName());
                    parameters.add(eventPredicateValue);
                    ProcessAuditEvent processAuditEvent = ProcessAuditEvent.createEventWithMessageList(this, 
                            AlarmPointAuditEventType.EVENT_INVALID_PREDICATE_FAILED_LIST_VALIDATION, 
                            parameters, getCompanyId());
                    auditService.saveOrUpdateAuditEvent(processAuditEvent);
                    typeCheckOk = false;
                }
            }
        }
        return typeCheckOk;
    }
    /**
     * The pattern is compiled case-insensitively, and matches() requires the whole value to match.
     * For example, "[a-z]+" accepts "ABC" but rejects "abc1". An invalid pattern is logged and
     * then treated as a failure, including the audit event.
     */
    private boolean performTextPredicateValidation(Predicate predicate, CommodityField field, AuditService auditService) {
        boolean typeCheckOk = false;
        String validationRegularExpression = predicate.getValidateRegularExpression();
        String fieldValue = field.getStringRepresentationOfValue();
        try {
            Pattern pattern = Pattern.compile(validationRegularExpression, Pattern.CASE_INSENSITIVE); 
            Matcher matcher = pattern.matcher(fieldValue); 
            typeCheckOk = matcher.matches();
        }
        catch (PatternSyntaxException pse) {
            getLogger().warn(pse.getMessage());
        }
        if (typeCheckOk == false) {
            logWarn(LogMessages.PREDICATE_FAILED_PATTERN_VALIDATION, predicate.getName(), fieldValue);
            ProcessAuditEvent processAuditEvent = ProcessAuditEvent.createEventWithMessageList(this, 
                    AlarmPointAuditEventType.EVENT_INVALID_PREDICATE_FAILED_STRING_VALIDATION, 
                    Arrays.asList(new String[]{predicate.getName(), fieldValue}), getCompanyId());
            auditService.saveOrUpdateAuditEvent(processAuditEvent);
        }
        return typeCheckOk;
    }
    
    /**
     * Names are compared case-insensitively. The loop continues past the first missing required
     * predicate, so each missing one gets its own warning and audit event, built from this event's
     * id and UUID.
     */
    boolean checkRequiredPredicatesPresent(Collection<CommodityField> fields,
           Collection<Predicate> predicateDefinitions, AuditService auditService) {
        boolean requiredPredicateMissing = false;
        for (Predicate predicate :predicateDefinitions)  {
            if (predicate.isRequired()) {
                boolean found = false;
                for (CommodityField field : fields) {
                    if (field.getName().equalsIgnoreCase(predicate.getName())) {
                        found = true;
                        break;
                    }
                }
                if (found == false) {
                    logWarn(LogMessages.PREDICATE_FAILED_REQUIRED_VALIDATION, predicate.getName());
                    requiredPredicateMissing = true;
                    ProcessAuditEvent processAuditEvent = ProcessAuditEvent.createEvent(this.getId(), this.getUUID(), 
                            AlarmPointAuditEventType.EVENT_INVALID_PREDICATE_MISSING, 
                            predicate.getName(), getCompanyId());
                    auditService.saveOrUpdateAuditEvent(processAuditEvent);
                }
            }
        }
        return (!requiredPredicateMissing);
    }

    /**
     * Checks the field first so that asking for the company name never creates an empty commodity;
     * it returns the "company" value, or null.
     */
    @Override
    public String extractCompanyName() {
        if (eventCommodity != null) {
            // Try get the company name from the predicate data supplied
            return getEventCommodity().getStringValue("company");            
        }
        return null;
    }

    /**
     * Does nothing when no commodity exists, rather than creating one.
     */
    @Override
    public void filterStringData() {
        if (eventCommodity != null) {
            eventCommodity.filterStringData();
        }
    }
    
    /**
     * Reads the collection fields directly, so printing an event never creates the lazy sets.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("EventImpl")
                .add("id", getId())
                .add("incidentId", incidentId)
                .add("companyId", getCompanyId())
                .add("companyName", getCompanyName())
                .add("lastActionUser", getLastActionUser())
                .add("terminationDate", terminationDate)
                .add("subscriptions", subscriptions)
                .add("sourceNotifications", sourceNotifications)
                .add("node", node)
                .add("recipientContexts", recipientContexts)
                .add("voiceMessage", getVoiceMessage())
                
                .toString();
    }
    
    
    /**
     * Convenience checks that are evaluated frequently (each time rules are processed)
     * but are made clearer by coding them out into their own methods.
     */
    
    @Override
    public boolean isApplicationMessage() {
        // Case-insensitive comparison; a null domain name gives false.
        return "applications".equalsIgnoreCase(getDomainName());
    }
    
     @Override
     public boolean isSystemMessage() {
        // Any non-null system message type counts, including DEVICE_VALIDATION.
        return getSystemMessageType() != null? true:false;
     }
     
     @Override
     public boolean isLegacyScenario() {
         return "advanced_messaging".equalsIgnoreCase(getDomainName());
     }

     @Override
     public String getConferenceBridge() {
         // Returns "true" or "false" as text.
         return String.valueOf(isConferenceBridge());
     }

     @Override
     public boolean isConferenceBridge() {
         return (getConference() != null);
     }

     @Override
     public boolean hasAttachments() {
         // getEventCommodity creates an empty commodity if none exists, so after this call
         // hasEventCommodity returns true.
         return getEventCommodity().fieldExists("xAppAttachments");
     }
    
    @Override
    public boolean isDevMessage() {
        // The prefix check is case-sensitive, so "dev_1" does not count.
        return getIncidentId().startsWith("DEV_");
    }

    @Override
    public boolean isRebRecordingMessage() {
        // Like hasAttachments, this creates an empty commodity when none exists.
        return getEventCommodity().getBooleanValue("xAppVoiceRecording");
    }

    @Override
    public boolean isRebValidationEvent() {
        return getSystemMessageType() == SystemMessageType.DEVICE_VALIDATION;
    }    
    
    /**
     * Lazily created with a back-reference to this event; extractEventMetadata writes device
     * filters through this getter.
     */
    @Override
    public EventMetadata getEventMetadata() {
        if (eventMetadata == null) {
            eventMetadata = new EventMetadata();
            eventMetadata.setEvent(this);
        }
        return eventMetadata;
    }    
    
    /**
     * Lazily created with a back-reference to this event, unless a message was stored through the
     * setter.
     */
    @Override
    public EventEmailMessage getEmailMessage() {
        if (emailMessage == null) {
            emailMessage = new EventEmailMessage();
            emailMessage.setEvent(this);
        }

        return emailMessage;
    }

    @Override
    public void setEmailMessage(EventEmailMessage eventMsg) {
        this.emailMessage = eventMsg;
    }

    @Override
    public Conference getConference() {
        return conference;
    }

    @Override
    public void setConference(Conference conference) {
        this.conference = conference;
    }   
    
    /**
     * All four must hold: the applications domain, an incident id not starting with "DEV_", a
     * presentation id, and metadata that is not a preview. Checking the preview flag creates event
     * metadata if none exists.
     */
    @Override
    public boolean shouldCreateConclusionNotification() {
        // Only create conclusion notifications for "real" application messages.
        return isApplicationMessage() && !isDevMessage() && getPresentationId() != null && !getEventMetadata().isPreview();
    }
    @Override
    public String getIntegrationUUID() {
        return integrationUUID;
    }
    
    @Override
    public String getFlowTrace() {
        return flowTrace;
    }
    @Override
    public Long getRevisionId() {
        return revisionId;
    }
    @Override
    public void setRevisionId(Long revisionId) {
        this.revisionId = revisionId;
    }
    
    @Override
    public void setIntegrationUUID(String integrationId) {
        this.integrationUUID = integrationId;
    }
    
    @Override
    public void setFlowTrace(String flowTrace) {
        this.flowTrace = flowTrace;
    }
    
    @Override
    public boolean isSuppressedNotifications() {
        // Null and FALSE both give false.
        return suppressedNotifications == Boolean.TRUE ? true : false;
    }
    
    @Override
    public void setSuppressedNotifications(Boolean suppressedNotifications) {
        this.suppressedNotifications = suppressedNotifications;
    }
    @Override
    public long getOrgId() {
        // The org id is the company id under another name.
        return getCompanyId();
    }
    @Override
    public UUID getOrgUuid() {
        return orgUuid;
    }
    @Override
    public void setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
    }
    @Override
    public UUID getUpdatedByUuid() {
        return updatedByUuid;
    }
    @Override
    public void setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }
}
