package com.mitebex.apex.model;

import java.util.Collection;

/**
 * A custom field an organization defines for its persons, in display order.
 */
public interface CustomField extends Comparable<CustomField> {
    long getId();

    String getName();

    CustomType getEnumType();

    void setDisplayOrder(int displayOrder);

    /** Adds predefined values the field may take. */
    void addValues(Collection<String> values);
}
