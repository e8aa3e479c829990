/*
 * Holds one event sent to a notification of the tree: the notification it came from, the
 * notification it targets, when it is due, its status and its company, with its variables kept in
 * a script object. NotificationFactory fills it through the setters, and the target's process
 * method reads status, context and company from it. The context it carries is how a handler
 * reaches services, queues later events or posts messages. Variable reads and writes go straight
 * to the script object, so setScriptObject swaps every variable at once.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.type.Priority;

import java.util.Date;
import java.util.UUID;

/** A notification event; its variables live in its script object. */
public class NotificationEventImpl implements NotificationEvent {

    private long id;
    /**
     * Each instance gets its own random UUID at construction, independent of id, which stays at
     * its default of 0 in this class.
     */
    private UUID uuid = UUID.randomUUID();
    private NotificationEventContext context;
    private NotificationEventStatus status;
    private long originNotificationID;
    private Notification targetNotification;
    private Date targetDate;
    private String companyName;
    /**
     * Defaults to MEDIUM; the interface only lets callers set a priority, and getPriority is
     * offered by this class alone.
     */
    private Priority priority = Priority.MEDIUM;
    /**
     * Starts as an empty script object rather than null, so variableExists, getStringValue and
     * setBooleanValue work on a fresh event; after setScriptObject(null) those three would throw
     * NullPointerException.
     */
    private ScriptObject scriptObject = new ScriptObject();

    public long getId() {
        return id;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public NotificationEventContext getContext() {
        return context;
    }

    @Override
    public void setContext(NotificationEventContext context) {
        this.context = context;
    }

    @Override
    public NotificationEventStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(NotificationEventStatus status) {
        this.status = status;
    }

    @Override
    public long getOriginNotificationID() {
        return originNotificationID;
    }

    @Override
    public void setOriginNotificationID(long originNotificationID) {
        this.originNotificationID = originNotificationID;
    }

    @Override
    public Notification getTargetNotification() {
        return targetNotification;
    }

    @Override
    public void setTargetNotification(Notification targetNotification) {
        this.targetNotification = targetNotification;
    }

    @Override
    public Date getTargetDate() {
        return targetDate;
    }

    @Override
    public void setTargetDate(Date targetDate) {
        this.targetDate = targetDate;
    }

    @Override
    public String getCompanyName() {
        return companyName;
    }

    @Override
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Priority getPriority() {
        return priority;
    }

    @Override
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public ScriptObject getScriptObject() {
        return scriptObject;
    }

    @Override
    public void setScriptObject(ScriptObject scriptObject) {
        this.scriptObject = scriptObject;
    }

    @Override
    public boolean variableExists(String name) {
        return scriptObject.variableExists(name);
    }

    @Override
    public String getStringValue(String name) {
        return scriptObject.getStringValue(name);
    }

    @Override
    public long getEventId() {
        // An event built without a target answers 0; otherwise this is the target notification's
        // own event id.
        return targetNotification == null ? 0 : targetNotification.getEventId();
    }

    @Override
    public void setBooleanValue(String name, boolean value) {
        // The flag is stored as a string variable, for example true becomes "true", so
        // getStringValue later returns "true" or "false" for that name.
        scriptObject.createStrVariable(name, Boolean.toString(value));
    }
}
