package com.mitebex.apex.model.notifications;

import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.type.Priority;

import java.util.Date;

/**
 * An event sent to a notification of the tree (publish, suspend, a response ...), with the
 * variables it carries in its script object.
 */
public interface NotificationEvent {

    NotificationEventContext getContext();

    void setContext(NotificationEventContext context);

    NotificationEventStatus getStatus();

    void setStatus(NotificationEventStatus status);

    /**
     * The id of the notification that sent the event.
     */
    long getOriginNotificationID();

    void setOriginNotificationID(long originNotificationID);

    Notification getTargetNotification();

    void setTargetNotification(Notification targetNotification);

    /**
     * When the event is due; the context's offer holds a queued event until then.
     */
    Date getTargetDate();

    void setTargetDate(Date targetDate);

    String getCompanyName();

    void setCompanyName(String companyName);

    void setPriority(Priority priority);

    ScriptObject getScriptObject();

    void setScriptObject(ScriptObject scriptObject);

    /**
     * Check this before getStringValue to tell a missing variable from a set one.
     */
    boolean variableExists(String name);

    String getStringValue(String name);

    /** The event of the target notification (0 without one). */
    long getEventId();

    /** Sets a variable of the event's script object to "true" or "false". */
    void setBooleanValue(String name, boolean value);
}
