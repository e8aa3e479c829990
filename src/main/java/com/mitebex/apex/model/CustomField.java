package com.mitebex.apex.model;

/**
 * A custom field an organization defines for its persons, in display order.
 */
public interface CustomField extends Comparable<CustomField> {
    long getId();

    String getName();

    CustomType getEnumType();

    void setDisplayOrder(int displayOrder);
}
