package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.foundation.component.communication.MessageBusMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports the outcome of a notification to the node: a response, a delivery result or a time-out
 * for the target notification, with named values (the reply, the responder, the device) and the
 * reply tokens the device engine read.
 */
public class ProcessNotificationResponseMessage extends MessageBusMessage {

    private static final long serialVersionUID = 1L;

    private long eventId;
    private long targetNotificationId;
    private long orgId;
    private long nodeId;
    private String nodeName;
    private NotificationEventStatus status;
    private long responseTime;
    private long timeToLive;
    private boolean protocolProviderFailure;
    private ComponentType componentType;
    /**
     * Keeps arrival order. getTokens returns this live list, so callers add tokens through it.
     */
    private List<String> tokens = new ArrayList<String>();
    /**
     * A name set again replaces its value. HashMap also accepts a null name or a null value.
     */
    private Map<String, String> values = new HashMap<String, String>();

    public ProcessNotificationResponseMessage() {
    }

    /** A copy of the message's fields. */
    protected ProcessNotificationResponseMessage(ProcessNotificationResponseMessage message) {
        // The bus message's own fields (company, priority, monitoring) are copied too, and a copy
        // of this class's fields alone would miss them.
        setCompanyName(message.getCompanyName());
        setPriority(message.getPriority());
        setMonitored(message.isMonitored());
        // Every field of this class must be copied here. A field left out is silently reset in a
        // copy such as the user-response message.
        eventId = message.eventId;
        targetNotificationId = message.targetNotificationId;
        orgId = message.orgId;
        nodeId = message.nodeId;
        nodeName = message.nodeName;
        status = message.status;
        responseTime = message.responseTime;
        timeToLive = message.timeToLive;
        protocolProviderFailure = message.protocolProviderFailure;
        componentType = message.componentType;
        // New collections are made so the copy's tokens and values can change without touching the
        // source. The strings inside are shared, which is fine because strings are immutable.
        tokens = new ArrayList<String>(message.tokens);
        values = new HashMap<String, String>(message.values);
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getTargetNotificationId() {
        return targetNotificationId;
    }

    public void setTargetNotificationId(long targetNotificationId) {
        this.targetNotificationId = targetNotificationId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public NotificationEventStatus getStatus() {
        return status;
    }

    public void setStatus(NotificationEventStatus status) {
        this.status = status;
    }

    /** When the outcome happened, in milliseconds since the epoch. */
    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    /** How long the message stays worth processing, in milliseconds. */
    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public void setProtocolProviderFailure(boolean protocolProviderFailure) {
        this.protocolProviderFailure = protocolProviderFailure;
    }

    /** The component (device engine) that received the response. */
    public ComponentType getComponentType() {
        return componentType;
    }

    /** The reply tokens the response carried, matching it to the notification it answers. */
    public List<String> getTokens() {
        return tokens;
    }

    public String getStringValue(String name) {
        // Null both for a name never set and for a name set to null.
        return values.get(name);
    }

    public void setStringValue(String name, String value) {
        values.put(name, value);
    }
}
