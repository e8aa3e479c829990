package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * A country; holidays and sites belong to one.
 */
public class Country extends AlarmPointModelObject implements Comparable<Country> {
    private static final long serialVersionUID = 1L;

    private String name;
    private String countryCode;
    private String dialCode;

    public Country() {
    }

    public Country(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The country's code (such as "US"), as text phones store it. */
    public String getCountryCode() {
        return countryCode;
    }

    /** The digits dialled before a national number from abroad (such as "44"). */
    public String getDialCode() {
        return dialCode;
    }

    @Override
    public int compareTo(Country other) {
        // Compares by name, ignoring case. String.valueOf makes a null name compare as the text
        // "null" instead of throwing.
        return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(other.getName()));
    }

    /** Unsaved countries are equal by name. */
    @Override
    protected boolean unsavedEquals(AlarmPointModelObject other) {
        // Example: unsaved countries named "france" and "France" are equal.
        return other instanceof Country && compareTo((Country) other) == 0;
    }

    @Override
    protected int unsavedHashCode() {
        // Lower-cases the name so names equal under unsavedEquals, such as "France" and "france",
        // share a hash.
        return String.valueOf(getName()).toLowerCase().hashCode();
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return Country.class;
    }
}
