package com.quabelor.domain.recipient;

/**
 * The phone number of a global PIN, as returned by GlobalPin.getPhoneNumber.
 */
public interface PhoneNumber {
}
