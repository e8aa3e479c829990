package com.mitebex.apex.model;

import com.quabelor.reb.client.user.CustomFieldValidator.CustomValueStatus;

import java.util.Collection;

/**
 * A custom field an organization defines for its persons, in display order.
 */
public interface CustomField extends Comparable<CustomField> {
    /** The longest value a PASSWORD field takes. */
    int MAX_PASSWORD_LENGTH = 100;

    long getId();

    String getName();

    /**
     * The type decides how getMin, getMax and validate treat a value; a DIVIDER holds none.
     */
    CustomType getEnumType();

    /**
     * Changes where the field sorts among the organization's fields.
     */
    void setDisplayOrder(int displayOrder);

    /** Adds predefined values the field may take. */
    void addValues(Collection<String> values);

    /** The smallest length (STRING) or value (INTEGER, float) allowed, null for none. */
    String getMin();

    /** The largest length (STRING) or value (INTEGER, float) allowed, null for none. */
    String getMax();

    /** Checks a value (null for an empty one) against the field's type, requirement and bounds. */
    CustomValueStatus validate(String value);
}
