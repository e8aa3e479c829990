package com.mitebex.apex.model.location;

/**
 * A language an organization can offer its persons.
 */
public class Language {
    private String description;

    /** The language's name as shown (such as "English"). */
    public String getDescription() {
        return description;
    }
}
