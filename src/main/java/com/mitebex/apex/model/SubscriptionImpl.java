package com.mitebex.apex.model;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A subscription to the events of a subscription domain: its recipients, the device types they are notified
 * on, and its criteria, the values that event properties (by predicate name) must hold.
 */
public class SubscriptionImpl extends AlarmPointModelObject implements Subscription {
    private static final long serialVersionUID = 1L;

    private String name;
    private SubscriptionDomainImpl subscriptionDomain;
    private long deletedId = -1;
    private Set<GroupableRecipientImpl> recipients = new HashSet<GroupableRecipientImpl>();
    private Set<DeviceType> deviceFilterTypes = new HashSet<DeviceType>();
    /**
     * Predicate name to the value the event property must hold.
     */
    private Map<String, String> criteria = new HashMap<String, String>();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getSubscriptionDomainId() {
        // Throws NullPointerException when no domain is set.
        return subscriptionDomain.getId();
    }

    @Override
    public Set<DeviceType> getDeviceFilterTypes() {
        return deviceFilterTypes;
    }

    /** Each criterion's value is the event's property of the predicate's name, case ignored. */
    @Override
    public boolean isRelated(Event event) {
        // Every criterion must match; with no criteria, every event is related.
        for (Map.Entry<String, String> criterion : criteria.entrySet()) {
            // equalsIgnoreCase is false for a null property, so an event lacking the predicate
            // fails that criterion.
            if (!criterion.getValue().equalsIgnoreCase(event.getVariable(criterion.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return SubscriptionImpl.class;
    }
}
