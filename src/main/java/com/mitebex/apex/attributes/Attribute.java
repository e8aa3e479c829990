package com.mitebex.apex.attributes;

/**
 * A custom attribute persons can hold, within a category.
 */
public interface Attribute extends Comparable<Attribute> {
    long getId();

    /**
     * AttributeImpl orders attributes by this name.
     */
    String getName();

    void setName(String name);
}
