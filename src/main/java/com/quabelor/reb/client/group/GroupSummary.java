package com.quabelor.reb.client.group;

import com.quabelor.reb.client.common.Id;

/**
 * A group as membership lists show it: id, name and description.
 */
public class GroupSummary {

    /**
     * All three fields are set once in the constructor and never change.
     */
    private final Id id;
    private final String name;
    private final String description;

    public GroupSummary(Id id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }
}
