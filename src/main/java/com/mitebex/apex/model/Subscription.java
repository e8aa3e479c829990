package com.mitebex.apex.model;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;

import java.util.Set;

/** A person's subscription to the events of a domain that match its criteria. */
public interface Subscription {

    long getId();

    String getName();

    /**
     * Id of the domain whose events this subscription is matched against.
     */
    long getSubscriptionDomainId();

    /** The device types the subscriber is notified on; none means every type. */
    Set<DeviceType> getDeviceFilterTypes();

    /** Whether the subscription takes the event: its criteria match the event's properties. */
    boolean isRelated(Event event);
}
