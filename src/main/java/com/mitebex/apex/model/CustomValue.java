package com.mitebex.apex.model;

/**
 * A person's value of a custom field.
 */
public interface CustomValue {
    /**
     * Text, whatever the type of the field it belongs to.
     */
    String getValue();

    CustomField getCustomField();
}
