package com.mitebex.apex.model.notifications;

import com.quabelor.model.content.ContentNotification;

import java.util.Date;
import java.util.Set;

/** A notification of an event, with the notifications it fans out to below it. */
public interface Notification extends NotificationBase, ContentNotification {

    long getId();

    long getEventId();

    /** The notification above this one in the tree, or null for a source notification. */
    Notification getParent();

    /**
     * Direct children only; getChildrenRecursive gives the whole subtree.
     */
    Set<Notification> getChildren();

    /** Every notification below this one, children and their descendants. */
    Set<Notification> getChildrenRecursive();

    /** Handles an event sent to this notification, according to its state. */
    void process(NotificationEvent event);

    Date getCreationDate();

    /** Whether the notification is done (delinked or stopped), so events no longer change it. */
    boolean isCompleted();

    /** Whether it notifies a recipient (person, team, group or device) rather than being a source or live notification. */
    boolean isRecipientNotification();

    void setType(NotificationType type);

    boolean isSubscription();

    /**
     * Whether the notification is sent for the ending of an event.
     */
    boolean isConclusion();

    /**
     * True for either an initiation or a conclusion notification.
     */
    boolean isInitiationOrConclusion();

    void setSubscriptionId(Long subscriptionId);

    /** Whether the subscription it was sent for takes no responses. */
    void setOneWaySubscription(Boolean oneWaySubscription);
}
