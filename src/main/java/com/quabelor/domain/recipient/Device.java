/*
 * Recipient that is a device, linked to its owning Person, a DeviceType and a GlobalPin.
 */
package com.quabelor.domain.recipient;

public interface Device extends Recipient {
    Person getOwner();

    DeviceType getType();

    GlobalPin getGlobalPin();

    boolean isTargetDirectly();
}
