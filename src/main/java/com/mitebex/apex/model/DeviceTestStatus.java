package com.mitebex.apex.model;

/**
 * Where a device stands in its test: never tested, test message sent, or confirmed.
 */
public enum DeviceTestStatus {
    UNTESTED, PENDING, TESTED
}
