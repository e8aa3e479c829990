package com.mitebex.apex.model.notifications.source;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceTestStatus;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.notifications.AbstractNotificationImpl;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.device.DeviceNotificationImpl;
import com.mitebex.apex.model.notifications.person.PersonNotificationImpl;
import com.mitebex.apex.model.scripts.Script;
import com.quabelor.domain.recipient.RecipientCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The top notification of an event: the names it targets, the recipients they resolved to, the device filters and the
 * content of each device type. Published, it makes a person notification for each person among its recipients, with
 * a device notification for each of the person's active devices the filters let through, and publishes them; a device
 * among its recipients makes its owner's person notification on that device alone.
 */
public class SourceNotificationImpl extends AbstractNotificationImpl implements SourceNotification {

    /**
     * The recipients and names below keep the order they were added in and drop duplicates by
     * equals, so recipients are notified in that order.
     */
    private static final long serialVersionUID = 1L;

    private SourceNotificationState state;
    /**
     * A new notification is LOW until setPriority is called.
     */
    private NotificationPriority priority = NotificationPriority.LOW;
    private boolean allowOutOfCoverageNotifications;
    private NotificationCommodity genericContent;
    private Map<DeviceType, NotificationCommodity> deviceContent = new HashMap<DeviceType, NotificationCommodity>();
    private Set<String> targetedRecipients = new LinkedHashSet<String>();
    private Set<Recipient> recipients = new LinkedHashSet<Recipient>();
    /**
     * Empty means no device-name limit; the validated device names still apply.
     */
    private Set<String> deviceFilters = new LinkedHashSet<String>();
    private Set<String> validatedDeviceNames = new LinkedHashSet<String>();
    /** The scripts run by the script engine, which the project does not hold; they are not stored. */
    private transient Script presentationScript;
    private transient Map<DeviceType, Script> deviceTypePresentationScripts = new HashMap<DeviceType, Script>();
    private transient Script responseScript;

    public SourceNotificationImpl() {
        // Starts inactive; DELINKED processing sets it inactive again.
        setActive(false);
    }

    @Override
    public NotificationCategory getCategory() {
        return NotificationCategory.SOURCE;
    }

    /**
     * PUBLISH makes and publishes the notifications of the persons among the recipients; DELINKED ends this
     * notification and delinks those below it. Responses go to the response script, which the script engine runs.
     */
    @Override
    public void process(NotificationEvent event) {
        if (event.getStatus() == NotificationEventStatus.PUBLISH) {
            // Set before the loop, so it reads PROCESSING while the children are made; other
            // statuses than PUBLISH and DELINKED change nothing.
            state = SourceNotificationState.PROCESSING;
            for (Recipient recipient : recipients) {
                PersonNotificationImpl personNotification = null;
                // Inactive recipients, and recipients of any other category, get no notification.
                if (recipient.getCategory() == RecipientCategory.PERSON && recipient.isActive()) {
                    personNotification = createPersonNotification((Person) recipient,
                            ((Person) recipient).getOwnedDevices());
                } else if (recipient.getCategory() == RecipientCategory.DEVICE && recipient.isActive()) {
                    // A device addressed as "owner|device name": its owner is notified on that device only
                    Device device = (Device) recipient;
                    personNotification = createPersonNotification(device.getOwner(), List.of(device));
                    // The device still has to pass isAllowed, so a filtered device leaves a person
                    // notification with no device child, which is still published.
                    personNotification.setDeviceOnlyDevice(device);
                }
                if (personNotification != null) {
                    // Each person notification gets its own PUBLISH event, with this notification
                    // as its source, dated now.
                    personNotification.process(event.getContext().getNotificationFactory().createNotificationEvent(
                            this, personNotification, event.getContext(), NotificationEventStatus.PUBLISH, new Date()));
                }
            }
        } else if (event.getStatus() == NotificationEventStatus.DELINKED) {
            setActive(false);
            delinkChildren(event);
        }
    }

