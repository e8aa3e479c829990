package com.mitebex.apex.model;

/**
 * Where a device stands in its test: never tested, test message sent, or confirmed; or invalid, when its address was
 * found not to reach it.
 */
public enum DeviceTestStatus {
    /**
     * PENDING means a validation code was sent and the user has not yet entered it.
     */
    UNTESTED, PENDING, TESTED, INVALID
}
