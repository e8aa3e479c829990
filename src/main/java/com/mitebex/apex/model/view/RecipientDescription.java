/*
 * Holds a recipient's id, name and display text, all unchanged after construction, plus a
 * searchable text that starts equal to the name and may be replaced.
 */
package com.mitebex.apex.model.view;

/**
 * A recipient as a type-ahead search lists it: its id, name, display text and the text matched.
 */
public class RecipientDescription {

    private final Long id;
    private final String name;
    private final String description;
    /**
     * The only field without final, so it is the only one a caller can change after construction.
     */
    private String searchableName;

    public RecipientDescription(Long id, String description) {
        // With one text given, that text serves as name, description and searchable name alike.
        this(id, description, description);
    }

    public RecipientDescription(Long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.searchableName = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSearchableName() {
        return searchableName;
    }

    public void setSearchableName(String searchableName) {
        this.searchableName = searchableName;
    }
}