    private PersonNotificationImpl createPersonNotification(Person person, Collection<? extends Device> devices) {
        PersonNotificationImpl personNotification = new PersonNotificationImpl();
        // Made a child before its fields are set; a person with no allowed devices still gets one,
        // with no device children.
        addChild(personNotification);
        personNotification.setPerson(person);
        personNotification.setRecipient(person);
        personNotification.setSourceNotification(this);
        personNotification.setType(getType());
        for (Device device : devices) {
            // Inactive devices are skipped before the filters are checked.
            if (device.isActive() && isAllowed(device)) {
                DeviceNotificationImpl deviceNotification = new DeviceNotificationImpl();
                personNotification.addChild(deviceNotification);
                deviceNotification.setDevice(device);
            }
        }
        return personNotification;
    }

    /** Whether the device filters (none: all devices) and the validated device names let the device through. */
    private boolean isAllowed(Device device) {
        String name = device.getName();
        // Names match exactly, by String equality.
        if (!deviceFilters.isEmpty() && !deviceFilters.contains(name)) {
            return false;
        }
        // Example: filters {Email, SMS} and validated {SMS}: an Email device passes, an untested
        // SMS device is refused, a Voice device is refused.
        return !validatedDeviceNames.contains(name) || device.getTestStatus() == DeviceTestStatus.TESTED;
    }

    @Override
    public Map<DeviceType, NotificationCommodity> getDeviceContent() {
        // Returns the live map, not a copy; the collection getters below return live sets too, so
        // callers change the notification through them.
        return deviceContent;
    }

    @Override
    public NotificationCommodity getGenericContent() {
        return genericContent;
    }

    @Override
    public void setGenericContent(NotificationCommodity genericContent) {
        this.genericContent = genericContent;
    }

    @Override
    public NotificationPriority getPriority() {
        return priority;
    }

    @Override
    public void setPriority(NotificationPriority priority) {
        this.priority = priority;
    }

    @Override
    public void setAllowOutOfCoverageNotifications(boolean allowOutOfCoverageNotifications) {
        this.allowOutOfCoverageNotifications = allowOutOfCoverageNotifications;
    }

    @Override
    public Collection<String> getTargetedRecipients() {
        return targetedRecipients;
    }

    @Override
    public Collection<Recipient> getRecipients() {
        return recipients;
    }

    @Override
    public void addRecipient(Recipient recipient) {
        recipients.add(recipient);
    }

    @Override
    public void link(List<String> recipientNames) {
        // Duplicates of names already held are dropped, the first keeping its place; a null list
        // throws NullPointerException.
        targetedRecipients.addAll(recipientNames);
    }

    @Override
    public Collection<String> getDeviceFilters() {
        return deviceFilters;
    }

    @Override
    public Collection<String> getValidatedDeviceNames() {
        return validatedDeviceNames;
    }

    @Override
    public void setPresentationScript(Script script) {
        this.presentationScript = script;
    }

    @Override
    public void setDeviceTypePresentationScript(DeviceType deviceType, Script script) {
        // Replaces any script already set for that device type.
        deviceTypePresentationScripts.put(deviceType, script);
    }

    @Override
    public void setResponseScript(Script script) {
        this.responseScript = script;
    }

    @Override
    public String buildDescriptionString() {
        return "source notification " + getId() + " of event " + getEventId() + " (" + getType() + ")";
    }

    @Override
    public void setState(SourceNotificationState state) {
        this.state = state;
    }

    /** Sent to the event's own recipients: neither for a subscription nor the opening or ending of the event. */
    @Override
    public boolean isDirect() {
        return !isSubscription() && !isInitiationOrConclusion();
    }

    /** The recipients that are still active. */
    @Override
    public List<Recipient> getFilteredRecipients() {
        // A new list on each call, in recipient order; changing it leaves the notification
        // unchanged.
        List<Recipient> filtered = new ArrayList<Recipient>();
        for (Recipient recipient : recipients) {
            if (recipient.isActive()) {
                filtered.add(recipient);
            }
        }
        return filtered;
    }
}
