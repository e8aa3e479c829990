package com.mitebex.apex.model;

import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.Organization;

import java.util.HashSet;
import java.util.Set;

/**
 * A subscription domain of an organization within an event domain, and the device names its subscription form limits
 * notifications to (none: no limit).
 */
public class SubscriptionDomainImpl extends AlarmPointModelObject implements SubscriptionDomain {
    private static final long serialVersionUID = 1L;

    private String name;
    private Organization organization;
    private EventDomainImpl eventDomain;
    private long deletedId = -1;
    /**
     * Empty means no limit; the getter returns this live set, so changes to it change the domain.
     */
    private Set<OrgDeviceName> deviceNames = new HashSet<OrgDeviceName>();

    public Set<OrgDeviceName> getDeviceNames() {
        return deviceNames;
    }

    @Override
    public int compareTo(SubscriptionDomain other) {
        // String.valueOf sorts a null name as the word "null" instead of throwing; the cast throws
        // ClassCastException for other SubscriptionDomain types.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(((SubscriptionDomainImpl) other).name));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return SubscriptionDomainImpl.class;
    }
}
