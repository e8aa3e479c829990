/*
 * Request that describes a resolution to perform. It carries the event, node and message-bus ids,
 * two environment strings, a trace id, a notification message queue name, a customer and an array
 * of NotificationProperty entries. Only getters and setters are present. No field is checked or
 * defaulted, so the reference fields stay null until set.
 */
package com.quabelor.domain.message;

public class ResolutionRequest {
    /**
     * The primitive ids default to 0, so an unset id cannot be told apart from an explicit 0.
     */
    private long eventId;
    private long nodeId;
    private long messageBusMessageId;
    private String consulEnvironment;
    private String consulEnvironmentType;
    private String traceId;
    private String notificationMessageQueueName;
    private String customer;
    /**
     * The array is held by reference. Changes made to it after setProperties are seen by every
     * reader.
     */
    private NotificationProperty[] properties;
    
    public long getEventId() {
        return eventId;
    }
    
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }
    
    public String getTraceId() {
        return traceId;
    }
    
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
    
    public long getNodeId() {
        return nodeId;
    }
    
    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }
    
    public String getConsulEnvironment() {
        return consulEnvironment;
    }
    
    public void setConsulEnvironment(String consulEnvironment) {
        this.consulEnvironment = consulEnvironment;
    }
    
    public String getConsulEnvironmentType() {
        return consulEnvironmentType;
    }
    
    public void setConsulEnvironmentType(String consulEnvironmentType) {
        this.consulEnvironmentType = consulEnvironmentType;
    }
    
    public String getNotificationMessageQueueName() {
        return notificationMessageQueueName;
    }

    public void setNotificationMessageQueueName(String notificationMessageQueueName) {
        this.notificationMessageQueueName = notificationMessageQueueName;
    }

    public String getCustomer() {
        return customer;
    }
    
    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public NotificationProperty[] getProperties() {
        return properties;
    }
    
    public void setProperties(NotificationProperty[] properties) {
        this.properties = properties;
    }
    
    public long getMessageBusMessageId() {
        return messageBusMessageId;
    }
    
    /**
     * The parameter is named id but sets messageBusMessageId, not eventId or nodeId.
     */
    public void setMessageBusMessageId(long id) {
        this.messageBusMessageId = id;
    }
}
