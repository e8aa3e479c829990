package com.mitebex.apex.model;

/**
 * The kinds of custom fields: values a user enters, a password, or a divider that holds no value.
 */
public enum CustomType {
    /**
     * STRING bounds a length and INTEGER a value, as CustomField.getMin and getMax describe.
     */
    STRING, INTEGER, LIST, PASSWORD, DIVIDER
}
