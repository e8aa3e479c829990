package com.quabelor.domain.recipient;

/**
 * The name a recipient's device carries, as returned by Recipient.getDeviceName.
 */
public interface DeviceName {
}
