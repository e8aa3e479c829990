/*
 * Read-only view with a phone number, an address, a pin string and a target name.
 */
package com.quabelor.domain.recipient;

public interface GlobalPin {
    PhoneNumber getPhoneNumber();

    String getAddress();

    String getPin();

    String getTargetName();
}
