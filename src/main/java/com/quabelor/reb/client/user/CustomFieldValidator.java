package com.quabelor.reb.client.user;

/**
 * Validation of the values of custom fields.
 */
public class CustomFieldValidator {

    /** The outcome of checking a value against its custom field. */
    public enum CustomValueStatus {
        /**
         * OK means the value passed; each other constant names the check it failed.
         */
        OK, MISSING_REQUIRED, INVALID_BOOLEAN, INVALID_INTEGER, INVALID_LIST_VALUE, INVALID_FLOAT,
        TOO_LONG, TOO_SHORT, TOO_BIG, TOO_SMALL
    }
}
