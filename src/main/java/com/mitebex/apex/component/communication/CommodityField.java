package com.mitebex.apex.component.communication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A named field of the data an event carries, with its values in order. */
public class CommodityField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final List<String> values;

    public CommodityField(String name, List<String> values) {
        this.name = name;
        this.values = new ArrayList<>(values);
    }

    public String getName() {
        return name;
    }

    public List<String> getValues() {
        return values;
    }
}
