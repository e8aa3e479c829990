package com.mitebex.apex.model.resource;

import java.io.Serializable;

/** A set of stored resources of one type, such as the recordings of a phrase in one language. */
public class ResourceSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String type;

    public ResourceSet() {
    }

    /**
     * type should be the name of a ResourceSetType constant; id starts at 0.
     */
    public ResourceSet(String type) {
        this.type = type;
    }

    /** The name of a ResourceSetType constant. */
    public String getType() {
        return type;
    }
}
