package com.mitebex.apex.attributes;

import java.util.Collection;

/**
 * A named category of custom attributes.
 */
public interface CustomAttributeCategory extends Comparable<CustomAttributeCategory> {
    String getName();

    void setName(String name);

    /**
     * CustomAttributeCategoryImpl never returns null from this method.
     */
    Collection<Attribute> getAttributes();
}
