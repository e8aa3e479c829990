package com.mitebex.apex.model;

import java.util.HashSet;
import java.util.Set;

/**
 * The device filter of a subscription form: the names of the devices the notifications of its
 * subscriptions may go to. No names means no limit.
 */
public class SubscriptionFormDeviceFilter {

    private final Set<String> deviceNames = new HashSet<String>();

    /**
     * Returns the live set; with no setter, callers add names to it directly.
     */
    public Set<String> getDeviceNames() {
        return deviceNames;
    }
}
