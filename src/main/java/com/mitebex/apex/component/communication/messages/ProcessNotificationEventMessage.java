package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.foundation.component.communication.MessageBusMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Asks the node to send a notification event of the status to the target notifications, with
 * the content of its commodity.
 */
public class ProcessNotificationEventMessage extends MessageBusMessage {

    private static final long serialVersionUID = 1L;

    private long eventId;
    private long orgId;
    private NotificationEventStatus status;
    /**
     * Not copied; the caller's mutable Date is shared.
     */
    private Date attemptTime;
    private boolean immediatePost;
    private long originNotificationId;
    /**
     * Created up front and final with no setter, so it is never null. Callers fill it through
     * getTargetNotificationIds.
     */
    private final List<Long> targetNotificationIds = new ArrayList<Long>();
    /**
     * The content is filled in place through getNotificationCommodity. Its event link is transient
     * and is lost when the message is serialized.
     */
    private final NotificationCommodity notificationCommodity = new NotificationCommodity();

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setStatus(NotificationEventStatus status) {
        this.status = status;
    }

    public void setAttemptTime(Date attemptTime) {
        this.attemptTime = attemptTime;
    }

    /** Whether the node posts the event at once rather than at its target date. */
    public void setIsImmediatePost(boolean immediatePost) {
        this.immediatePost = immediatePost;
    }

    /** The root notification of the targets' tree. */
    public void setOriginNotificationId(long originNotificationId) {
        this.originNotificationId = originNotificationId;
    }

    public List<Long> getTargetNotificationIds() {
        return targetNotificationIds;
    }

    public NotificationCommodity getNotificationCommodity() {
        return notificationCommodity;
    }
}
