package com.mitebex.apex.model.notifications;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.event.Event;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * What every notification of an event's tree holds: its event, the notification above it and those below it, when it
 * was made, what it was sent for and whether it is still active. The kinds (source, person, device, live) add theirs.
 */
public abstract class AbstractNotificationImpl extends AlarmPointModelObject implements Notification {

    private static final long serialVersionUID = 1L;

    /** Sends the children DELINKED events as the notification states do. */
    private static final NotificationState DELINKING = new NotificationState() {
        private static final long serialVersionUID = 1L;
    };

    /**
     * Assigned when the object is built, so even unsaved notifications differ.
     */
    private UUID uuid = UUID.randomUUID();
    private Event event;
    private Notification parent;
    /**
     * Keeps children in the order added and drops one already present.
     */
    private final Set<Notification> children = new LinkedHashSet<Notification>();
    /**
     * The time the object was built.
     */
    private Date creationDate = new Date();
    private NotificationType type;
    private Long subscriptionId;
    private Boolean oneWaySubscription;
    /**
     * Starts active; isCompleted returns the inverse.
     */
    private boolean active = true;

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public long getEventId() {
        // Returns 0 when no event is set.
        return event == null ? 0 : event.getId();
    }

    @Override
    public Notification getParent() {
        return parent;
    }

    public void setParent(Notification parent) {
        this.parent = parent;
    }

    @Override
    public Set<Notification> getChildren() {
        // Returns the live set. Adding to it directly skips addChild, so the child's parent and
        // event are not set.
        return children;
    }

    /** Makes the notification a child of this one. */
    public void addChild(AbstractNotificationImpl child) {
        // The child gets this notification's event as it is now. A later setEvent here does not
        // reach children already added, and the child stays in any earlier parent's set.
        child.setParent(this);
        child.setEvent(event);
        children.add(child);
    }

    /** Sends each child a DELINKED event in the event's context. */
    protected void delinkChildren(NotificationEvent event) {
        DELINKING.delinkChildren(this, event);
    }

    /**
     * The recipient notification furthest up the tree above this one; the recipient notification given (this one)
     * when none is above.
     */
    protected RecipientNotification getAncestorRecipientNotification(RecipientNotification self) {
        // Keeps the last recipient notification met on the way up, which is the topmost. For
        // example, for this → A (recipient) → B → C (recipient), it returns C.
        RecipientNotification ancestor = self;
        for (Notification above = parent; above != null; above = above.getParent()) {
            if (above instanceof RecipientNotification) {
                ancestor = (RecipientNotification) above;
            }
        }
        return ancestor;
    }

    @Override
    public Set<Notification> getChildrenRecursive() {
        // Depth-first, parent before its children; it assumes the tree has no cycles, since it
        // recurses without a guard.
        Set<Notification> descendants = new LinkedHashSet<Notification>();
        for (Notification child : children) {
            descendants.add(child);
            descendants.addAll(child.getChildrenRecursive());
        }
        return descendants;
    }

    @Override
    public Date getCreationDate() {
        return creationDate;
    }

    public NotificationType getType() {
        return type;
    }

    @Override
    public void setType(NotificationType type) {
        this.type = type;
    }

    @Override
    public boolean isSubscription() {
        return type == NotificationType.SUBSCRIPTION;
    }

    @Override
    public boolean isConclusion() {
        return type == NotificationType.CONCLUSION;
    }

    @Override
    public boolean isInitiationOrConclusion() {
        // False for SUBSCRIPTION and for a null type.
        return type == NotificationType.INITIATION || type == NotificationType.CONCLUSION;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    @Override
    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    @Override
    public void setOneWaySubscription(Boolean oneWaySubscription) {
        this.oneWaySubscription = oneWaySubscription;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Done once no longer active (delinked or stopped). */
    @Override
    public boolean isCompleted() {
        return !active;
    }

    @Override
    public boolean isRecipientNotification() {
        return false;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        // Every kind that does not override this reports the base class.
        return AbstractNotificationImpl.class;
    }
}
