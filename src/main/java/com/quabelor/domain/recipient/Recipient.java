/*
 * Shared read-only contract that Person, Device, Team and Group extend: an id, kind flags, target
 * names, a RecipientCategory and a DeviceName.
 */
package com.quabelor.domain.recipient;

public interface Recipient {
    long getId();

    boolean isTeam();

    boolean isDevice();

    boolean isPerson();
    
    boolean isGroup();

    String getTargetName();

    String getSubTargetName();

    RecipientCategory getCategory();

    DeviceName getDeviceName();
}
