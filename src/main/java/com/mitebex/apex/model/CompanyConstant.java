package com.mitebex.apex.model;

/** A setting of one organization: a constant's name and its value as text. */
public interface CompanyConstant {

    String getName();

    void setName(String name);

    /**
     * Held as text, whatever kind of value the constant stands for.
     */
    String getValue();

    void setValue(String value);
}
